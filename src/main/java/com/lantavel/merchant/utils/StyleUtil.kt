/*
 * Switches status-bar icons between dark and light, trying two vendor-specific reflection paths
 * before the standard API. statusBarLightMode reports which path succeeded: 1 and 2 for the vendor
 * paths, 3 for the platform path, 0 when nothing was applied. Here dark means dark icons, set
 * through the light-status-bar flag. Each reflection helper catches every exception and returns
 * false, so on devices without those hidden members control falls through to the next path.
 */
package com.lantavel.merchant.utils

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.annotation.NonNull

import com.lantavel.merchant.R

object StyleUtil {

    fun statusBarLightMode(activity: Activity, dark: Boolean): Int {
        val window = activity.window
        // Below API 19 no path is tried and 0 is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (setMIUIStatusBarLightMode(activity, dark)) return 1

            if (flymeSetStatusBarLightMode(activity.window, dark)) return 2

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val decorView = window.decorView
                if (dark) {
                    setLightStatusBar(decorView)
                    return 3
                } else {
                    clearLightStatusBar(decorView)
                    return 3
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // API 21-22 has no light-status-bar flag, so dark is ignored and the bar is tinted
                // with the theme's colorPrimary instead.
                window.statusBarColor =
                    ColorUtil.getAttributeColor(activity, R.attr.colorPrimary)
                return 3
            }
        }
        return 0
    }

    private fun flymeSetStatusBarLightMode(window: Window?, dark: Boolean): Boolean {
        var result = false
        if (window != null) {
            try {
                val lp = window.attributes
                // Both members are hidden additions to WindowManager.LayoutParams; where they are
                // absent getDeclaredField throws and false is returned.
                val darkFlag = WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                val meizuFlags = WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
                darkFlag.isAccessible = true
                meizuFlags.isAccessible = true
                // The bit is a static constant, hence getInt(null); it is set or cleared in this
                // window's flags, and the params are reassigned to window.attributes so the window
                // applies them.
                val bit = darkFlag.getInt(null)
                var value = meizuFlags.getInt(lp)
                value = if (dark) {
                    value or bit
                } else {
                    value and bit.inv()
                }
                meizuFlags.setInt(lp, value)
                window.attributes = lp
                result = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result
    }

    /**
     * 设置状态栏深色浅色切换
     */
    private fun setMIUIStatusBarLightMode(activity: Activity, dark: Boolean): Boolean {
        var result = false
        val window = activity.window
        if (window != null) {
            val clazz: Class<*> = window.javaClass
            try {
                @SuppressLint("PrivateApi") val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                val darkModeFlag = field.getInt(layoutParams)
                @SuppressLint("PrivateApi") val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag)
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag)
                }
                result = true
            } catch (e: Exception) {
                e.printStackTrace()
                // Failing here returns false before systemUiVisibility is touched, letting
                // statusBarLightMode try the next path.
                return result
            }

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // This replaces all system UI flags rather than merging: dark sets
                    // light-status-bar plus layout-fullscreen, light clears every flag. result
                    // stays true even if this step throws.
                    if (dark) {
                        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                    } else {
                        window.decorView.systemUiVisibility = 0
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result
    }

    /**
     * 设置状态栏深色浅色切换
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun setLightStatusBar(@NonNull view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // ORs in the flag so other system UI flags are kept; clearLightStatusBar masks only
            // that bit out the same way.
            var flags = view.systemUiVisibility
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            view.systemUiVisibility = flags
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun clearLightStatusBar(@NonNull view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var flags = view.systemUiVisibility
            flags = flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            view.systemUiVisibility = flags
        }
    }
}
