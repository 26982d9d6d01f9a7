/*
 * An abstract base activity that implements IBaseView so that screens share toast, progress and
 * info dialog, string lookup, network checks, forced logout and offline redirection. onCreate pins
 * the font scale and then obtains the shared DataManager. Subclasses must call super.onCreate
 * before using dataManager or forceLogOut. A single progress dialog field is shared between
 * showProgressDialog and hideProgressDialog. Logout and offline both clear the task and finish
 * this activity.
 */
package com.lantavel.merchant.ui.base

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.lantavel.merchant.mvvm.DataManager
import com.lantavel.merchant.mvvm.IBaseView
import com.lantavel.merchant.mvvm.IDataManager
import com.lantavel.merchant.ui.OfflineActivity
import com.lantavel.merchant.utils.NetworkUtil
import com.lantavel.merchant.utils.StyleUtil

import com.lantavel.merchant.ui.login.LoginActivity

abstract class BaseActivity : AppCompatActivity(),
        IBaseView {

    /**
     * Lateinit and assigned in onCreate, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var dataManager: IDataManager
    /**
     * Non-null from showProgressDialog until hideProgressDialog resets it.
     */
    private var dialog: ProgressDialog? = null

    companion object {
        private const val TAG = "BaseActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adjustFontScale(resources.configuration)
        dataManager = DataManager.getInstance(applicationContext)
    }

    /**
     * Forces fontScale to 1.0 and sets scaledDensity to 1.0 times density, so a density of 2.75
     * gives scaledDensity 2.75 and sp sizes match dp whatever the system font setting. A null
     * configuration leaves everything unchanged.
     */
    private fun adjustFontScale(configuration: Configuration?) {
        if (configuration == null) {
            return
        }
        val resources = resources
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        if (resources != null) {
            configuration.fontScale = 1.0f
            val metrics = resources.displayMetrics
            // Refills metrics from the default display before scaledDensity is overwritten.
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            baseContext.resources.updateConfiguration(configuration, metrics)
        }
    }

    /**
     * The up arrow enabled here is handled by onOptionsItemSelected, which routes it to
     * onBackPressed.
     */
    protected fun setUpToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
    }

    protected fun setStatusLightMode() {
        val resources = resources
        // Light status bar icons are requested only when the night bit of uiMode is not set.
        val isNightMode: Boolean = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        /*Add statusbar automatic switching to handle brightness*/
        val statusBarLight = StyleUtil.statusBarLightMode(this, !isNightMode)
        Log.d(TAG, "####statusBarLightMode = $statusBarLight")
    }

    /**
     * @param duration {Toast.LENGTH_SHORT} {Toast.LENGTH_LONG}
     */
    override fun showToastMessage(message: Int, duration: Int) {
        // Posting to the UI thread lets background callers use this. A failing getString, such as
        // for an unknown id, is printed and no toast appears.
        runOnUiThread {
            try {
                Toast.makeText(this@BaseActivity, getString(message), duration).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * @param duration {Toast.LENGTH_SHORT} {Toast.LENGTH_LONG}
     */
    override fun showToastMessage(message: String?, duration: Int) {
        runOnUiThread { Toast.makeText(this@BaseActivity, message, duration).show() }
    }

    override fun showProgressDialog(message: String?) {
        runOnUiThread {
            var msg = message
            // A null or empty message falls back to the default text.
            if (msg.isNullOrEmpty()) {
                msg = "Processing..."
            }
            when {
                // While a dialog is showing, only its text changes, so repeated calls never stack
                // dialogs. Otherwise a new dialog is built that back and outside touches cannot
                // cancel, so only hideProgressDialog removes it.
                dialog != null && dialog!!.isShowing -> {
                    dialog!!.setMessage(msg)
                }
                else -> {
                    dialog = ProgressDialog(this@BaseActivity)
                    dialog!!.setMessage(msg)
                    dialog!!.setCancelable(false)
                    dialog!!.setCanceledOnTouchOutside(false)
                    dialog!!.show()
                }
            }
        }
    }

    override fun showProgressDialog(messageId: Int) {
        runOnUiThread {
            // A failed resource lookup is logged and replaced by a fixed error text, then handled
            // by the String overload.
            showProgressDialog(try {
                getString(messageId)
            } catch (e: Exception){
                Log.e(TAG, "####showProgressDialog ${e.message}")
                e.printStackTrace()
                "Some error occurred"
            })
        }
    }

    override fun getStringRes(resId: Int): String {
        return getString(resId)
    }

    override fun getStringRes(resId: Int, vararg formatArgs: Any?): String {
        return getString(resId, *formatArgs)
    }

    override fun showInfoDialog(message: String) {
        // Nothing is shown once the activity is finishing.
        if (isFinishing) {
            return
        }
        val dialog = AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.show()
    }

    override fun hideProgressDialog() {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
        // Cleared even when not showing, so the next showProgressDialog builds a fresh dialog.
        dialog = null
    }

    override fun isNetworkConnected(): Boolean {
        return NetworkUtil.isInternetConnected(this)
    }

    override fun forceLogOut(message: String?) {
        // Preference and database clearing runs on a new thread. Any exception is printed, and
        // navigation to login still follows.
        Thread(Runnable {
            try {
                val sharedPreferenceManager = dataManager.sharedPreferenceManager
                sharedPreferenceManager.isUserLoggedIn = false
                sharedPreferenceManager.isNotificationRegistered = false
                dataManager.appDatabase.merchantDao().clearRecords()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            runOnUiThread {
                /*Go to Login Screen.*/
                val bundle = Bundle()
                val loginIntent = Intent(this@BaseActivity, LoginActivity::class.java)
                // The force_log_out extras are added only for a non-empty message, so
                // LoginActivity can tell a forced logout from a plain one.
                if (!message.isNullOrEmpty()) {
                    bundle.putBoolean("force_log_out", true)
                    bundle.putString("force_log_out_msg", message)
                }
                loginIntent.putExtras(bundle)
                // CLEAR_TASK with NEW_TASK empties the back stack, leaving login as the only
                // screen.
                loginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(loginIntent)
                finish()
            }
        }).start()
    }

    override fun offlineMode(message: String?) {
        /*Go to Offline Screen.*/
        val bundle = Bundle()
        // Stored even when null.
        bundle.putString("err_message", message)
        val offLineIntent = Intent(this@BaseActivity, OfflineActivity::class.java)
        offLineIntent.putExtras(bundle)
        offLineIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(offLineIntent)
        finish()
    }

    /**
     * A call with only the class resolves to this overload rather than the one with defaults.
     */
    fun navigateTo(aClass: Class<*>) {
        startActivity(Intent(this, aClass))
    }

    fun navigateTo(aClass: Class<*>, bundle: Bundle? = null, requestCode: Int = 0) {
        val intent = Intent(this, aClass)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        // Only a positive code starts for a result: requestCode 5 returns to onActivityResult with
        // 5, while 0 or a negative value is a plain start.
        if (requestCode > 0) {
            startActivityForResult(intent, requestCode)
        } else {
            startActivity(intent)
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar up arrow behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
