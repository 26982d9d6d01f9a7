/*
 * Gives a view a rounded-rectangle outline, used for its shadow and outline clipping, with a pixel
 * corner radius defaulting to 12.
 */
package com.lantavel.merchant.utils

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

class RoundOutlineProvider(private val radius: Float = CORNER_RADIUS) : ViewOutlineProvider() {

    companion object {
        const val CORNER_RADIUS = 12f
    }

    override fun getOutline(view: View?, outline: Outline?) {
        if (view == null) return
        val context = view.context
        // The outline is shrunk by 0.8dp on the right and bottom only; dpToPx yields an Int here,
        // since setRoundRect takes integer edges.
        val strokeWidth = DimensionUtil.dpToPx(context, 0.8f)
        outline?.setRoundRect(
            0,
            0,
            (view.width - strokeWidth),
            (view.height - strokeWidth),
            radius
        )
    }
}
