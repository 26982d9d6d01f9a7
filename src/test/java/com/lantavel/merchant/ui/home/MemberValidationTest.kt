package com.lantavel.merchant.ui.home

import androidx.appcompat.app.AlertDialog
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.member.MemberFormRequest
import com.lantavel.merchant.support.AppTest
import com.lantavel.merchant.support.Scanner
import com.lantavel.merchant.support.Screen
import com.lantavel.merchant.support.Session
import com.lantavel.merchant.support.Stub
import com.lantavel.merchant.ui.member.form.MemberFormActivity
import com.lantavel.merchant.ui.member.program.MemberProgramActivity
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * J6: a scanned code is looked up on the server; a complete profile with every programme active
 * goes to the programmes, any other member to the form, an unknown code shows the error.
 */
class MemberValidationTest : AppTest() {

    @Test
    fun theScannedMemberDecidesTheNextScreen() {
        Stub.start()
        val home = Session.login("manager", "manager123")
        fun scan(code: String) {
            Session.tapDrawerItem(home, R.id.nav_item_member_activation)
            Scanner.scan(home, code)
        }

        scan("MEM-UNKNOWN")
        Screen.waitFor("the error dialog") { Screen.dialog() is AlertDialog } // not the progress dialog
        assertEquals("Member not found", Screen.dialogText())
        Screen.tapDialog()

        scan("MEM-COMPLETE-0001")
        val form = Screen.nextOf(home, MemberProgramActivity::class.java).intent
            .getParcelableExtra<MemberFormRequest>(MemberProgramActivity.MEMBER_FORM_DETAILS)!!
        assertEquals(listOf(1, "sara.haddad@example.com"), listOf(form.memberId, form.emailConfirm))
        scan("MEM-NEW-0002")
        Screen.nextOf(home, MemberFormActivity::class.java)
        scan("MEM-PENDING-0003") // profile complete but a programme inactive
        Screen.nextOf(home, MemberFormActivity::class.java)
    }
}
