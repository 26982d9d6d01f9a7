/*
 * Checks that a call made with an expired token still gets its answer. The stub is started with a
 * one-second token lifetime and a manager logs in through the screens. After the token has aged
 * past that lifetime, a direct Retrofit call for the merchant profile must return the manager and
 * leave a different token stored.
 */
package com.lantavel.merchant.network

import com.lantavel.merchant.dao.api.ApiService
import com.lantavel.merchant.mvvm.DataManager
import com.lantavel.merchant.support.AppTest
import com.lantavel.merchant.support.Session
import com.lantavel.merchant.support.Stub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** An expired token is refreshed through the stub and the rejected call retried with the new one. */
class CustomAuthenticatorV2Test : AppTest() {

    @Test
    fun anExpiredTokenIsRefreshedAndTheCallRetried() {
        Stub.start { it.addProperty("token_lifetime_seconds", 1) }
        Session.login("manager", "manager123")
        val dataManager = DataManager.getInstance(RuntimeEnvironment.getApplication())
        val before = dataManager.sharedPreferenceManager.token
        // 1500 ms outlasts the one-second lifetime set on the stub, so the token read just before
        // is expired by the next call.
        Thread.sleep(1500)
        val profile = ApiRetrofit.createService(ApiService::class.java, dataManager).merchantProfile().blockingGet()
        assertEquals("manager", profile.data!!.username)
        assertNotEquals(before, dataManager.sharedPreferenceManager.token)
    }
}
