/*
 * Drives the transaction log screens end to end against the stub server. Each test starts the stub
 * with seeded or edited data, logs in and opens the log, then acts on rows through their options
 * popup. The row helpers read only the RecyclerView children that are currently attached, so
 * assertions on ids cover what is laid out on screen. Two things are reached by reflection: the
 * popup, through the window manager's root views, and a swipe reload, through the refresh layout's
 * stored listener. Edits and reversals go through the real repository, which the tests also query
 * afterwards to check what the stub stored.
 */
package com.lantavel.merchant.ui.log

import android.app.Activity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonArray
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.reward.VoucherInfo
import com.lantavel.merchant.dao.model.transaction.UpdateTransactionRequest
import com.lantavel.merchant.dao.repository.MerchantRepository
import com.lantavel.merchant.mvvm.DataManager
import com.lantavel.merchant.support.AppTest
import com.lantavel.merchant.support.Screen
import com.lantavel.merchant.support.Session
import com.lantavel.merchant.support.Stub
import com.lantavel.merchant.ui.log.et.ETListAdapter
import com.lantavel.merchant.ui.log.vt.VTListV2Adapter
import com.lantavel.merchant.ui.transaction.edit.EditTransactionActivity
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.lantavel.merchant.ui.OfflineActivity

/** J14–J16: the transaction log from the drawer, its row menus, revert and edit. */
class TransactionLogTest : AppTest() {

    /**
     * Resolved again on every access rather than once, so each read goes through the instances
     * obtained from the current application.
     */
    private val repository get() = MerchantRepository.getInstance(DataManager.getInstance(RuntimeEnvironment.getApplication()))

    /**
     * Logs in as manager, opens the log from the drawer and waits until the refresh spinner stops.
     * This way callers see the rows of the first load rather than an empty list.
     */
    private fun openLog(): TransactionLogV2Activity {
        val home = Session.login("manager", "manager123")
        Session.tapDrawerItem(home, R.id.nav_item_transaction_log)
        val log = Screen.nextOf(home, TransactionLogV2Activity::class.java)
        Screen.waitFor("the log to load") { !log.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing }
        Screen.settle(300)
        return log
    }

    /**
     * childCount counts only attached item views, so a row scrolled out of view is missing from
     * the result.
     */
    private fun rows(log: Activity, list: Int): List<View> =
        log.findViewById<RecyclerView>(list).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    private fun ids(log: Activity, list: Int) = rows(log, list).map { it.findViewById<TextView>(R.id.text_tn_id).text.toString() }

    private fun visible(log: Activity, id: Int) = log.findViewById<View>(id).visibility == View.VISIBLE

    /** Taps the options icon of the row showing transaction [id]; returns the popup menu's list. */
    private fun options(log: Activity, list: Int, id: String): ListView {
        // first throws when no attached row shows this id, so the row must be on screen. The click
        // on its icon is what opens the popup that is read next.
        rows(log, list).first { it.findViewById<TextView>(R.id.text_tn_id).text == id }.findViewById<View>(R.id.img_options).performClick()
        return popup()
    }

    /**
     * Reflects into the window manager's private list of root views and takes the last one added
     * as the popup. No other window may therefore open between the click and this call.
     */
    private fun popup(): ListView {
        Screen.settle(200)
        val windows = WindowManagerGlobal::class.java.getDeclaredField("mViews").apply { isAccessible = true }
            .get(WindowManagerGlobal.getInstance()) as List<*>
        return find(windows.last() as View) ?: throw AssertionError("no popup menu opened")
    }

    /**
     * Depth-first search that returns the first ListView it meets, checking the view itself before
     * any of its children.
     */
    private fun find(view: View): ListView? = view as? ListView
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    private fun items(menu: ListView) = (0 until menu.adapter.count).map { menu.adapter.getItem(it) as MenuItem }

    /**
     * indexOfFirst gives -1 when the menu has no item with itemId, so the id must be one that the
     * popup lists.
     */
    private fun tap(menu: ListView, itemId: Int) {
        menu.performItemClick(null, items(menu).indexOfFirst { it.itemId == itemId }, 0)
        Screen.settle(200)
    }

    @Test
    fun emptyLogShowsTheEmptyStateAndASwipeReloads() {
        // Both transaction lists answer empty, so only the empty-state text should show: vouchers
        // group, entitlements group and empty text map to false, false, true.
        Stub.start {
            it.add("voucher_transactions", JsonArray())
            it.add("entitlement_transactions", JsonArray())
        }
        val log = openLog()
        assertEquals(listOf(false, false, true),
            listOf(R.id.group_vouchers, R.id.group_entitlements, R.id.text_empty_state).map { visible(log, it) })

        // another till redeems the member's Wi-Fi pass meanwhile
        repository.redeemEntitlements(UpdateTransactionRequest(id = 1, notes = "at the counter")).blockingGet()
        // The listener set on the layout is private, so it is read by reflection and called
        // directly. This runs the same reload that a swipe would.
        val swipe = log.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The reload is asynchronous, and waiting on the entitlement list is what shows that the
        // newly redeemed transaction arrived.
        Screen.waitFor("the entitlement row") { ids(log, R.id.rv_entitlements).isNotEmpty() }
        assertEquals("Free Wi-Fi Day Pass", Screen.text(log, R.id.text_entitlement_name))
        assertEquals(listOf(false, true, false),
            listOf(R.id.group_vouchers, R.id.group_entitlements, R.id.text_empty_state).map { visible(log, it) })
    }

    @Test
    fun revertingRestoresTheBalanceUnlessItWouldGoNegative() {
        // The first member voucher starts at 10.00, so one reversal can succeed and the next one
        // must be refused.
        Stub.start { it.getAsJsonArray("member_vouchers")[0].asJsonObject.addProperty("balance", "10.00") }
        val log = openLog()
        // entity 1's voucher transactions, newest first (6 belongs to entity 2)
        assertEquals(listOf("5", "4", "3", "2", "1"), ids(log, R.id.rv_vouchers))
        assertEquals(listOf("1"), ids(log, R.id.rv_entitlements))

        // Reverting transaction 2 first asks for confirmation, which tapDialog accepts.
        tap(options(log, R.id.rv_vouchers, "2"), R.id.revert_transaction)
        assertEquals(log.getString(R.string.msg_revert_transaction), Screen.dialogText())
        Screen.tapDialog()
        // A successful reversal adds a new transaction, here id 7 at the top, instead of removing
        // transaction 2.
        Screen.waitFor("the reversal row") { ids(log, R.id.rv_vouchers).size == 6 }
        assertEquals(log.getString(R.string.msg_transaction_reverted), Screen.toast())
        assertEquals(listOf("7", "5", "4", "3", "2", "1"), ids(log, R.id.rv_vouchers))
        // the reverted row can't be reverted again
        assertEquals(listOf(R.id.edit_transaction), items(options(log, R.id.rv_vouchers, "2")).map { it.itemId })

        // taking back the 50 points of transaction 1 would leave 40 - 50
        tap(options(log, R.id.rv_vouchers, "1"), R.id.revert_transaction)
        Screen.tapDialog()
        // The refusal comes back as a dialog carrying the server's message. The balance check
        // below shows the refused reversal left the voucher at 40.00.
        Screen.waitFor("the refusal") { Screen.dialogText() == "The balance is too low to revert this transaction." }
        // Reads the member's rewards straight from the repository on an io thread and keeps only
        // vouchers, to find voucher 1.
        val coffee = repository.getRewards("MEM-COMPLETE-0001").subscribeOn(Schedulers.io()).blockingGet()
            .flatMap { it.list }.filterIsInstance<VoucherInfo>().first { it.id == 1 }
        assertEquals("40.00", coffee.balance)
    }

    @Test
    fun editedNotesAreStoredAndShownInTheRow() {
        Stub.start()
        val log = openLog()
        // The same edit flow runs for a voucher row and an entitlement row, since each list opens
        // the edit screen from its own menu.
        for ((list, id) in listOf(R.id.rv_vouchers to "2", R.id.rv_entitlements to "1")) {
            tap(options(log, list, id), R.id.edit_transaction)
            val edit = Screen.nextOf(log, EditTransactionActivity::class.java)
            assertEquals("Transaction ID #$id", Screen.text(edit, R.id.text_id))
            Screen.type(edit, R.id.edit_notes, "checked by manager")
            Screen.click(edit, R.id.btn_done)
            Screen.waitFor("the update") { Screen.dialogText() == edit.getString(R.string.msg_ts_updated_success) }
            Screen.tapDialog()
            // Robolectric does not pass a finished activity's result back to its caller, so it is
            // delivered by hand, letting the log update its row.
            shadowOf(log).receiveResult(edit.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
            Screen.settle(300)
        }
        // the rows hold what the stub answered
        val voucher = (log.findViewById<RecyclerView>(R.id.rv_vouchers).adapter as VTListV2Adapter).getItems().first { it.id == 2 }
        val entitlement = (log.findViewById<RecyclerView>(R.id.rv_entitlements).adapter as ETListAdapter).getItems().first { it.id == 1 }
        assertEquals(listOf("checked by manager", "checked by manager"), listOf(voucher.notes, entitlement.notes))
        // The stored notes are read back from the stub through the repository, independent of what
        // the screen shows.
        val stored = repository.getVoucherTransactions().subscribeOn(Schedulers.io()).blockingGet()
        assertEquals("checked by manager", stored.first { it.id == 2 }.notes)
    }

    @Test
    fun aRecreatedEditScreenGetsTheAnswer() {
        Stub.start()
        val log = openLog()
        tap(options(log, R.id.rv_vouchers, "2"), R.id.edit_transaction)
        // rotate gives back the recreated activity, and every later step acts on that instance,
        // not on the one first opened.
        val edit = Screen.rotate(Screen.nextOf(log, EditTransactionActivity::class.java))
        Screen.type(edit, R.id.edit_notes, "checked by manager")
        // Restarting the stub with the app marked inactive makes the save answer with the inactive
        // status.
        Stub.start { it.addProperty("app_status", "inactive") }
        Screen.click(edit, R.id.btn_done)
        Screen.nextOf(edit, OfflineActivity::class.java)
        assertTrue(edit.isFinishing) // the screen that got the answer leaves for the offline one
    }

    @Test
    fun theTabbedLogsOptionsIconOpensTheRowMenu() {
        Stub.start()
        Session.login("manager", "manager123")
        // Opens the older tabbed log directly, without the drawer, relying on the session that the
        // login stored.
        val log = Screen.launch(TransactionLogActivity::class.java)
        Screen.waitFor("the points tab's rows") { rows(log, R.id.recycler_view).isNotEmpty() }
        // Only the first attached row of the points tab is used, and its menu must include the
        // edit item.
        rows(log, R.id.recycler_view).first().findViewById<View>(R.id.img_options).performClick()
        assertTrue(R.id.edit_transaction in items(popup()).map { it.itemId })
    }
}
