/*
 * Checks the point list reached from the home screen's assign button. Every test first restarts
 * the stub through the @Before hook, then logs in and goes through scan(), which also asserts the
 * scanner's title. The list must show the member's point vouchers with their description, and
 * leave out another entity's voucher and a value voucher. A member with no points shows the empty
 * state with no toast, while an unknown code shows the server's message as a toast. A rotated list
 * must still react to a later inactive status by leaving for OfflineActivity.
 */
package com.lantavel.merchant.ui.voucher

import android.app.Activity
import android.view.View
import com.lantavel.merchant.R
import com.lantavel.merchant.support.AppTest
import com.lantavel.merchant.support.Rows
import com.lantavel.merchant.support.Scanner
import com.lantavel.merchant.support.Screen
import com.lantavel.merchant.support.Session
import com.lantavel.merchant.support.Stub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import com.lantavel.merchant.ui.OfflineActivity

/** J12: the home screen's assign button scans a member and lists the member's point vouchers. */
class PointListTest : AppTest() {

    @Before
    fun server() = Stub.start()

    private fun scan(home: Activity, code: String): PointListActivity {
        Screen.click(home, R.id.btn_assign)
        assertEquals("Scan to Assign Points", Screen.title(Scanner.scan(home, code)))
        return Screen.nextOf(home, PointListActivity::class.java)
    }

    /**
     * Returns the visibility of text_empty_state, so tests can poll it and compare it with
     * View.GONE or View.VISIBLE.
     */
    private fun emptyState(list: PointListActivity) = list.findViewById<View>(R.id.text_empty_state).visibility

    @Test
    fun j12_theScannedMembersPointVouchersAreListed() {
        val list = scan(Session.login("manager", "manager123"), "MEM-COMPLETE-0001")
        assertEquals("Assign Points", Screen.title(list))
        Screen.waitFor("the point vouchers") { Rows.find(list, "Coffee Points") != null }
        Rows.find(list, "Bakery Points")!!
        Rows.find(list, "Earn 10% of every bill as points.")!!
        assertNull(Rows.find(list, "Book Points")) // the other entity's
        assertNull(Rows.find(list, "Birthday Credit")) // a value voucher
        assertEquals(View.GONE, emptyState(list))
    }

    @Test
    fun j12_aMemberWithNoPointsShowsTheEmptyStateAndAnUnknownCodeTheServersError() {
        val home = Session.login("manager", "manager123")
        val none = scan(home, "MEM-NEW-0002")
        Screen.waitFor("the empty state") { emptyState(none) == View.VISIBLE }
        assertEquals("No points available", Screen.text(none, R.id.text_empty_state))
        assertNull(Screen.toast())

        // The same home activity is reused, so the second scan starts again from its assign
        // button.
        val unknown = scan(home, "MEM-UNKNOWN-9999")
        Screen.waitFor("the error") { Screen.toast() == "Member not found" }
        // An error leaves the empty state visible as well as showing the toast.
        assertEquals(View.VISIBLE, emptyState(unknown))
    }

    @Test
    fun j12_aRecreatedListGetsItsAnswers() {
        val list = scan(Session.login("manager", "manager123"), "MEM-COMPLETE-0001")
        Screen.waitFor("the point vouchers") { Rows.find(list, "Coffee Points") != null }
        // The stub is restarted with an inactive status only after the list has loaded, so the
        // answer that sends the screen offline comes after rotation.
        Stub.start { it.addProperty("app_status", "inactive") }
        val rotated = Screen.rotate(list)
        Screen.nextOf(rotated, OfflineActivity::class.java)
        assertTrue(rotated.isFinishing) // the screen that got the answer leaves for the offline one
    }
}
