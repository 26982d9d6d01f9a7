/*
 * Covers the reward list, opened by scanning a member from the home screen's redeem button, and
 * redemption from it. A stub server starts before every test. Each test logs in, scans a code and
 * reaches the list, whose text is read from a screen description or looked up by row. A redemption
 * opens the redeem screen, enters a value, accepts the saved dialog and hands the result back by
 * hand. The list then reloads, and the repository confirms the stored transaction.
 */
package com.lantavel.merchant.ui.reward

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.repository.MerchantRepository
import com.lantavel.merchant.mvvm.DataManager
import com.lantavel.merchant.support.AppTest
import com.lantavel.merchant.support.Rows
import com.lantavel.merchant.support.Scanner
import com.lantavel.merchant.support.Screen
import com.lantavel.merchant.support.Session
import com.lantavel.merchant.support.Stub
import com.lantavel.merchant.ui.transaction.redeem.RedeemTransactionActivity
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J10 (a member's rewards, scanned from the home screen's redeem button) and J11 (redeem). */
class RewardListTest : AppTest() {

    @Before
    fun server() = Stub.start()

    private fun rewardsOf(code: String): RewardListActivity {
        val home = Session.login("manager", "manager123")
        Screen.click(home, R.id.btn_redeem)
        // scan returns the scanner, whose title shows it was opened for redeeming.
        assertEquals("Scan to Redeem", Screen.title(Scanner.scan(home, code)))
        return Screen.nextOf(home, RewardListActivity::class.java)
    }

    /**
     * Splits the screen description into trimmed lines so texts compare without indentation.
     */
    private fun shown(a: Activity) = Screen.describe(a).lines().map { it.trim() }

    /** Scrolls the list to its last group (the screen is too short for all three). */
    private fun toEnd(list: RewardListActivity): RewardListActivity {
        // Scrolling to the last adapter position brings the entitlements group on screen.
        list.findViewById<RecyclerView>(R.id.recycler_view).apply { scrollToPosition(adapter!!.itemCount - 1) }
        Screen.settle(200)
        return list
    }

    @Test
    fun j10_theScannedMembersPointsVouchersAndEntitlementsShowInGroups() {
        val list = rewardsOf("MEM-COMPLETE-0001")
        assertEquals("Redeem", Screen.title(list))
        Screen.waitFor("the rewards") { Rows.find(list, "Points") != null }
        // The two descriptions, taken before and after the scroll, together cover all three
        // groups.
        val texts = shown(list) + shown(toEnd(list))
        val expected = listOf("Points", "Coffee Points", "AED 120.00", "Bakery Points", "AED 40.00",
            "Vouchers", "Free Drink Voucher", "AED 25.00", "Birthday Credit", "AED 100.00",
            "Entitlements", "Free Wi-Fi Day Pass", "Priority Seating")
        // Filtering keeps the expected texts in screen order, and distinct drops those seen in
        // both descriptions. The comparison therefore checks both presence and order.
        assertEquals(expected, texts.filter { it in expected }.distinct())
        // used entitlement, other entity's voucher and entitlement
        for (gone in listOf("Free Pastry", "Book Points", "Reading Lounge Access")) assertTrue(gone !in texts)
        // An expired reward stays listed, showing its expiry time.
        assertTrue("Expired on 31 Dec 2023 11:59 PM" in texts)
    }

    @Test
    fun j10_anUnknownCodeShowsTheServersErrorAndOfflineShowsNoConnection() {
        val list = rewardsOf("MEM-UNKNOWN-9999")
        // The server's error appears as a toast, and the list falls back to its empty state.
        Screen.waitFor("the error") { Screen.toast() == "Member not found" }
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.text_empty_state).visibility)
        assertEquals("No rewards available", Screen.text(list, R.id.text_empty_state))

        val app = RuntimeEnvironment.getApplication()
        // With no active network reported, a fresh launch of the list with the code as an extra is
        // expected to show the no-connection toast.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        Screen.launch(RewardListActivity::class.java,
            Intent(app, RewardListActivity::class.java).putExtra("qr_code", "MEM-COMPLETE-0001"))
        Screen.settle(300)
        assertEquals("No internet connection", Screen.toast())
    }

    /** Taps [row], enters [amount] (none for entitlements), confirms the saved dialog, returns to the list. */
    private fun redeem(list: RewardListActivity, row: String, amount: String?) {
        Rows.tap(list, row)
        val redeem = Screen.nextOf(list, RedeemTransactionActivity::class.java)
        // Entitlements take no value, so a null amount skips the typing step.
        amount?.let { Screen.type(redeem, R.id.edit_value, it) }
        Screen.click(redeem, R.id.btn_done)
        assertEquals("Transaction saved successfully.", Screen.waitForDialog("saved"))
        Screen.tapDialog()
        assertTrue(redeem.isFinishing)
        // Robolectric does not pass a finished activity's result back to its caller, so it is
        // delivered here to make the list reload.
        shadowOf(list).receiveResult(redeem.intent, shadowOf(redeem).resultCode, shadowOf(redeem).resultIntent)
    }

    @Test
    fun j11_aRedemptionLowersTheBalanceOrUsesTheEntitlementAndTheListShowsIt() {
        val list = rewardsOf("MEM-COMPLETE-0001")
        Screen.waitFor("the rewards") { Rows.find(list, "Birthday Credit") != null }
        redeem(list, "Birthday Credit", "30")
        // Redeeming 30 from the 100.00 credit leaves 70.00.
        Screen.waitFor("the new balance") { Rows.find(list, "AED 70.00") != null }
        val repository = MerchantRepository.getInstance(DataManager.getInstance(list))
        // Only the first stored voucher transaction is read, as the new one, and its points are
        // negative because it is a redemption.
        val txn = repository.getVoucherTransactions().subscribeOn(Schedulers.io()).blockingGet().first()
        assertEquals(listOf(4, "-30.00", "Redeemed"), listOf(txn.memberVoucherId, txn.points, txn.status))

        redeem(toEnd(list), "Free Wi-Fi Day Pass", null)
        // A used entitlement leaves the list, so the wait looks for the row that follows it.
        Screen.waitFor("the entitlement to go") { Rows.find(toEnd(list), "Priority Seating") != null }
        assertNull(Rows.find(list, "Free Wi-Fi Day Pass"))
        assertEquals(2, repository.getEntitlementTransactions().subscribeOn(Schedulers.io()).blockingGet().size)
    }

    @Test
    fun j11_valueChecksShowTheirErrorsAndTheServerRefusesMoreThanTheBalance() {
        val list = rewardsOf("MEM-COMPLETE-0001")
        Screen.waitFor("the rewards") { Rows.find(list, "Birthday Credit") != null }
        Rows.tap(list, "Birthday Credit")
        val voucher = Screen.nextOf(list, RedeemTransactionActivity::class.java)
        // An empty value, zero and a lone dot all fail the local check with the same message.
        // Passing bad as the assertion message makes a failure name the input.
        for (bad in listOf("", "0", ".")) {
            Screen.type(voucher, R.id.edit_value, bad)
            Screen.click(voucher, R.id.btn_done)
            assertEquals(bad, "Please enter value", Screen.error(voucher, R.id.til_value))
        }
        // 150 passes the local check, so the inline error clears, and the server's refusal quotes
        // the 100.00 balance.
        Screen.type(voucher, R.id.edit_value, "150")
        Screen.click(voucher, R.id.btn_done)
        assertNull(Screen.error(voucher, R.id.til_value))
        assertEquals("The amount may not be greater than the balance (100.00).", Screen.waitForDialog("refusal"))
        Screen.tapDialog()

        // Points use a different check, which sets the error on the text field itself and words it
        // differently.
        Rows.tap(list, "Coffee Points")
        val points = Screen.nextOf(list, RedeemTransactionActivity::class.java)
        for (bad in listOf("", "0.00")) {
            Screen.type(points, R.id.edit_value, bad)
            Screen.click(points, R.id.btn_done)
            assertEquals(bad, "Please enter a value", points.findViewById<EditText>(R.id.edit_value).error?.toString())
        }
    }

    @Test
    fun j11_aRecreatedRedeemScreenGetsTheAnswer() {
        val list = rewardsOf("MEM-COMPLETE-0001")
        Screen.waitFor("the rewards") { Rows.find(list, "Birthday Credit") != null }
        Rows.tap(list, "Birthday Credit")
        // The redeem screen is recreated before any input, and the recreated instance is the one
        // that receives the answer and finishes.
        val redeem = Screen.rotate(Screen.nextOf(list, RedeemTransactionActivity::class.java))
        Screen.type(redeem, R.id.edit_value, "30")
        Screen.click(redeem, R.id.btn_done)
        assertEquals("Transaction saved successfully.", Screen.waitForDialog("saved"))
        Screen.tapDialog()
        assertTrue(redeem.isFinishing)
    }
}
