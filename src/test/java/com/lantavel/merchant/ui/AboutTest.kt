/*
 * Logs in as a cashier against a freshly started stub and opens About from the drawer. It then
 * checks the toolbar title, the exact version line, and that the product line begins with its
 * fixed prefix.
 */
package com.lantavel.merchant.ui

import com.lantavel.merchant.R
import com.lantavel.merchant.support.AppTest
import com.lantavel.merchant.support.Screen
import com.lantavel.merchant.support.Session
import com.lantavel.merchant.support.Stub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J22: the drawer's About item opens the About screen with the version and the product link. */
class AboutTest : AppTest() {

    @Test
    fun aboutShowsTheVersionAndProductLink() {
        Stub.start()
        val home = Session.login("cashier", "cashier123")
        Session.tapDrawerItem(home, R.id.nav_item_about)
        val about = Screen.nextOf(home, AboutActivity::class.java)
        assertEquals("About", Screen.title(about))
        assertEquals("Version 1.0.1", Screen.text(about, R.id.text_version))
        // Only the prefix is compared, so the text after it can change without failing the test.
        assertTrue(Screen.text(about, R.id.text_product_of).startsWith("A Product of"))
    }
}
