/*
 * Startup screen that loads the app configuration through SplashViewModel and then routes the
 * user. onCreate builds the ViewModel, observes its appConfig and error LiveData, shows the
 * progress bar and starts the fetch. Either observer hides the bar before acting. A loaded config
 * sends a logged-in user to the home page and anyone else to login. An error still routes the same
 * way when a config id above zero is already stored; otherwise the screen shows the error and then
 * closes.
 */
package com.lantavel.merchant.ui.splash

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.preferences.AppSettingPreference
import com.lantavel.merchant.exception.ApiServiceException
import com.lantavel.merchant.extension.showAlertDialog
import com.lantavel.merchant.ui.base.BaseActivity
import com.lantavel.merchant.ui.home.HomePageActivity
import com.lantavel.merchant.ui.login.LoginActivity

class SplashActivity : BaseActivity() {

    private lateinit var progressBar: ProgressBar
    private lateinit var mViewModel: SplashViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // FLAG_TRANSLUCENT_STATUS only exists from KITKAT onwards, so older devices keep the
        // default status bar. The flag is set before super.onCreate and setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        progressBar = findViewById(R.id.progress_bar)

        // The provider keeps the ViewModel across configuration changes and calls this factory
        // only when none exists yet. The also block therefore rebinds view to the current activity
        // every time, including when an older instance is reused.
        mViewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return SplashViewModel(this@SplashActivity, dataManager) as T
            }
        }).get(SplashViewModel::class.java).also { it.view = this@SplashActivity }

        // This only fires after SplashViewModel has also failed to read the local config, so both
        // sources are already exhausted here.
        mViewModel.error.observe(this, Observer { error ->
            progressBarVisibility(false)
            onAppConfigFailure(error)
        })

        mViewModel.appConfig.observe(this, Observer {
            progressBarVisibility(false)
            onAppConfigSuccess()
        })

        progressBarVisibility(true)
        mViewModel.fetchAppConfig()
    }

    private fun onAppConfigSuccess() {
        if (dataManager.sharedPreferenceManager.isUserLoggedIn) {
            navigateToHome()
        } else {
            navigateToLogin()
        }
    }

    private fun onAppConfigFailure(exception: ApiServiceException) {
        // A previously stored config lets the app continue without a fresh one
        if (AppSettingPreference.getInstance(this).appConfigId > 0) {
            if (dataManager.sharedPreferenceManager.isUserLoggedIn) {
                navigateToHome()
            } else {
                navigateToLogin()
            }
        } else {
            // With no stored config, the dialog's button finishes the activity instead of
            // navigating anywhere.
            showAlertDialog(message = exception.errorMessage) { _: DialogInterface, _: Int ->
                this.finish()
            }
        }
    }


    private fun progressBarVisibility(visibility: Boolean) {
        progressBar.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    private fun navigateToLogin() {
        LoginActivity.navigateTo(this)
    }

    private fun navigateToHome() {
        HomePageActivity.navigateTo(this)
    }
}
