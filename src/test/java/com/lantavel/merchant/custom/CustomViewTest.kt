package com.lantavel.merchant.custom

import android.view.inputmethod.EditorInfo
import androidx.appcompat.view.ContextThemeWrapper
import com.lantavel.merchant.R
import com.lantavel.merchant.support.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** The custom views read their XML attributes and draw what they are for. */
class CustomViewTest : AppTest() {

    private val context get() = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    @Test
    fun formEditTextWithoutImeOptionsKeepsDone() {
        val plain = FormEditText(context, Robolectric.buildAttributeSet().build())
        assertEquals(EditorInfo.IME_ACTION_DONE, plain.editText!!.imeOptions)
    }

    @Test
    fun formEditTextTakesItsMaxLength() {
        val short = FormEditText(context, Robolectric.buildAttributeSet().addAttribute(R.attr.maxLength, "4").build())
        short.setText("123456")
        assertEquals("1234", short.text)
    }
}
