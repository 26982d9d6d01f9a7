/*
 * Keeps app configuration state in its own private preference file, read and written through the
 * typed helpers of BasePreferenceDataHelper.
 */
package com.lantavel.merchant.dao.preferences

import android.content.Context
import com.lantavel.merchant.helper.SingletonHolder

/**
 * The constructor is private and is passed to SingletonHolder as a reference, so outside code can
 * get instances only through the companion object.
 */
class AppSettingPreference private constructor(context: Context) :
    BasePreferenceDataHelper(context, "com.lantavel.merchant.app_settings") {

    var appConfigId: Int
        get() = getInt(AppPreferenceConstant.APP_CONFIG_ID, 0)
        set(appConfigId) = putInt(AppPreferenceConstant.APP_CONFIG_ID, appConfigId)

    var isAppConfigured: Boolean
        get() = getBoolean(AppPreferenceConstant.IS_APP_CONFIGURED, false)
        set(value) = putBoolean(AppPreferenceConstant.IS_APP_CONFIGURED, value)

    companion object : SingletonHolder<AppSettingPreference, Context>(::AppSettingPreference)
}
