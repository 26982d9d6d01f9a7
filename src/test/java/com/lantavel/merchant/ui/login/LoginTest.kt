/*
 * Exercises the login form reached from the splash screen. It submits fields through a helper and
 * checks the inline errors and the stub's refusal dialog. After a good login it inspects the
 * stored preferences, the token and the merchant row. A second test restarts the stub with an
 * inactive app status only after the form is up, so that only the login call meets that status.
 */
package com.lantavel.merchant.ui.login

import com.lantavel.merchant.R
import com.lantavel.merchant.application.MyApplication
import com.lantavel.merchant.dao.preferences.SharedPreferenceManager
import com.lantavel.merchant.support.AppTest
import com.lantavel.merchant.support.Screen
import com.lantavel.merchant.support.Stub
import com.lantavel.merchant.ui.OfflineActivity
import com.lantavel.merchant.ui.home.HomePageActivity
import com.lantavel.merchant.ui.splash.SplashActivity
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** J2: the login form checks its fields, shows the server's refusal, stores the session and opens home. */
class LoginTest : AppTest() {

    /**
     * Launches the splash screen and waits for it to hand over to the login form.
     */
    private fun form() = Screen.nextOf(Screen.launch(SplashActivity::class.java), LoginActivity::class.java)

    private fun submit(form: LoginActivity, user: String, password: String) {
        Screen.type(form, R.id.edit_username, user)
        Screen.type(form, R.id.edit_password, password)
        Screen.click(form, R.id.btn_login)
    }

    @Test
    fun fieldErrorsRefusalAndAGoodLogin() {
        Stub.start()
        val app = RuntimeEnvironment.getApplication() as MyApplication
        val form = form()
        // With an empty username only the username error is asserted, even though the password is
        // filled.
        submit(form, "", "x")
        assertEquals(app.getString(R.string.err_username_empty), Screen.error(form, R.id.til_username))
        submit(form, "manager", "")
        // The next submit clears the username error once that field is filled, and reports the
        // empty password instead.
        assertNull(Screen.error(form, R.id.til_username))
        assertEquals(app.getString(R.string.err_password_empty), Screen.error(form, R.id.til_password))

        submit(form, "manager", "wrong")
        Screen.waitFor("the login-failed alert") { Screen.dialogText() == "Invalid username or password" }
        assertEquals(app.getString(R.string.err_title_login_failed),
            Screen.dialog()!!.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle).text.toString())
        Screen.tapDialog()

        submit(form, "manager", "manager123")
        Screen.nextOf(form, HomePageActivity::class.java)
        // Reads the app's preference file by name, with mode 0 being private, to check what the
        // login stored.
        val prefs = app.getSharedPreferences("com.lantavel.merchant.app_preference", 0)
        assertTrue(prefs.getBoolean("is_user_logged_in", false))
        assertEquals(1, prefs.getInt("merchant_id", 0))
        assertTrue(SharedPreferenceManager(app).token.isNotEmpty())
        // The merchant row is read from the local database on an io thread.
        val stored = app.getAppDatabase().merchantDao().getSingleMerchantDetail().subscribeOn(Schedulers.io()).blockingGet()
        assertEquals("manager", stored.username)
    }

    @Test
    fun anInactiveAppOpensTheOfflineScreen() {
        Stub.start()
        val form = form()
        // Restarting only after the form is shown lets the splash pass with the default status.
        Stub.start { it.addProperty("app_status", "inactive") }
        submit(form, "manager", "manager123")
        val offline = Screen.nextOf(form, OfflineActivity::class.java)
        assertEquals("App status is in-active, Contact administrator", Screen.text(offline, R.id.text_title))
    }
}
