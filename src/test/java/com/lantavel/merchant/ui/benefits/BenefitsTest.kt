/*
 * Covers the merchant's own benefits screen, reached from the drawer, and the point, voucher and
 * entitlement detail screens its rows open. Helpers log in, wait for the entity name, read the row
 * texts the lists show, and tap a row to reach its detail screen. The tests check the shown
 * sections and texts, the error toasts for ids the merchant doesn't own, and a failed connection.
 * A last test checks that a detail screen recreated after the stub turns inactive leads to the
 * offline screen.
 */
package com.lantavel.merchant.ui.benefits

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.merchant.R
import com.lantavel.merchant.support.AppTest
import com.lantavel.merchant.support.Screen
import com.lantavel.merchant.support.Session
import com.lantavel.merchant.support.Stub
import com.lantavel.merchant.ui.entitlement.detail.EntitlementDetailActivity
import com.lantavel.merchant.ui.voucher.detail.PointDetailActivity
import com.lantavel.merchant.ui.voucher.detail.VoucherDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import com.lantavel.merchant.ui.OfflineActivity

/** J17–J18: the merchant's own benefits from the drawer, and the detail screens they open. */
class BenefitsTest : AppTest() {

    private fun openBenefits(user: String, password: String): MyEntityBenefitsActivity {
        val home = Session.login(user, password)
        Session.tapDrawerItem(home, R.id.nav_item_benefits)
        val benefits = Screen.nextOf(home, MyEntityBenefitsActivity::class.java)
        Screen.waitFor("the benefits") { Screen.text(benefits, R.id.text_entity_name).isNotEmpty() }
        // The entity name can show before the lists fill, so a short settle lets their rows lay
        // out before they are read.
        Screen.settle(300)
        return benefits
    }

    /**
     * Only children the RecyclerView has laid out are read, in on-screen order, so a long list
     * would be cut to what fits.
     */
    private fun rows(screen: Activity, list: Int, text: Int) = screen.findViewById<RecyclerView>(list)
        .let { rv -> (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(text).text.toString() } }

    private fun visible(screen: Activity, id: Int) = screen.findViewById<View>(id).visibility == View.VISIBLE

    /** Taps row [index] of [list] and returns the detail screen it opens, once its title shows. */
    private fun <T : Activity> open(benefits: Activity, list: Int, index: Int, type: Class<T>): T {
        // getChildAt counts attached children, so index picks the row at that place on screen, not
        // an adapter position.
        benefits.findViewById<RecyclerView>(list).getChildAt(index).performClick()
        // Screen.next takes each started intent off the queue, so repeated opens from the same
        // benefits screen each get their own detail screen.
        val detail = Screen.nextOf(benefits, type)
        Screen.waitFor("the details") { Screen.text(detail, R.id.text_title).isNotEmpty() }
        return detail
    }

    @Test
    fun benefitsShowTheMerchantsEntityAndItsNonEmptySections() {
        Stub.start()
        val benefits = openBenefits("books", "books123")
        assertEquals("Cedar Books", Screen.text(benefits, R.id.text_entity_name))
        assertEquals(listOf("Book Points"), rows(benefits, R.id.rv_points, R.id.text_title))
        assertEquals(listOf("AED 100"), rows(benefits, R.id.rv_points, R.id.text_cost))
        assertEquals(listOf("Reading Lounge Access"), rows(benefits, R.id.rv_entitlements, R.id.text_name))
        // entity 2 has no value vouchers
        assertEquals(listOf(true, false, true),
            listOf(R.id.group_points, R.id.group_vouchers, R.id.group_entitlements).map { visible(benefits, it) })
    }

    @Test
    fun tappingABenefitShowsItsDetails() {
        Stub.start()
        val benefits = openBenefits("manager", "manager123")
        val point = open(benefits, R.id.rv_points, 0, PointDetailActivity::class.java)
        assertEquals(listOf("Coffee Points", "AED 100", "Earn 10% of every bill as points."),
            listOf(R.id.text_title, R.id.text_cost, R.id.text_description).map { Screen.text(point, it).trim() })

        // Index 1 is the second voucher row; the expected title joins its name and its value.
        val voucher = open(benefits, R.id.rv_vouchers, 1, VoucherDetailActivity::class.java)
        assertEquals(listOf("Birthday Credit: Worth of AED 150.00", "Credit to spend in your birthday month."),
            listOf(R.id.text_title, R.id.text_description).map { Screen.text(voucher, it).trim() })

        val entitlement = open(benefits, R.id.rv_entitlements, 0, EntitlementDetailActivity::class.java)
        assertEquals(listOf("Free Wi-Fi Day Pass", "Unlimited Wi-Fi for one day."),
            listOf(R.id.text_title, R.id.text_description).map { Screen.text(entitlement, it).trim() })
    }

    @Test
    fun unknownDetailsCloseWithTheErrorAndAFailingCallShowsItsMessage() {
        Stub.start()
        val home = Session.login("manager", "manager123")
        // ids of entity 2's voucher and entitlement: unknown to entity 1 (no two toasts alike in a row)
        val app = RuntimeEnvironment.getApplication()
        for ((type, expected) in listOf(PointDetailActivity::class.java to "Voucher not found",
                EntitlementDetailActivity::class.java to "Entitlement not found",
                VoucherDetailActivity::class.java to "Voucher not found")) {
            // One intent carries the voucher and the entitlement extras, so each of the three
            // detail types finds the ones it reads.
            val intent = Intent(app, type).putExtra("voucher_id", 5).putExtra("voucher_type", "Value")
                .putExtra("member_entitlement_id", 4)
            val detail = Screen.launch(type, intent)
            Screen.waitFor("the error") { Screen.toast() == expected }
            // Each detail screen must close itself after showing its error.
            assertTrue(detail.isFinishing)
        }

        // Once the stub is stopped, the address stays fixed on the same port, so the benefits
        // fetch fails to connect and shows the connection toast.
        Stub.stop()
        Session.tapDrawerItem(home, R.id.nav_item_benefits)
        Screen.nextOf(home, MyEntityBenefitsActivity::class.java)
        Screen.waitFor("the error") { Screen.toast() == "Connection failed, Please make sure your internet connection" }
    }

    @Test
    fun recreatedDetailScreensGetTheirAnswers() {
        Stub.start()
        val benefits = openBenefits("manager", "manager123")
        val voucher = open(benefits, R.id.rv_vouchers, 1, VoucherDetailActivity::class.java)
        val entitlement = open(benefits, R.id.rv_entitlements, 0, EntitlementDetailActivity::class.java)
        // The restart comes after both details have loaded, so only the calls of the recreated
        // screens see the inactive state.
        Stub.start { it.addProperty("app_status", "inactive") }
        for (detail in listOf(voucher, entitlement)) {
            // rotate drops the old instance's controller; the new instance makes the call again
            // and starts the offline screen itself.
            Screen.nextOf(Screen.rotate(detail), OfflineActivity::class.java)
            assertFalse(detail.isFinishing) // the destroyed screen got no answer (the new one closes on the error)
        }
    }
}
