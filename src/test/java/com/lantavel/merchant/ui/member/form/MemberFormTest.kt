/*
 * Covers the activation form of a scanned member. One test goes from the drawer through the
 * scanner to a new member's form and picks country and nationality from searchable list dialogs.
 * It then meets the server's duplicate e-mail check and reads the request passed on to the
 * programmes screen. The other test launches the form directly with a built member and checks
 * validation. It shows that only the first failing field gets an error and that an existing
 * member's e-mail is locked.
 */
package com.lantavel.merchant.ui.member.form

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.member.MemberDetail
import com.lantavel.merchant.dao.model.member.MemberFormRequest
import com.lantavel.merchant.support.AppTest
import com.lantavel.merchant.support.Scanner
import com.lantavel.merchant.support.Screen
import com.lantavel.merchant.support.Session
import com.lantavel.merchant.support.Stub
import com.lantavel.merchant.ui.member.program.MemberProgramActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** J7: the activation form of a scanned member. */
class MemberFormTest : AppTest() {

    @Test
    fun aNewMemberFillsTheFormAndGoesOnToTheProgrammes() {
        Stub.start()
        val home = Session.login("manager", "manager123")
        Session.tapDrawerItem(home, R.id.nav_item_member_activation)
        // The scanned code makes the form load that member, whose first name arrives prefilled.
        Scanner.scan(home, "MEM-NEW-0002")
        val form = Screen.nextOf(home, MemberFormActivity::class.java)
        assertEquals("Omar", Screen.text(form, R.id.edit_first_name))

        pick(form, R.id.edit_country, "Country", "ind", "India")
        pick(form, R.id.edit_nationality, "Nationality", "jor", "Jordan")
        Screen.type(form, R.id.edit_mobile_number, "971500000002")
        // The duplicate check is done by the server, so its error appears only after the wait
        // below.
        fillEmail(form, "lina.farouk@example.com") // another member's
        Screen.click(form, R.id.btn_activate)
        Screen.waitFor("the e-mail check") { Screen.error(form, R.id.til_email) != null }
        assertEquals("This email address is already registered", Screen.error(form, R.id.til_email))

        fillEmail(form, "omar@example.com")
        Screen.click(form, R.id.btn_activate)
        // The form hands its collected data to the programmes screen as a parcelable extra rather
        // than submitting it itself.
        val request = Screen.nextOf(form, MemberProgramActivity::class.java).intent
            .getParcelableExtra<MemberFormRequest>(MemberProgramActivity.MEMBER_FORM_DETAILS)!!
        // The country and nationality ids are the stub's ids for the rows picked above.
        assertEquals(listOf(2, "omar@example.com", 4, 8, null), // no gender was picked
            listOf(request.memberId, request.email, request.countryId, request.nationality, request.gender))
    }

    @Test
    fun theFormChecksShowTheFirstFailingField() {
        // An empty e-mail makes the form treat the member as new, with both e-mail fields
        // editable.
        val newMember = launch(member(email = ""))
        fun errorsAfterActivate(email: String, confirm: String, mobile: String): List<String?> {
            fillEmail(newMember, email, confirm)
            Screen.type(newMember, R.id.edit_mobile_number, mobile)
            Screen.click(newMember, R.id.btn_activate)
            return listOf(R.id.til_email, R.id.til_email_confirm, R.id.til_mobile_number).map { Screen.error(newMember, it) }
        }
        // With all three fields empty only the e-mail error shows, so validation stops at the
        // first failing field.
        assertEquals(listOf("Please enter the email address", null, null), errorsAfterActivate("", "", ""))
        // "omar@" fails the format check even though the confirmation matches it and the mobile
        // number is valid.
        assertEquals(listOf("Please enter a valid email address", null, null), errorsAfterActivate("omar@", "omar@", "971500000002"))
        assertEquals(listOf(null, "Please confirm the email address", null), errorsAfterActivate("omar@example.com", "", "971500000002"))
        assertEquals(listOf(null, "Email addresses do not match", null), errorsAfterActivate("omar@example.com", "omar@example.org", "971500000002"))
        // A letter in the number fails the mobile check once both e-mail fields pass.
        assertEquals(listOf(null, null, "Please enter a valid mobile number"), errorsAfterActivate("omar@example.com", "omar@example.com", "97150x"))

        // an existing member's e-mail is locked and only the mobile number is checked
        val existing = launch(member(email = "arjun.menon@example.com"))
        assertFalse(existing.findViewById<EditText>(R.id.edit_email).isEnabled)
        assertEquals(View.GONE, existing.findViewById<View>(R.id.til_email_confirm).visibility)
        Screen.type(existing, R.id.edit_mobile_number, "")
        Screen.click(existing, R.id.btn_activate)
        assertEquals("Please enter a valid mobile number", Screen.error(existing, R.id.til_mobile_number))
        // A leading plus is accepted, and passing the check opens the programmes screen.
        Screen.type(existing, R.id.edit_mobile_number, "+971507654321")
        Screen.click(existing, R.id.btn_activate)
        Screen.nextOf(existing, MemberProgramActivity::class.java)
    }

    /**
     * Only the e-mail varies; the other positional fields stay fixed for this member.
     */
    private fun member(email: String) =
        MemberDetail(4, "Arjun", "Menon", email, "1979-01-30", 1, "Male", "971507654321", 1, "United Arab Emirates", 4, "India", 1, null)

    /**
     * The member detail travels as an intent extra, which skips the scan and the server lookup.
     */
    private fun launch(detail: MemberDetail) = Screen.launch(MemberFormActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), MemberFormActivity::class.java).putExtra(MemberFormActivity.MEMBER_DETAIL, detail))

    private fun fillEmail(form: MemberFormActivity, email: String, confirm: String = email) {
        Screen.type(form, R.id.edit_email, email)
        Screen.type(form, R.id.edit_email_confirm, confirm)
    }

    /** Opens the country list of [field], searches it and picks the one row the search leaves. */
    private fun pick(form: MemberFormActivity, field: Int, title: String, search: String, choice: String) {
        Screen.click(form, field)
        // The list dialog is a fragment tagged with the field's title, and its view exists only
        // once it has been shown.
        Screen.waitFor("the $title list") { form.supportFragmentManager.findFragmentByTag(title)?.view != null }
        val dialog = form.supportFragmentManager.findFragmentByTag(title)!!.requireView()
        assertEquals(title, (dialog.findViewById<TextView>(R.id.text_title)).text.toString())
        // The search text filters the rows, and the assertion below requires it to leave exactly
        // one.
        dialog.findViewById<EditText>(R.id.edit_search).setText(search)
        Screen.settle(300)
        val rows = dialog.findViewById<RecyclerView>(R.id.recycler_view)
        val shown = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(android.R.id.text1) }
        assertEquals(listOf(choice), shown.map { it.text.toString() })
        // Clicking the sole row writes the choice into the form field, which is checked next.
        shown[0].performClick()
        Screen.settle(300)
        assertEquals(choice, Screen.text(form, field))
    }
}
