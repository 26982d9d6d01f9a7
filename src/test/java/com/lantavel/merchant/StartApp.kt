package com.lantavel.merchant

import android.app.Activity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.lantavel.merchant.support.Screen
import com.lantavel.merchant.support.Stub
import com.lantavel.merchant.ui.home.HomePageActivity
import com.lantavel.merchant.ui.login.LoginActivity
import com.lantavel.merchant.ui.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command: starts the stand-in API (stubs/) unless -Dstub=off, runs the
 * launcher activity under Robolectric and prints each screen it reaches. With -Dusername and
 * -Dpassword it types them into the login screen, taps the button and prints the home screen.
 * Not part of the test suite (its name matches no test pattern): `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun run() {
        if (System.getProperty("stub") == "off") Stub.stop() else Stub.start()
        var screen: Activity = Screen.launch(SplashActivity::class.java)
        println(Screen.describe(screen))
        Screen.waitFor("the splash screen to finish") { Screen.dialog() != null || Screen.opened(screen) }
        if (!Screen.opened(screen)) return println(Screen.describe(screen))
        screen = Screen.next(screen)
        Screen.settle()
        println(Screen.describe(screen))
        val user = System.getProperty("username") ?: return
        if (screen !is LoginActivity) return
        Screen.type(screen, R.id.edit_username, user)
        Screen.type(screen, R.id.edit_password, System.getProperty("password") ?: "")
        Screen.click(screen, R.id.btn_login)
        Screen.waitFor("the login to answer") {
            Screen.dialog() != null || Screen.opened(screen) ||
                Screen.error(screen, R.id.til_username) != null || Screen.error(screen, R.id.til_password) != null
        }
        if (!Screen.opened(screen)) return println(Screen.describe(screen))
        val home = Screen.next(screen)
        if (home is HomePageActivity) Screen.waitFor("the merchant profile") { Screen.text(home, R.id.text_username).isNotEmpty() }
        println(Screen.describe(home))
        if (home !is HomePageActivity) return
        home.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
        Screen.settle(500)
        println("(drawer opened)\n" + Screen.describe(home))
    }
}
