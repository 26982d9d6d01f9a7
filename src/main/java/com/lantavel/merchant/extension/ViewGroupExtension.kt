/*
 * Helpers that inflate child layouts without attaching them, size an AppBarLayout against the
 * screen height, report when the app bar collapses or expands, and push a toolbar below the status
 * bar.
 */
package com.lantavel.merchant.extension

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.lantavel.merchant.utils.DimensionUtil

/**
 * Each inflater passes attachToRoot as false. The parent only supplies layout params, and the
 * caller adds the returned view itself.
 */
fun ViewGroup.inflateLayout(layoutIdRes: Int): View {
    return LayoutInflater.from(context)
        .inflate(layoutIdRes, this, false)
}

fun ViewGroup.inflateView(layoutIdRes: Int): View {
    // Gives the same result as inflateLayout, but takes the inflater from the context's system
    // service.
    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    return inflater.inflate(layoutIdRes, this, false)
}

fun ViewGroup.inflateView(inflater: LayoutInflater, layoutIdRes: Int): View {
    return inflater.inflate(layoutIdRes, this, false)
}

fun AppBarLayout.updateHeight(height: Float = 0.35f) {
    val pm = layoutParams
    // Only an AppBarLayout inside a CoordinatorLayout is resized. The default 0.35 on a 2400 px
    // tall screen gives 840 px.
    if (pm is CoordinatorLayout.LayoutParams) {
        val screenHeight = resources.displayMetrics.heightPixels
        pm.height = (screenHeight.times(height)).toInt()
        layoutParams = pm
    }
}

fun AppBarLayout.addOnOffsetListener(updateView: (Boolean) -> Unit) {
    addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {

        // A value of -1 means the range is not read yet. totalScrollRange is read on the first
        // callback and then cached.
        var scrollRange = -1
        // Starting at true makes the first callback away from the collapsed position report true.
        var isCollapsed = true
        override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
            if (scrollRange == -1) {
                scrollRange = appBarLayout?.totalScrollRange!!
            }
            // verticalOffset runs from 0 down to -scrollRange, so this sum is zero when fully collapsed.
            // updateView(false) fires on every callback here, while updateView(true) fires once
            // after leaving that position.
            if (scrollRange + verticalOffset == 0) {
                updateView(false)
                isCollapsed = true
            } else if (isCollapsed) {
                updateView(true)
                isCollapsed = false
            }
        }
    })
}

fun Toolbar.setUpToolbarMarginTop() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val layoutParams = layoutParams
        if (layoutParams is CollapsingToolbarLayout.LayoutParams) {
            // This applies only on API 21 and up, and only inside a CollapsingToolbarLayout. The
            // top margin becomes the height that DimensionUtil.getStatusBarHeight returns, and the
            // other margins are set to zero.
            val statusBarHeight = DimensionUtil.getStatusBarHeight(context)
            layoutParams.setMargins(0, statusBarHeight, 0, 0)
            setLayoutParams(layoutParams)
        }
        println("####layoutParams => $layoutParams")
    }
}
