/*
 * Holds the preference key names that AppSettingPreference reads and writes.
 */
package com.lantavel.merchant.dao.preferences

object AppPreferenceConstant {
    const val APP_CONFIG_ID = "app_config_id"
    const val IS_APP_CONFIGURED = "is_app_configured"
}
