/*
 * Checks connectivity and opens user-entered text in a Custom Tab, first turning that text into a
 * URI.
 */
package com.lantavel.merchant.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.widget.Toast

import androidx.browser.customtabs.CustomTabsIntent

import com.google.firebase.crashlytics.FirebaseCrashlytics

object NetworkUtil {

    private const val GOOGLE_SEARCH_URL = "https://www.google.com/search?q="

    @JvmStatic
    fun isInternetConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when there is no default network, which counts as offline.
        val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    @JvmStatic
    fun openChromeBrowser(activity: Activity, url: String) {
        if (url.isEmpty()) return
        try {
            val uri: Uri = if (url.startsWith("http")) {
                Uri.parse(url)
            } else if (url.startsWith("www.")) {
                Uri.parse("https://$url")
            } else {
                Uri.parse(GOOGLE_SEARCH_URL + Uri.encode(url))
            }

            val builder = CustomTabsIntent.Builder()
                .setToolbarColor(Color.WHITE)
                .addDefaultShareMenuItem()
            val customTabsIntent = builder.build()
            customTabsIntent.launchUrl(activity, uri)
        } catch (e: Exception) {
            // Any exception while parsing or launching shows a toast and is reported to
            // Crashlytics instead of crashing the activity.
            Toast.makeText(activity, "Invalid URL", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
