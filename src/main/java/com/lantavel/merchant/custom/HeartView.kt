package com.lantavel.merchant.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * Draws a filled red heart from four cubic curves, two per half, scaled to the view's measured
 * size.
 */
class HeartView : View {

    private lateinit var path: Path
    private lateinit var paint: Paint

    constructor (context: Context) : super(context) {
        initView(context)
    }

    constructor (context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor (context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    private fun initView(context: Context) {
        path = Path()
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(Color.TRANSPARENT)

        // Cleared so the fill uses the plain paint colour.
        paint.shader = null
        var viewWidth = measuredWidth.toFloat()
        var viewHeight = measuredHeight.toFloat()

        // start each draw from a fresh outline
        path.reset()
        // The outline starts at the top centre. Control points are fractions of the size, e.g. at
        // a width of 280 the first control x is 280 * 5 / 14 = 100.
        path.moveTo(viewWidth / 2f, viewHeight / 5)
        path.cubicTo(
            viewWidth * 5f / 14,
            0f,
            0f,
            viewHeight / 15,
            viewWidth / 28,
            viewHeight * 2 / 5f
        )
        path.cubicTo(
            viewWidth / 14,
            viewHeight * 2 / 3f,
            viewWidth * 3f / 7,
            viewHeight * 5f / 6,
            viewWidth / 2f,
            viewHeight
        )
        // The right half mirrors the left one (x becomes width - x) back to the start.
        path.cubicTo(
            viewWidth * 4f / 7,
            viewHeight * 5f / 6,
            viewWidth * 13f / 14,
            viewHeight * 2 / 3f,
            viewWidth * 27f / 28,
            viewHeight * 2 / 5f
        )
        path.cubicTo(
            viewWidth,
            viewHeight / 15,
            viewWidth * 9f / 14,
            0f,
            viewWidth / 2f,
            viewHeight / 5
        )
        paint.color = Color.RED
        paint.style = Paint.Style.FILL

        canvas.drawPath(path, paint)

    }
}
