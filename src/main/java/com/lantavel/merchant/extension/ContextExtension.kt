package com.lantavel.merchant.extension

import android.content.Context
import com.lantavel.merchant.utils.ColorUtil

/**
 * True when the current configuration is in night mode.
 */
fun Context.isDarkMode(): Boolean = ColorUtil.isDarkMode(this)
