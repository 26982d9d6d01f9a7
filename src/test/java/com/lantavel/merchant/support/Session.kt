package com.lantavel.merchant.support

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.merchant.R
import com.lantavel.merchant.ui.home.HomePageActivity
import com.lantavel.merchant.ui.home.adapter.NavMenuAdapter
import com.lantavel.merchant.ui.login.LoginActivity
import com.lantavel.merchant.ui.splash.SplashActivity
import org.robolectric.Shadows.shadowOf

/** Logs in as a user would, against the running stub (call Stub.start() first). */
object Session {

    /** Launcher → login screen → types and taps → home, once the merchant profile shows. */
    fun login(user: String, password: String): HomePageActivity {
        val login = Screen.nextOf(Screen.launch(SplashActivity::class.java), LoginActivity::class.java)
        Screen.type(login, R.id.edit_username, user)
        Screen.type(login, R.id.edit_password, password)
        Screen.click(login, R.id.btn_login)
        val home = Screen.nextOf(login, HomePageActivity::class.java)
        Screen.waitFor("the merchant profile") { Screen.text(home, R.id.text_username).isNotEmpty() }
        return home
    }

    /** The drawer's rows, top to bottom, as their menu ids (R.id.nav_item_...). */
    fun drawerItems(home: HomePageActivity): List<Int> =
        (home.findViewById<RecyclerView>(R.id.rv_navigation).adapter as NavMenuAdapter).getItems().map { it.menuId }

    /** Scrolls the drawer to the row [menuId] and taps it (NavMenuAdapter gives each row its menu id). */
    fun tapDrawerItem(home: HomePageActivity, menuId: Int) {
        val rows = home.findViewById<RecyclerView>(R.id.rv_navigation)
        val name = home.resources.getResourceEntryName(menuId)
        Screen.waitFor("drawer row $name") { menuId in drawerItems(home) }
        rows.scrollToPosition(drawerItems(home).indexOf(menuId))
        Screen.waitFor("drawer row $name on screen") { rows.findViewById<View>(menuId) != null }
        rows.findViewById<View>(menuId).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
