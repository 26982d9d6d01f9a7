/*
 * Checks the home screen and its drawer. A helper waits for the profile, then checks the entity,
 * the user name, the home fragment and its redeem and assign buttons. The first test clears the
 * stored merchant, relaunches home to see it fetched and stored again, then stops the stub and
 * expects the same screen from the stored record. The second test compares the drawer rows of a
 * manager and a cashier. The third test counts home fragments created on a new intent and checks
 * that a rotated home screen leaves for the offline screen.
 */
package com.lantavel.merchant.ui.home

import com.lantavel.merchant.R
import com.lantavel.merchant.application.MyApplication
import com.lantavel.merchant.dao.preferences.SharedPreferenceManager
import com.lantavel.merchant.support.AppTest
import com.lantavel.merchant.support.Screen
import com.lantavel.merchant.support.Session
import com.lantavel.merchant.support.Stub
import com.lantavel.merchant.ui.home.fragment.HomeFragmentV2
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.lantavel.merchant.ui.OfflineActivity

/** J3 home screen (profile fetched, stored, used offline) and J4 the drawer by permission. */
class HomePageTest : AppTest() {

    private fun assertShowsManager(home: HomePageActivity) {
        Screen.waitFor("the merchant profile") { Screen.text(home, R.id.text_username).isNotEmpty() }
        assertEquals("Harbour Coffee House", Screen.text(home, R.id.text_entity))
        assertEquals("manager", Screen.text(home, R.id.text_username))
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.fragment_container) is HomeFragmentV2)
        assertNotNull(home.findViewById(R.id.btn_redeem))
        assertNotNull(home.findViewById(R.id.btn_assign))
    }

    /**
     * The DAO call runs on the io scheduler and blockingGet waits for it, which keeps the query
     * off the main thread.
     */
    private fun storedIds() = Single.fromCallable {
        (RuntimeEnvironment.getApplication() as MyApplication).getAppDatabase().merchantDao().getUserId()
    }.subscribeOn(Schedulers.io()).blockingGet()

    @Test
    fun theProfileIsFetchedStoredAndUsedOffline() {
        Stub.start()
        assertShowsManager(Session.login("manager", "manager123"))
        val dao = (RuntimeEnvironment.getApplication() as MyApplication).getAppDatabase().merchantDao()
        Single.fromCallable { dao.clearRecords() }.subscribeOn(Schedulers.io()).blockingGet()

        assertShowsManager(Screen.launch(HomePageActivity::class.java))
        // After the clear, the only stored id is the one the relaunched screen saved, so a list of
        // one entry shows exactly one store.
        assertEquals(listOf(1), storedIds())

        // With the stub stopped, the profile can come only from what was stored.
        Stub.stop()
        assertShowsManager(Screen.launch(HomePageActivity::class.java))
    }

    private fun drawer(home: HomePageActivity) = Session.drawerItems(home).map { home.resources.getResourceEntryName(it) }

    @Test
    fun theDrawerFollowsThePermission() {
        Stub.start()
        val all = listOf("nav_item_member_activation", "nav_item_benefits", "nav_item_transaction_log",
            "nav_item_about", "nav_item_sign_out")
        assertEquals(all, drawer(Session.login("manager", "manager123")))
        // Marks the session logged out so that Session.login, which expects the splash to lead to
        // the login screen, can sign in a second user.
        SharedPreferenceManager(RuntimeEnvironment.getApplication()).isUserLoggedIn = false
        // The cashier's drawer lacks only the first row, member activation.
        assertEquals(all.drop(1), drawer(Session.login("cashier", "cashier123")))
    }

    @Test
    fun aNewIntentShowsTheProfileOnceAndARecreatedHomeGetsItsAnswers() {
        Stub.start()
        val home = Session.login("manager", "manager123")
        var shown = 0
        // Registered after login, so only fragments created by the new intent are counted.
        home.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
                if (f is HomeFragmentV2) shown++
            }
        }, false)
        Screen.controller(home).newIntent(Intent(home, HomePageActivity::class.java))
        Screen.waitFor("the profile again") { shown > 0 }
        // The extra half second lets a second fragment appear if one would, so the count of one is
        // a real upper bound.
        Screen.settle(500)
        assertEquals(1, shown)

        Stub.start { it.addProperty("app_status", "inactive") }
        val rotated = Screen.rotate(home)
        Screen.nextOf(rotated, OfflineActivity::class.java)
        assertTrue(rotated.isFinishing) // the screen that got the answer leaves for the offline one
    }
}
