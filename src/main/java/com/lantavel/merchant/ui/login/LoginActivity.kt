/*
 * Shows a login screen whose logo and any forced-logout notice come from a locally stored app
 * config that LoginViewModel loads on start; if that load fails, the screen closes. On submit, the
 * entered username and password are checked for connectivity and emptiness, then posted through
 * the Retrofit ApiService. A successful body goes to saveMerchantDetail, which stores the merchant
 * row and session preferences on a worker thread. It then posts the outcome to a main-looper
 * Handler, which opens HomePageActivity or shows a toast. Other responses are parsed as
 * ErrorResponse JSON: status 503 goes to offlineMode, and any other status goes to an alert
 * dialog.
 */
package com.lantavel.merchant.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.KITKAT
import android.os.Build.VERSION_CODES.LOLLIPOP
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.GsonBuilder
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.api.ApiService
import com.lantavel.merchant.dao.api.WebApiService
import com.lantavel.merchant.dao.model.ErrorResponse
import com.lantavel.merchant.dao.model.settings.AppConfig
import com.lantavel.merchant.dao.model.user.LoginRequest
import com.lantavel.merchant.dao.model.user.LoginResponse
import com.lantavel.merchant.exception.ApiServiceException
import com.lantavel.merchant.extension.hideSoftInput
import com.lantavel.merchant.extension.onBindThumbnailImage
import com.lantavel.merchant.extension.showAlertDialog
import com.lantavel.merchant.extension.showToast
import com.lantavel.merchant.helper.MyHandlerCallback
import com.lantavel.merchant.network.ApiRetrofit
import com.lantavel.merchant.ui.base.BaseActivity
import com.lantavel.merchant.ui.home.HomePageActivity
import com.lantavel.merchant.utils.ApiValidationUtil
import com.lantavel.merchant.utils.NetworkUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : BaseActivity() {

    private lateinit var tilUsername: TextInputLayout

    private lateinit var editUsername: EditText

    private lateinit var tilPassword: TextInputLayout

    private lateinit var editPassword: EditText

    private lateinit var mViewModel: LoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window flags are set before super.onCreate. On KitKat and later the status bar becomes
        // translucent, and on Lollipop and later the activity draws its own system bar backgrounds
        // behind a transparent status bar colour.
        window.apply {
            if (SDK_INT >= KITKAT) {
                addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                if (SDK_INT >= LOLLIPOP) {
                    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    statusBarColor = Color.TRANSPARENT
                }
            }
            decorView.setBackgroundColor(ContextCompat.getColor(this@LoginActivity, R.color.window_background))
        }
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login_v2)

        // The factory ignores the requested class and always builds a LoginViewModel, passing this
        // activity as its view and the dataManager from BaseActivity.
        val factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                return LoginViewModel(this@LoginActivity, dataManager) as T
            }
        }

        // The view is reassigned after get because a ViewModel retained across recreation is not
        // rebuilt by the factory and would still hold the earlier activity instance.
        mViewModel = ViewModelProviders.of(this, factory).get(LoginViewModel::class.java).also { it.view = this }

        tilUsername = findViewById(R.id.til_username)
        tilPassword = findViewById(R.id.til_password)

        editUsername = findViewById(R.id.edit_username)
        editPassword = findViewById(R.id.edit_password)
        // Only IME_ACTION_DONE starts a login, but the listener reports every editor action as
        // handled.
        editPassword.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    onLoginClick(v)
                }
            }
            true
        }

        findViewById<FrameLayout>(R.id.btn_login).setOnClickListener { v -> onLoginClick(v) }

        // A failure to load the config dismisses the progress dialog and finishes the activity,
        // closing the login screen.
        mViewModel.error.observe(this, Observer {
            hideProgressDialog()
            finish()
        })
        mViewModel.appConfig.observe(this, Observer {
            hideProgressDialog()
            onBindAppConfig(it)
        })

        // The progress dialog opened here stays up until one of the two observers above fires.
        showProgressDialog()
        mViewModel.fetchLocalAppConfig()
    }

    /**
     * This runs from the appConfig observer, so any forced-logout dialog waits for the config to
     * load. It appears only when the launching intent carries FORCE_LOG_OUT as true and also
     * carries a non-empty FORCE_LOG_OUT_MSG.
     */
    private fun onBindAppConfig(config: AppConfig) {

        findViewById<AppCompatImageView>(R.id.img_logo).onBindThumbnailImage(config.logo,
                RequestOptions().centerInside())

        intent.extras?.let {
            val forceLogOut = it.getBoolean(LoginActivity.FORCE_LOG_OUT, false)
            val forceLogOutMessage = it.getString(LoginActivity.FORCE_LOG_OUT_MSG, null)

            //check force logout and message
            if (forceLogOut && !forceLogOutMessage.isNullOrEmpty()) {
                showInfoDialog(forceLogOutMessage!!)
            }
        }
    }

    /**
     * Checks run in order: connectivity, then username, then password. Each failure returns at
     * once, so at most one message appears; for an empty username the password is never checked.
     * Field errors are cleared first so a corrected field does not keep a stale error.
     */
    private fun onLoginClick(v: View) {
        hideSoftInput(v)

        tilUsername.error = null
        tilPassword.error = null

        if (!NetworkUtil.isInternetConnected(this)) {
            val noInternetConnection = getString(R.string.no_connection)
            showToast(noInternetConnection)
            return
        }

        val request = LoginRequest().also {
            it.username = editUsername.text.toString()
            it.password = editPassword.text.toString()
        }
        // username
        if (request.username.isNullOrEmpty()) {
            tilUsername.error = getString(R.string.err_username_empty)
            return
        }
        // password
        if (request.password.isNullOrEmpty()) {
            tilPassword.error = getString(R.string.err_password_empty)
            return
        }

        showProgressDialog(R.string.signing_in)

        // Both callbacks dismiss the signing-in dialog before handling the result.
        ApiRetrofit.createService(ApiService::class.java).postLogin(request).enqueue(object : Callback<LoginResponse> {
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                hideProgressDialog()
                val msg = "Something went wrong. Try again"
                // Transport failures are mapped through ApiValidationUtil with a default message
                // and code 500; the alert falls back to that default text when the mapped
                // exception carries no message.
                val err = ApiValidationUtil.validateApiException(t as Exception, msg, 500)

                showAlertDialog(getString(R.string.err_title_login_failed), err.message ?: msg)
            }

            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                hideProgressDialog()
                try {
                    val code = response.code()
                    if (response.isSuccessful) {
                        // A success status with an empty body becomes an ApiServiceException, so
                        // the catch below shows it as a login failure.
                        val data = response.body() ?: throw ApiServiceException("Something went wrong. Please contact the Loyalty team.", 500)
                        saveMerchantDetail(data)
                    } else {
                        val gson = GsonBuilder().create()
                        // Any exception raised while reading or parsing the error body is caught
                        // below and shown in the same login-failed alert.
                        val errResponse = gson.fromJson(response.errorBody()?.string(), ErrorResponse::class.java)
                        // Status 503 is treated as the app being inactive and goes to offlineMode
                        // instead of the login-failed alert.
                        if (code == 503) {
                            offlineMode(errResponse.message ?: "App status is in-active, Contact administrator")
                        } else {
                            showAlertDialog(getString(R.string.err_title_login_failed),
                                    errResponse.message ?: "Something went wrong. Please contact the Loyalty team.")
                        }
                    }
                } catch (ex: Exception) {
                    showAlertDialog(getString(R.string.err_title_login_failed),
                        ex.message ?: "Something went wrong. Please contact the Loyalty team.")
                }
            }

        })
    }

    /**
     * Database and preference writes run on a new thread. Exactly one message is sent back, its
     * bundle carrying SUCCESS on success or MESSAGE with the exception text. The callback on the
     * main looper opens HomePageActivity when isSuccess holds and otherwise toasts message.
     */
    private fun saveMerchantDetail(response: LoginResponse) {
        val handler = Handler(Looper.getMainLooper(), object : MyHandlerCallback(this) {
            override fun receiveMessage(msg: Message) {
                if (isSuccess) {
                    HomePageActivity.navigateTo(this@LoginActivity)
                } else {
                    showToastMessage(message)
                }
            }
        })

        val thread = Thread(Runnable {
            val bundle = Bundle()
            // The message and its bundle are created before the try, so the single sendMessage
            // after it runs whether the save succeeds or throws.
            val msg = handler.obtainMessage()
            msg.data = bundle
            try {
                val metadata = response.metadata
                val data = response.data
                // A missing merchant, merchant id, entity id or token throws before anything is
                // written, so no partial session is stored.
                val merchant = data?.merchant ?: throw ApiServiceException("Something went wrong. Try again", 500)

                val merchantId = merchant.id ?: throw ApiServiceException("Something went wrong. Try again",404)
                val companyId = merchant.entityId ?: throw ApiServiceException("Something went wrong. Try again",404)
                val token = data.token ?: throw ApiServiceException("Token not found",404)

                // The entity logo is rewritten through WebApiService.validateUrl with the
                // response's CDN value before the row is saved, so the stored logo is the
                // validated URL.
                merchant.entity?.apply {
                    logo = WebApiService.validateUrl(metadata?.cdn, merchant.entity?.logo)
                }

                //save merchant table
                dataManager.appDatabase.merchantDao().saveMerchantDetail(merchant)

                // Preferences are applied after the merchant row is saved, so a failed save leaves
                // the user logged out.
                dataManager.sharedPreferenceManager.editor.apply {
                    putString("token", token)
                    putInt("merchant_id", merchantId)
                    putInt("company_id", companyId)
                    putBoolean("is_user_logged_in", true)
                    apply()
                }

                bundle.putBoolean("SUCCESS", true)
            } catch (ex: Exception) {
                bundle.putString("MESSAGE", ex.message)
            }
            handler.sendMessage(msg)
        })
        thread.start()
    }

    companion object {
        /**
         * Intent extra keys that onBindAppConfig reads to decide whether to show a forced-logout
         * message.
         */
        const val FORCE_LOG_OUT = "force_log_out"
        const val FORCE_LOG_OUT_MSG = "force_log_out_msg"

        @JvmStatic
        fun navigateTo(context: Context) {
            Intent(context, LoginActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(this)
            }
            (context as Activity).finish()
        }
    }
}
