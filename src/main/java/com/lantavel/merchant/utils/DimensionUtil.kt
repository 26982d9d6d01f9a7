package com.lantavel.merchant.utils

import android.content.Context
import android.util.TypedValue

object DimensionUtil {

    /**
     * The status bar height in pixels, from the platform dimension; 0 when it is not defined.
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
    }

    /**
     * Converts dp to whole pixels for this device's density, rounded to the nearest pixel.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
        return Math.round(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
        )
    }
}
