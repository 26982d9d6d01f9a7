/*
 * Wraps runtime-permission checks and requests, and keeps a per-permission "asked before" flag in
 * shared preferences.
 */
package com.lantavel.merchant.utils

import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.lantavel.merchant.dao.preferences.SharedPreferenceManager

object PermissionUtil {

    /**
     * Passed to requestPermission; onRequestPermissionsResult receives the same code to tell the
     * requests apart.
     */
    const val REQUEST_CAMERA_PERMISSION = 101
    const val REQUEST_STORAGE_PERMISSION = 102

    @JvmStatic
    fun hasPermission(activity: Activity, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun showRationale(activity: Activity, permission: String): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
    }

    @JvmStatic
    fun requestPermission(activity: Activity, permission: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(activity, permission, requestCode)
    }

    fun firstTimeAskingPermission(preferenceDataManager: SharedPreferenceManager, permission: String, isFirstTime: Boolean) {
        // The flag is stored under the permission string itself as key; apply() writes it
        // asynchronously.
        preferenceDataManager.editor.putBoolean(permission, isFirstTime).apply()
    }

    fun isFirstTimeAskingPermission(preferenceDataManager: SharedPreferenceManager, permission: String): Boolean {
        // Defaults to true, so a permission never recorded counts as first-time until
        // firstTimeAskingPermission stores false.
        return preferenceDataManager.getBoolean(permission, true)
    }
}
