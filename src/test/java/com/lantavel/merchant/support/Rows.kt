package com.lantavel.merchant.support

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Rows of lists as the user sees them. */
object Rows {

    /** The shown TextView whose text is [text], if any. */
    fun find(activity: Activity, text: String): TextView? = find(activity.window.decorView, text)

    /** Taps the row that shows [text]: the nearest view around it that takes clicks. */
    fun tap(activity: Activity, text: String) {
        var view: View? = find(activity, text) ?: fail("no row shows \"$text\"\n${Screen.describe(activity)}") as View
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        (view ?: fail("\"$text\" takes no taps") as View).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun find(view: View, text: String): TextView? {
        if (view.visibility != View.VISIBLE) return null
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }
}
