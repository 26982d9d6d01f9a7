/*
 * Maps a three-state isUsed flag to a color.
 */
@file:JvmName("ColorExtensionKt")

package com.lantavel.merchant.extension

import android.content.Context
import androidx.core.content.ContextCompat
import com.lantavel.merchant.R
import com.lantavel.merchant.utils.ColorUtil

fun Context.getPointColor(isUsed: Boolean?): Int {
    // For example, null gives the theme's colorAccent, false gives md_green_color, and true falls
    // to else and gives md_red_color.
    return when (isUsed) {
        null -> ColorUtil.getAttributeColor(this, R.attr.colorAccent)
        false -> ContextCompat.getColor(this, R.color.md_green_color)
        else -> ContextCompat.getColor(this, R.color.md_red_color)
    }
}
