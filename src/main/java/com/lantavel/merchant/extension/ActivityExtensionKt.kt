/*
 * Adds UI shortcuts to any Activity: toasts, a blocking one-button alert, soft keyboard control, a
 * jump to this app's system settings page, and a device id that stays the same across launches.
 * Most are thin wrappers over system services. getDeviceId is the only one that keeps state, and
 * it keeps it in its own preference file.
 */
@file:JvmName("ActivityExtensionKt")

package com.lantavel.merchant.extension

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.preferences.SharedPreferenceManager
import java.util.UUID

fun Activity.showToast(msg: String, duration: Int = Toast.LENGTH_LONG) {
    Toast.makeText(this, msg, duration).show()
}

fun Activity.showAlertDialog(title: String? = null,
                        message: String,
                        listener: DialogInterface.OnClickListener? = null
)
{
    val alertBuilder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
    // A null or empty title is skipped, so the dialog shows only the message.
    if (!title.isNullOrEmpty())
        alertBuilder.setTitle(title)
    val alert = alertBuilder.setMessage(message)
            .setPositiveButton(R.string.ok, listener)
            .create()
    // With both flags set, the dialog can be closed only through the OK button, which dismisses it
    // whether or not a listener is given.
    alert.setCancelable(false)
    alert.setCanceledOnTouchOutside(false)
    alert.show()
}

fun Activity.hideSoftInput() {
    val view = currentFocus
    // When no view has focus there is no window token to pass, so the keyboard is left as it is.
    if (view != null) {
        val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

fun Activity.hideSoftInput(view: View) {
    val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

fun Activity.showSoftInput(edit: EditText) {
    // The view is made focusable first because requestFocus does nothing on a view that cannot
    // take focus, and showSoftInput works on the focused view.
    edit.isFocusable = true
    edit.isFocusableInTouchMode = true
    edit.requestFocus()
    val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(edit, 0)
}

fun Activity.toggleSoftInput() {
    val inputMethodManager: InputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
}

fun Activity.gotoApplicationSetting() {
    val intent = Intent().apply {
        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The "package" scheme with this app's package name opens the details page for this app
        // rather than the general settings list.
        data = Uri.fromParts("package", packageName, null)
    }
    startActivity(intent)
}

// Returns a persisted per-install id: ANDROID_ID if available, otherwise a random UUID.
@Synchronized
fun Activity.getDeviceId(): String? {
    try {
        val sharedPreferences = getSharedPreferences(SharedPreferenceManager.PREF_UNIQUE_FILE_NAME, Context.MODE_PRIVATE)
        var uniqueId = sharedPreferences.getString(SharedPreferenceManager.PREF_UNIQUE_ID, null)
        // Only a call made while no id is stored does the lookup, and later calls return the saved
        // value unchanged. @Synchronized stops two concurrent first calls from saving different
        // ids.
        if (uniqueId == null) {
            try {
                uniqueId = Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Covers both an empty ANDROID_ID and a failed lookup that left uniqueId null.
            if (TextUtils.isEmpty(uniqueId)) {
                uniqueId = UUID.randomUUID().toString()
            }
            sharedPreferences.edit().putString(SharedPreferenceManager.PREF_UNIQUE_ID, uniqueId).apply()
        }
        return uniqueId
    } catch (e: Exception) {
        // Any failure while reading or writing the preference file ends here, so callers must
        // handle a null id.
        return null
    }
}
