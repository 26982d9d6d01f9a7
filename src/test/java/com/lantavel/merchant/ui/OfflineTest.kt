/*
 * Logs in while the stub is active, then restarts the stub marked inactive. The next API call,
 * made by the transaction log, must open the offline screen from the log screen, with the inactive
 * message, and its OK button must finish it.
 */
package com.lantavel.merchant.ui

import com.lantavel.merchant.R
import com.lantavel.merchant.support.AppTest
import com.lantavel.merchant.support.Screen
import com.lantavel.merchant.support.Session
import com.lantavel.merchant.support.Stub
import com.lantavel.merchant.ui.log.TransactionLogV2Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J21: a 503 from an API call after login opens the offline screen; its button closes it. */
class OfflineTest : AppTest() {

    @Test
    fun anInactiveAppAfterLoginShowsTheOfflineScreen() {
        Stub.start()
        val home = Session.login("manager", "manager123")
        // The restart comes after login, so only later calls see the inactive state.
        Stub.start { it.addProperty("app_status", "inactive") }
        Session.tapDrawerItem(home, R.id.nav_item_transaction_log)
        val log = Screen.nextOf(home, TransactionLogV2Activity::class.java)
        val offline = Screen.nextOf(log, OfflineActivity::class.java)
        assertEquals("App status is in-active, Contact administrator", Screen.text(offline, R.id.text_title))
        Screen.click(offline, R.id.btn_ok)
        // isFinishing can be read at once because Screen.click idles the main looper after the
        // tap.
        assertTrue(offline.isFinishing)
    }
}
