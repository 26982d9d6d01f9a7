/*
 * Tests the programmes screen of a scanned member and its payment page. Each test seeds the stub,
 * possibly edited, then scans a member from the drawer and passes the member form to reach the
 * programme list. Rows are clicked by programme id, and the helpers scroll the list first so the
 * row is bound. A click may activate at once, open the payment page or show a refusal, depending
 * on the programme's invoices and price. After a success the test waits for the reloaded list to
 * report the programme active.
 */
package com.lantavel.merchant.ui.member.program

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.member.MemberProgramDetail
import com.lantavel.merchant.support.AppTest
import com.lantavel.merchant.support.Scanner
import com.lantavel.merchant.support.Screen
import com.lantavel.merchant.support.Session
import com.lantavel.merchant.support.Stub
import com.lantavel.merchant.ui.member.form.MemberFormActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** J8 programmes of a scanned member and their activation, J9 the payment page. */
class MemberProgramTest : AppTest() {

    @Test
    fun aProgrammeWithAPaidInvoiceIsActivated() {
        val programs = openPrograms("MEM-PAID-0004")
        // A paid invoice lets the row offer activation directly, without the payment page.
        activate(programs, 6) // Platinum, paid by bank transfer
    }

    @Test
    fun aPendingInvoiceIsPaidOnThePaymentPage() {
        val programs = openPrograms("MEM-PENDING-0003") {
            // Edits the second seeded invoice so the payment page shows a known amount and method.
            val invoice = it.getAsJsonArray("invoices")[1].asJsonObject
            invoice.addProperty("amount", "150.00")
            invoice.addProperty("payment_method", "Cash")
        }
        assertEquals("Member Programs", Screen.title(programs))
        click(programs, 5) // Gold, one pending invoice
        assertEquals(R.id.navigation_payment, programs.navController.currentDestination?.id)
        assertEquals("Payment Details", Screen.title(programs))
        // The amount "150.00" appears on the page without its decimals.
        assertEquals(listOf("150", "7.14", "Cash", ""),
            listOf(R.id.edit_amount, R.id.edit_vat, R.id.edit_pay_method, R.id.edit_pay_ref).map { Screen.text(programs, it) })

        fun errorsAfterActivate(amount: String, method: String, ref: String): List<String?> {
            Screen.type(programs, R.id.edit_amount, amount)
            Screen.type(programs, R.id.edit_pay_method, method)
            Screen.type(programs, R.id.edit_pay_ref, ref)
            Screen.click(programs, R.id.btn_activate)
            return listOf(R.id.til_amount, R.id.til_pay_method, R.id.til_pay_ref).map { Screen.error(programs, it) }
        }
        // The fields are checked in the order amount, method, reference, with one error shown at a
        // time.
        assertEquals(listOf("Please enter the amount", null, null), errorsAfterActivate("", "Cash", "R-1"))
        assertEquals(listOf(null, "Please enter the payment method", null), errorsAfterActivate("150", "", "R-1"))
        assertEquals(listOf(null, null, "Please enter the payment reference"), errorsAfterActivate("150", "Cash", ""))
        // With all three fields valid, the click submits the payment and the activation.
        errorsAfterActivate("150", "Cash", "R-1")
        confirmActivated(programs, 5)
        val invoice = program(programs, 5).invoices!!.single()
        // The single invoice now carries status 1 together with the amount and reference entered.
        assertEquals(listOf(1, "150.00", "R-1"), listOf(invoice.paymentStatus, invoice.amount, invoice.paymentRef))
    }

    @Test
    fun theInvoicesDecideHowAProgrammeIsActivated() {
        val programs = openPrograms("MEM-PAID-0004") { data ->
            val mps = data.getAsJsonArray("member_programs")
            // Copies the third programme by reparsing its JSON text, so each addition is a
            // separate object. Adding the original instead would alias it, and the property
            // changes would alter that entry as well.
            fun copy(id: Int, programId: Int, price: String) = JsonParser.parseString(mps[2].toString()).asJsonObject.apply {
                addProperty("id", id); addProperty("member_id", 4); addProperty("program_id", programId); addProperty("price", price)
            }
            // A price of "0" makes the programme free, so a click activates it without any
            // invoice.
            mps.add(copy(9, 1, "0")) // free Coffee Club
            mps.add(copy(10, 2, "200")) // Gold with two pending invoices
            val invoices = data.getAsJsonArray("invoices")
            // Two more copies of the second invoice, both tied to programme 10, give that
            // programme two pending invoices.
            for (id in 4..5) invoices.add(JsonParser.parseString(invoices[1].toString()).asJsonObject.apply {
                addProperty("id", id); addProperty("member_id", 4); addProperty("member_program_id", 10)
            })
        }
        // Two pending invoices make the click refuse with a dialog, and the screen stays on the
        // list.
        click(programs, 10)
        assertEquals("Cannot activate this program. There are multiple pending invoices. Please contact the admin.",
            Screen.dialogText())
        Screen.tapDialog()
        assertEquals(R.id.navigation_member_programs, programs.navController.currentDestination?.id)

        activate(programs, 9) // free
        // Activating programme 9 leaves programme 10 inactive.
        assertFalse(program(programs, 10).status!!)

        click(programs, 7) // no invoice: payment page, amount from price less discount
        assertEquals(R.id.navigation_payment, programs.navController.currentDestination?.id)
        // The amount shown is the price less the discount, not the price itself.
        assertEquals("180", Screen.text(programs, R.id.edit_amount))
    }

    @Test
    fun theListAndThePaymentPageShowAPriceWithDecimalsOrNone() {
        val programs = openPrograms("MEM-PAID-0004") { data ->
            data.getAsJsonArray("member_programs").map { it.asJsonObject }.first { it["id"].asInt == 7 }.addProperty("price", "200.50")
        }
        // The row drops the decimals, showing 200.50 as AED 200.
        assertEquals("AED 200", row(programs, 7).findViewById<TextView>(R.id.text_cost).text.toString())
        val gold = program(programs, 7) // no invoice: opens the payment page
        fun cost(price: String): String {
            // Calls the click handler directly with a copied programme at another price. It then
            // pops back so the next call starts from the list.
            programs.onClickProgram(gold.copy(price = price))
            Screen.settle(300)
            val cost = Screen.text(programs, R.id.text_cost)
            programs.navController.popBackStack()
            return cost
        }
        // An empty price is shown as Free.
        assertEquals(listOf("AED 200", "Free"), listOf(cost("200.50"), cost("")))
    }

    /** Scans [qr] from the drawer and, through the member form when it opens, reaches the programmes. */
    private fun openPrograms(qr: String, edit: ((JsonObject) -> Unit)? = null): MemberProgramActivity {
        // A null edit leaves the seeded data as it is.
        Stub.start(edit)
        val home = Session.login("manager", "manager123")
        Session.tapDrawerItem(home, R.id.nav_item_member_activation)
        Scanner.scan(home, qr)
        val form = Screen.nextOf(home, MemberFormActivity::class.java)
        // The form is submitted with its prefilled values only.
        Screen.click(form, R.id.btn_activate)
        val programs = Screen.nextOf(form, MemberProgramActivity::class.java)
        // Waits until at least one row is attached, since the programmes load asynchronously.
        Screen.waitFor("the programmes") { list(programs).childCount > 0 }
        return programs
    }

    private fun list(programs: MemberProgramActivity) = programs.findViewById<RecyclerView>(R.id.rv_member_programs)

    private fun adapter(programs: MemberProgramActivity) = list(programs).adapter as ProgramListAdapterV2

    /**
     * first throws when no item has the id, so the id must exist in the stub's data for this
     * member.
     */
    private fun program(programs: MemberProgramActivity, id: Int): MemberProgramDetail =
        adapter(programs).getItems().first { it.id == id }

    private fun row(programs: MemberProgramActivity, id: Int): View {
        // indexOf compares items by equality, giving the adapter position of the programme.
        val position = adapter(programs).getItems().indexOf(program(programs, id))
        // A view holder exists only once its row is laid out, which is why the list is scrolled
        // and the helper waits.
        list(programs).scrollToPosition(position)
        Screen.waitFor("row $position") { list(programs).findViewHolderForAdapterPosition(position) != null }
        return list(programs).findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun click(programs: MemberProgramActivity, id: Int) {
        row(programs, id).findViewById<View>(R.id.program_container).performClick()
        Screen.settle(300)
    }

    private fun activate(programs: MemberProgramActivity, id: Int) {
        // The activate group must be visible on the row before the click; it marks a programme
        // that is activated straight from the list.
        assertEquals(View.VISIBLE, row(programs, id).findViewById<View>(R.id.group_activate).visibility)
        click(programs, id)
        confirmActivated(programs, id)
    }

    /** The success alert, OK, and the reloaded list shows the programme active. */
    private fun confirmActivated(programs: MemberProgramActivity, id: Int) {
        Screen.waitFor("the activation") { Screen.dialogText() == "Your Membership have been activated" }
        Screen.tapDialog()
        // Activation reloads the list, so the wait requires the list destination, attached rows
        // and the new status together. Reading the row any earlier could see old data.
        Screen.waitFor("the programme to show active") {
            programs.navController.currentDestination?.id == R.id.navigation_member_programs && list(programs).childCount > 0 &&
                program(programs, id).status == true
        }
        Screen.settle(300)
        assertEquals(View.VISIBLE, row(programs, id).findViewById<View>(R.id.label_active).visibility)
    }
}
