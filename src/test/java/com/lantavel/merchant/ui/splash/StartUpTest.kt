/*
 * Launches SplashActivity in three setups and checks where it goes. After Stub.stop() with nothing
 * stored, the start-up error dialog shows the generic message and tapping it finishes the splash.
 * After Stub.start() the splash reaches LoginActivity and config id 1 is in both
 * AppSettingPreference and the app database, and a second launch after Stub.stop() must still
 * reach login. A rotated splash given an inactive app_status must move to OfflineActivity.
 */
package com.lantavel.merchant.ui.splash

import com.lantavel.merchant.application.MyApplication
import com.lantavel.merchant.dao.preferences.AppSettingPreference
import com.lantavel.merchant.support.AppTest
import com.lantavel.merchant.support.Screen
import com.lantavel.merchant.support.Stub
import com.lantavel.merchant.ui.login.LoginActivity
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import com.lantavel.merchant.ui.OfflineActivity

/** J1: start-up fetches and stores the app config, or falls back to the stored one. */
class StartUpTest : AppTest() {

    @Test
    fun withNoServerAndNoStoredConfigTheErrorDialogClosesTheApp() {
        Stub.stop()
        val splash = Screen.launch(SplashActivity::class.java)
        assertEquals("Something went wrong. Try again", Screen.waitForDialog("start-up error"))
        Screen.tapDialog()
        assertTrue(splash.isFinishing)
    }

    @Test
    fun theConfigIsStoredOnlineAndUsedWhenTheServerIsDown() {
        Stub.start()
        Screen.nextOf(Screen.launch(SplashActivity::class.java), LoginActivity::class.java)
        val app = RuntimeEnvironment.getApplication() as MyApplication
        assertEquals(1, AppSettingPreference.getInstance(app).appConfigId)
        // The read runs on the io scheduler and blocks, so the assertion sees the row stored for
        // id 1 before the test goes on.
        assertEquals(1, app.getAppDatabase().appDao().getAppConfigDetail(1).subscribeOn(Schedulers.io()).blockingGet().id)

        // This second launch can only reach login by using the config stored by the first run.
        Stub.stop()
        Screen.nextOf(Screen.launch(SplashActivity::class.java), LoginActivity::class.java)
    }

    @Test
    fun aRecreatedSplashGetsItsAnswers() {
        Stub.start { it.addProperty("app_status", "inactive") }
        // The rotated instance is the one asserted on, so the inactive answer must reach the
        // recreated screen, not the one it replaced.
        val splash = Screen.rotate(Screen.launch(SplashActivity::class.java))
        Screen.nextOf(splash, OfflineActivity::class.java)
        assertTrue(splash.isFinishing) // the screen that got the answer leaves for the offline one
    }
}
