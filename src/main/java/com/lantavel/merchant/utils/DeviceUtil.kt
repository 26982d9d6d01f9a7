package com.lantavel.merchant.utils

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import java.util.UUID

object DeviceUtil {

    /**
     * Create and store unique device id. The Android id is used when available, otherwise a random UUID.
     *
     * @param context reference to context
     * @return unique app specific device id
     */
    @Synchronized
    @JvmStatic
    fun getDeviceId(context: Context): String? {
        return try {
            val pref = context.getSharedPreferences("com.lantavel.merchant.unique", Context.MODE_PRIVATE)
            var deviceId = pref.getString("pref_unique_id", null)
            // The ID is generated once and cached in private preferences, so later calls return it
            // unchanged. Clearing app data creates a new one.
            return if (deviceId == null) {
                deviceId = try {
                    Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                // Covers both a failed lookup (null) and an empty Android ID.
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = UUID.randomUUID().toString()
                }
                // apply() updates the in-memory preferences at once, so with @Synchronized a
                // concurrent caller sees the stored ID.
                pref.edit().putString("pref_unique_id", deviceId).apply()
                deviceId
            } else {
                deviceId
            }
        } catch (e: Exception) {
            // Any failure returns null, so callers must handle a missing ID.
            null
        }
    }
}
