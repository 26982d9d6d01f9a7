/*
 * Builds each custom view directly from a Robolectric attribute set under the app theme and checks
 * one effect of its attributes or drawing, reading the result back from the view, a drawable
 * shadow or a recording canvas.
 */
package com.lantavel.merchant.custom

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.view.View.MeasureSpec
import android.view.inputmethod.EditorInfo
import androidx.appcompat.view.ContextThemeWrapper
import com.lantavel.merchant.R
import com.lantavel.merchant.support.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The custom views read their XML attributes and draw what they are for. */
class CustomViewTest : AppTest() {

    /**
     * A getter, so each use makes a fresh wrapper around the application with AppTheme applied,
     * letting theme attributes resolve.
     */
    private val context get() = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    @Test
    fun formEditTextWithoutImeOptionsKeepsDone() {
        val plain = FormEditText(context, Robolectric.buildAttributeSet().build())
        assertEquals(EditorInfo.IME_ACTION_DONE, plain.editText!!.imeOptions)
    }

    @Test
    fun formEditTextTakesItsMaxLength() {
        val short = FormEditText(context, Robolectric.buildAttributeSet().addAttribute(R.attr.maxLength, "4").build())
        // Six characters against a maxLength of 4: the assertion expects only the first four to
        // remain.
        short.setText("123456")
        assertEquals("1234", short.text)
    }

    @Test
    fun cardButtonStrokeTakesItsOwnColour() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.strokeEnabled, "true")
            .addAttribute(R.attr.int_strokeColor, "@color/md_red_color")
            .build()
        val stroke = shadowOf(CardButton(context, attrs).background as GradientDrawable).strokeColor
        assertEquals(context.getColor(R.color.md_red_color), stroke)
    }

    @Test
    fun heartDrawsBothHalves() {
        val heart = HeartView(context)
        val size = MeasureSpec.makeMeasureSpec(280, MeasureSpec.EXACTLY)
        heart.measure(size, size)
        val bounds = RectF()
        // computeBounds overwrites bounds on every drawPath, so after draw it holds the last
        // path's extent.
        heart.draw(object : Canvas() {
            override fun drawPath(path: Path, paint: Paint) = path.computeBounds(bounds, true)
        })
        // With a 280 px width, an edge past 210 px means the last path reaches beyond three
        // quarters of the view, not just its left half.
        assertTrue("right edge ${bounds.right}", bounds.right > 210)
    }
}
