package com.lantavel.merchant.support

import com.lantavel.merchant.dao.preferences.AppSettingPreference
import com.lantavel.merchant.dao.repository.MerchantRepository
import com.lantavel.merchant.helper.SingletonHolder
import com.lantavel.merchant.mvvm.DataManager
import com.lantavel.merchant.network.CustomAuthenticatorV2
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Base of the app tests. Robolectric gives every test a fresh Application, but the app's
 * SingletonHolder companions would keep the previous test's context: empty them first, as a new
 * process would have them.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun freshProcess() {
        val holders = mapOf(
            MerchantRepository to MerchantRepository::class.java,
            AppSettingPreference to AppSettingPreference::class.java,
            CustomAuthenticatorV2 to CustomAuthenticatorV2::class.java,
            DataManager to DataManager::class.java
        )
        for ((holder, type) in holders) {
            val constructor = type.declaredConstructors.first { it.parameterCount == 1 }
            constructor.isAccessible = true
            field("instance").set(holder, null)
            field("creator").set(holder, { arg: Any? -> constructor.newInstance(arg) })
        }
    }

    private fun field(name: String) =
        SingletonHolder::class.java.getDeclaredField(name).apply { isAccessible = true }
}
