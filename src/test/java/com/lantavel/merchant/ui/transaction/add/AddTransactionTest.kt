/*
 * Drives AddTransactionActivity through a full journey and through direct launches. The journey
 * logs in, scans a member from the home screen's assign button, and taps the Coffee Points row. It
 * then enters a bill and notes, confirms the saved dialog and expects HomePageActivity. Afterwards
 * it reads the stored transaction and the member's rewards back through MerchantRepository. The
 * direct launches pass a TransactionDetail with memberVoucherId 1 in the "transaction_detail"
 * extra. They check the amount field's input filtering, its rejection of empty and zero values,
 * and that a rotation does not finish the screen.
 */
package com.lantavel.merchant.ui.transaction.add

import android.content.Intent
import android.widget.EditText
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.TransactionDetail
import com.lantavel.merchant.dao.model.reward.VoucherInfo
import com.lantavel.merchant.dao.repository.MerchantRepository
import com.lantavel.merchant.mvvm.DataManager
import com.lantavel.merchant.support.AppTest
import com.lantavel.merchant.support.Rows
import com.lantavel.merchant.support.Scanner
import com.lantavel.merchant.support.Screen
import com.lantavel.merchant.support.Session
import com.lantavel.merchant.support.Stub
import com.lantavel.merchant.ui.home.HomePageActivity
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** J13: a bill amount on a member's point voucher adds the points its rule gives. */
class AddTransactionTest : AppTest() {

    @Test
    fun j13_aBillAmountAddsThePointsOfTheVouchersRuleAndReturnsHome() {
        Stub.start()
        val home = Session.login("manager", "manager123")
        Screen.click(home, R.id.btn_assign)
        Scanner.scan(home, "MEM-COMPLETE-0001")
        val list = Screen.next(home)
        Screen.waitFor("the point vouchers") { Rows.find(list, "Coffee Points") != null }
        Rows.tap(list, "Coffee Points")
        val add = Screen.nextOf(list, AddTransactionActivity::class.java)
        Screen.type(add, R.id.edit_value, "55.50")
        Screen.type(add, R.id.edit_notes, "table 4")
        Screen.click(add, R.id.btn_done)
        Screen.waitFor("the saved dialog") { Screen.dialogText() == "Transaction saved successfully." }
        Screen.tapDialog()
        Screen.nextOf(add, HomePageActivity::class.java)

        // Coffee Points: 10 % of the bill, added to the balance of 120.00
        val repository = MerchantRepository.getInstance(DataManager.getInstance(add))
        // first() assumes the list begins with the transaction this journey just saved.
        val txn = repository.getVoucherTransactions().subscribeOn(Schedulers.io()).blockingGet().first()
        // Worked number: 10 % of 55.50 is 5.55. Amounts are compared as two-decimal strings, and
        // the tapped Coffee Points row must carry voucher id 1.
        assertEquals(listOf(1, "55.50", "5.55", "table 4"), listOf(txn.memberVoucherId, txn.billAmount, txn.points, txn.notes))
        val points = repository.getRewards("MEM-COMPLETE-0001").subscribeOn(Schedulers.io()).blockingGet().first()
        // 120.00 + 5.55 = 125.55. The cast assumes the first reward entry is a VoucherInfo.
        assertEquals("125.55", (points.list.first() as VoucherInfo).balance)
    }

    @Test
    fun theBillAmountTakesTwoDecimalsAndMustBeAboveZero() {
        val app = RuntimeEnvironment.getApplication()
        val add = Screen.launch(AddTransactionActivity::class.java, Intent(app, AddTransactionActivity::class.java)
            .putExtra("transaction_detail", TransactionDetail().apply { memberVoucherId = 1 }))
        val field = add.findViewById<EditText>(R.id.edit_value)
        // Keys go in one at a time as typed: "12.34" is accepted, then the third decimal 5, the
        // second point and the 6 are each refused.
        for (key in "12.345.6") field.text.append(key.toString())
        assertEquals("12.34", field.text.toString())
        // Inserting before the point still works, because only the digits after the point are
        // limited.
        field.text.insert(0, "9")
        assertEquals("912.34", field.text.toString())

        // Empty, zero and a lone point must each set the same error on til_value. Passing bad as
        // the assertion message makes a failure name its case.
        for (bad in listOf("", "0.00", ".")) {
            Screen.type(add, R.id.edit_value, bad)
            Screen.click(add, R.id.btn_done)
            assertEquals(bad, "Please enter a value", Screen.error(add, R.id.til_value))
        }
    }

    @Test
    fun aRecreatedScreenKeepsItsTransaction() {
        val app = RuntimeEnvironment.getApplication()
        val add = Screen.launch(AddTransactionActivity::class.java, Intent(app, AddTransactionActivity::class.java)
            .putExtra("transaction_detail", TransactionDetail().apply { memberVoucherId = 1 }))
        // The recreated screen is rebuilt from the same intent extra and must not finish on
        // rotation.
        assertFalse(Screen.rotate(add).isFinishing)
    }
}
