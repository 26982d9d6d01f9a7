/*
 * Builds and tints drawables, color state lists and a text-stamped bitmap for views. Nothing is
 * stored between calls: each shape helper returns a new GradientDrawable, and getStateDrawable
 * combines two of them in a StateListDrawable keyed on the selected state. The tint helpers call
 * mutate() first, so other drawables loaded from the same resource keep their color. Failures
 * return null or leave the target unchanged instead of throwing.
 */
package com.lantavel.merchant.utils

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.util.Log
import android.util.TypedValue
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.lantavel.merchant.R

object DrawableUtil {

    private const val TAG = "DrawableUtil"

    @JvmStatic
    fun getAttributeDrawable(context: Context, attributeId: Int): Drawable? {
        // resolveRefs=true follows attribute references down to a resource id; an unknown
        // attribute or resource ends in NotFoundException, which is logged and turned into null.
        val typedValue = TypedValue()
        context.theme.resolveAttribute(attributeId, typedValue, true)
        val drawableRes = typedValue.resourceId
        try {
            return ContextCompat.getDrawable(context, drawableRes)
        } catch (e: Resources.NotFoundException) {
            Log.e(TAG, "Not found drawable resource by id: $drawableRes")
        }
        return null
    }

    /**
     * Only a GradientDrawable gets its fill replaced; null or any other type returns null, so
     * callers should keep their own drawable in that case.
     */
    fun applyDrawableColor(drawable: Drawable?, color: Int): Drawable? {
        if (drawable == null) return null
        if (drawable is GradientDrawable) {
            val gradientDrawable = drawable.mutate() as GradientDrawable
            gradientDrawable.setColor(color)
            return gradientDrawable
        }
        return null
    }

    /**
     * MULTIPLY scales each channel by the color's, so white pixels take the color exactly and
     * black stays black; null or non-bitmap input leaves the ImageView untouched.
     */
    fun applyBitmapDrawableColor(
        deleteImage: ImageView,
        drawable: Drawable?,
        color: Int
    ) {
        if (drawable == null) return
        if (drawable is BitmapDrawable) {
            val bitmapDrawable = drawable.mutate() as BitmapDrawable
            bitmapDrawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
            deleteImage.setImageDrawable(bitmapDrawable)
        }
    }

    /**
     * SRC_ATOP paints the color over every visible pixel while keeping the bitmap's alpha, giving
     * a flat silhouette; anything but a BitmapDrawable returns null.
     */
    private fun applyBitmapDrawableColor(drawable: Drawable?, color: Int): Drawable? {
        if (drawable == null) return null
        if (drawable is BitmapDrawable) {
            val bitmapDrawable = drawable.mutate() as BitmapDrawable
            bitmapDrawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            return bitmapDrawable
        }
        return null
    }

    fun drawTextToBitmap(
        mContext: Context,
        resourceId: Int,
        mText: String
    ): Bitmap? {
        try {
            val resources = mContext.resources
            val scale = resources.displayMetrics.density
            val bitmap = BitmapFactory.decodeResource(resources, resourceId)

            val bitmapConfig: Bitmap.Config? = bitmap.config
            // set default bitmap config if none
            val config: Bitmap.Config = bitmapConfig ?: Bitmap.Config.ARGB_8888
            // resource bitmaps are immutable,
            // so we need to convert it to mutable one
            val bitmapResult = bitmap.copy(config, true)

            val canvas = Canvas(bitmapResult)
            // new antialiased Paint
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            // text color - #6E6E6E
            paint.color = Color.rgb(110, 110, 110)
            // text size in pixels
            paint.textSize = (12 * scale).toInt().toFloat()
            // text shadow
            paint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY)

            // draw text to the Canvas
            val bounds = Rect()
            paint.getTextBounds(mText, 0, mText.length, bounds)
            // Integer division happens before scaling by density: a 200x100 bitmap, 60x20 text
            // bounds and density 2 give x = (140/6)*2 = 46 and y = (120/5)*2 = 48, where y is the
            // text baseline.
            val x = (bitmapResult.width - bounds.width()) / 6 * scale
            val y = (bitmapResult.height + bounds.height()) / 5 * scale

            canvas.drawText(mText, x, y, paint)
            return bitmapResult
        } catch (e: Exception) {
            // A resource BitmapFactory cannot decode comes back as null and then fails at
            // bitmap.config; that and any other exception end here as null.
            return null
        }
    }

    @JvmStatic
    fun getTabTextColorStateList(selectedColor: Int, unSelectedColor: Int): ColorStateList {
        // The first matching spec wins, so selected beats pressed, and the empty spec, which
        // matches every state, must stay last.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_selected),
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf()
        )

        val colors = intArrayOf(
            selectedColor, // selected state
            selectedColor, // pressed
            unSelectedColor // default
        )

        return ColorStateList(states, colors)
    }

    /**
     * cornerRadii takes eight pixel values, an x/y pair per corner from top-left clockwise; the
     * stroke is set only for a positive width, so the defaults give a plain filled shape.
     */
    @JvmStatic
    @JvmOverloads
    fun getShapeDrawable(radius: Float, fillColor: Int, strokeWidth: Int = 0, strokeColor: Int = 0): Drawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.cornerRadii = floatArrayOf(
            radius, radius, radius, radius, radius, radius, radius, radius
        )
        drawable.setColor(fillColor)
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor)
        }
        return drawable
    }

    /**
     * The caller's array must hold the same eight x/y values, which lets corners differ, e.g.
     * zeros in the last four round only the top.
     */
    @JvmStatic
    fun getShapeDrawable(radius: FloatArray, fillColor: Int): Drawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.cornerRadii = radius
        drawable.setColor(fillColor)
        return drawable
    }

    @JvmStatic
    @JvmOverloads
    fun getOvalShapeDrawable(fillColor: Int, strokeWidth: Int = 0, strokeColor: Int = 0): Drawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.OVAL
        drawable.setColor(fillColor)
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor)
        }
        return drawable
    }

    @JvmStatic
    fun getCircleDrawable(color: Int): Drawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.OVAL
        drawable.setColor(color)
        return drawable
    }

    fun getStateDrawable(context: Context, color: Int): Drawable {
        val drawable = StateListDrawable()

        val selectDrawable = getShapeDrawable(20f, color, 0, color)
        val normalDrawable = getShapeDrawable(20f, 0, 0, ContextCompat.getColor(context, R.color.md_grey_200))

        // Selected is added before the empty set because StateListDrawable uses the first entry
        // whose states match, and the empty set matches everything; the normal fill 0 is fully
        // transparent.
        drawable.addState(intArrayOf(android.R.attr.state_selected), selectDrawable)
        drawable.addState(intArrayOf(), normalDrawable)
        return drawable
    }

    fun getRotateDrawable(d: Drawable, angle: Int): Drawable {
        // Rotates about (width/2, height/2) of d's bounds, its centre only when those bounds start
        // at 0,0; save/restore keeps the rotation off later drawing on the same canvas. angle is
        // in degrees, clockwise.
        return object : LayerDrawable(arrayOf(d)) {
            override fun draw(canvas: Canvas) {
                canvas.save()
                canvas.rotate(angle.toFloat(), (d.bounds.width() / 2f), (d.bounds.height() / 2f))
                super.draw(canvas)
                canvas.restore()
            }
        }
    }
}
