/*
 * Holds the logged-in session in one private preference file: the auth token, a login flag,
 * merchant and company ids and the push token. The two token properties check values both ways.
 * Reading a missing or empty value throws ApiServiceException instead of returning a blank, and
 * writing an empty string is rejected, so callers must handle these exceptions.
 */
package com.lantavel.merchant.dao.preferences

import android.content.Context
import com.lantavel.merchant.exception.ApiServiceException
import com.lantavel.merchant.utils.Constants

class SharedPreferenceManager(context: Context) : BasePreferenceDataHelper(context, PREF_NAME) {

    var token: String
        get() {
            val accessToken = getString(TOKEN, null)
            return if (accessToken.isNullOrEmpty()) {
                // Status 401 makes isUnAuthorized true on the thrown exception, so a missing local
                // token looks like any other unauthorized response.
                throw ApiServiceException("Session expired. Please login again.", 401)
            } else
                accessToken
        }
        set(value) {
            if (value.isEmpty())
                // Unlike the getter, this throws a plain Exception, which has no statusCode and no
                // isUnAuthorized.
                throw Exception("Invalid Token")
            putString(TOKEN, value)
        }
    var isUserLoggedIn: Boolean
        get() = getBoolean(PREF_IS_USER_LOGGED_IN, false)
        set(value) = putBoolean(PREF_IS_USER_LOGGED_IN, value)

    var merchantId: Int
        get() = getInt(MERCHANT_ID, 0)
        set(value) = putInt(MERCHANT_ID, value)

    var companyId: Int
        get() = getInt(COMPANY_ID, 0)
        set(value) = putInt(COMPANY_ID, value)

    var fcmToken: String
        get() {
            val accessToken = getString(PREF_FCM_TOKEN)
            return if (accessToken.isNullOrEmpty()) {
                // The getter and the setter throw with the same message and the same status code,
                // Constants.INVALID_FCM_TOKEN.
                throw ApiServiceException("Sync failed - Invalid Token", Constants.INVALID_FCM_TOKEN)
            } else
                accessToken
        }
        set(value) {
            if (value.isEmpty())
                throw ApiServiceException("Sync failed - Invalid Token", Constants.INVALID_FCM_TOKEN)
            putString(PREF_FCM_TOKEN, value)
        }


    var isNotificationRegistered: Boolean
        get() = getBoolean(PREF_IS_NOTIFY_REGISTERED, false)
        set(value) = putBoolean(PREF_IS_NOTIFY_REGISTERED, value)


    companion object {
        private const val PREF_NAME = "com.lantavel.merchant.app_preference"
        const val PREF_NOTIFY_FROM_DATE = "pref_notify_from_date"
        // These two names belong to a separate preference file that getDeviceId opens directly, so
        // removeAll on this manager leaves the device id in place.
        const val PREF_UNIQUE_FILE_NAME = "com.lantavel.merchant.unique"
        const val PREF_UNIQUE_ID = "pref_unique_id"
        const val PREF_FCM_TOKEN = "fcm_token"

        const val TOKEN = "token"
        const val MERCHANT_ID = "merchant_id"
        const val COMPANY_ID = "company_id"

        const val PREF_IS_USER_LOGGED_IN = "is_user_logged_in"
        const val PREF_IS_NOTIFY_REGISTERED = "pref_is_notify_registered"
    }
}
