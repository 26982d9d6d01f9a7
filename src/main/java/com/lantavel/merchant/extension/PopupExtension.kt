/*
 * Uses reflection to read PopupMenu's private mPopup field and call setForceShowIcon(true) on that
 * object, so the menu items show their icons. Any reflection failure is logged, and the menu is
 * left as it was.
 */
package com.lantavel.merchant.extension

import android.util.Log
import androidx.appcompat.widget.PopupMenu

fun PopupMenu.setForceIconShow() {
    try {
        val fieldPopup = PopupMenu::class.java.getDeclaredField("mPopup")
        fieldPopup.isAccessible = true
        val mPopup = fieldPopup.get(this)
        mPopup.javaClass
            .getDeclaredMethod("setForceShowIcon", Boolean::class.java)
            .invoke(mPopup, true)
    } catch (e: Exception) {
        Log.e("Main", "Error showing menu icons.", e)
    }

}
