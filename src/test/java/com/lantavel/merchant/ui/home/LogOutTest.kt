package com.lantavel.merchant.ui.home

import android.content.DialogInterface
import com.lantavel.merchant.R
import com.lantavel.merchant.application.MyApplication
import com.lantavel.merchant.support.AppTest
import com.lantavel.merchant.support.Screen
import com.lantavel.merchant.support.Session
import com.lantavel.merchant.support.Stub
import com.lantavel.merchant.ui.log.TransactionLogV2Activity
import com.lantavel.merchant.ui.login.LoginActivity
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** J19 sign out from the drawer, J20 forced logout when a rejected token can't be refreshed. */
class LogOutTest : AppTest() {

    /**
     * Covers signing out and a forced logout. Sign out must ask first: declining keeps the
     * session, and confirming opens a plain login screen with the login flag cleared and no stored
     * merchants left. A token the restarted stub no longer knows must send the transaction log
     * screen to the login screen with FORCE_LOG_OUT set and the session-expired message.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MyApplication

    /**
     * Reads the preference file and key directly, so the check doesn't go through the app's own
     * preference class.
     */
    private fun loggedIn() = app.getSharedPreferences("com.lantavel.merchant.app_preference", 0)
        .getBoolean("is_user_logged_in", false)

    private fun storedMerchants() = Single.fromCallable { app.getAppDatabase().merchantDao().getUserId() }
        .subscribeOn(Schedulers.io()).blockingGet()

    @Test
    fun signOutAsksThenClearsTheSession() {
        Stub.start()
        val home = Session.login("manager", "manager123")
        Session.tapDrawerItem(home, R.id.nav_item_sign_out)
        Screen.waitFor("the sign-out question") { Screen.dialogText() == app.getString(R.string.msg_sign_out) }
        Screen.tapDialog(DialogInterface.BUTTON_NEGATIVE)
        Screen.settle(500)
        // Declining starts no screen and keeps the user logged in.
        assertFalse(Screen.opened(home))
        assertTrue(loggedIn())

        Session.tapDrawerItem(home, R.id.nav_item_sign_out)
        Screen.waitFor("the sign-out question") { Screen.dialogText() == app.getString(R.string.msg_sign_out) }
        Screen.tapDialog()
        val login = Screen.nextOf(home, LoginActivity::class.java)
        // No extras means no FORCE_LOG_OUT flag, unlike the forced case below.
        assertTrue(login.intent.extras?.isEmpty ?: true)
        assertFalse(loggedIn())
        assertEquals(emptyList<Int>(), storedMerchants())
    }

    @Test
    fun aTokenTheServerNoLongerKnowsForcesALogOut() {
        Stub.start()
        val home = Session.login("manager", "manager123")
        Stub.start() // fresh state: the token is unknown, so it can't be refreshed either
        Session.tapDrawerItem(home, R.id.nav_item_transaction_log)
        val log = Screen.nextOf(home, TransactionLogV2Activity::class.java)
        // The login screen is started by the log screen whose call was rejected, not by home.
        val login = Screen.nextOf(log, LoginActivity::class.java)
        assertTrue(login.intent.getBooleanExtra(LoginActivity.FORCE_LOG_OUT, false))
        Screen.waitFor("the forced-logout message") { Screen.dialogText() == "Session expired. Please login again." }
        assertFalse(loggedIn())
    }
}
