package com.lantavel.merchant.helper

import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable

/**
 * Builds a StateListDrawable from one drawable per state. Unset states are left out.
 */
class StateDrawableBuilder {

    private var normalDrawable: Drawable? = null
    private var disabledDrawable: Drawable? = null
    private var selectedDrawable: Drawable? = null
    private var pressedDrawable: Drawable? = null

    fun setNormalDrawable(drawable: Drawable): StateDrawableBuilder {
        normalDrawable = drawable
        return this
    }

    fun setDisabledDrawable(drawable: Drawable): StateDrawableBuilder {
        disabledDrawable = drawable
        return this
    }

    fun setSelectedDrawable(drawable: Drawable): StateDrawableBuilder {
        selectedDrawable = drawable
        return this
    }

    fun setPressedDrawable(drawable: Drawable): StateDrawableBuilder {
        pressedDrawable = drawable
        return this
    }

    fun build(): Drawable {
        val drawable = StateListDrawable()

        // The first matching state wins, so the empty set (normal) must come last; anything
        // added after it would never be reached.
        disabledDrawable?.let { drawable.addState(intArrayOf(-android.R.attr.state_enabled), it) }
        pressedDrawable?.let { drawable.addState(intArrayOf(android.R.attr.state_pressed), it) }
        selectedDrawable?.let { drawable.addState(intArrayOf(android.R.attr.state_selected), it) }
        normalDrawable?.let { drawable.addState(intArrayOf(), it) }
        return drawable
    }
}
