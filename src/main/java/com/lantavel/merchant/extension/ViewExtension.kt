/*
 * Extension functions that turn off the shifting behavior of BottomNavigationView items and set a
 * view's background from an asset file.
 */
package com.lantavel.merchant.extension

import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.InputStream

fun BottomNavigationView.disableShiftMode() {
    // The first child must be a BottomNavigationMenuView, because this cast sits outside the try.
    val menuView = getChildAt(0) as BottomNavigationMenuView
    try {
        for (i in 0 until menuView.childCount) {
            // Each child is cast to BottomNavigationItemView, and a cast failure is not one of the
            // exceptions caught below.
            val item = menuView.getChildAt(i) as BottomNavigationItemView
            item.setShifting(false)
            // set once again checked value, so view will be updated
            item.setChecked(item.getItemData().isChecked)
        }
    } catch (e: NoSuchFieldException) {
        Log.e("ShiftMode", "Unable to get shift mode field", e)
    } catch (e: IllegalStateException) {
        Log.e("ShiftMode", "Unable to change value of shift mode", e)
    }

}

fun View.loadBackground(assetFileName: String) {
    var inputStream: InputStream? = null
    try {
        // the AssetManager is shared by the app and must not be closed here
        inputStream = context.assets.open(assetFileName)
        // A missing or undecodable asset is caught and printed, and the stream is closed in
        // finally either way.
        background = Drawable.createFromStream(inputStream, null)

    } catch (e: Exception) {
        Log.d("Load", "####" + e.printStackTrace())
        e.printStackTrace()
    } finally {
        inputStream?.close()
    }
}
