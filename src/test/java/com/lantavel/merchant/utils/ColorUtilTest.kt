/*
 * Checks that ColorUtil.getTCSpan attaches exactly one of the given URLSpan and that it covers
 * exactly the "T&C" text, no more and no less.
 */
package com.lantavel.merchant.utils

import android.graphics.Color
import android.text.style.URLSpan
import com.lantavel.merchant.support.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test

class ColorUtilTest : AppTest() {

    @Test
    fun termsLinkCoversTheWholeTAndC() {
        val text = ColorUtil.getTCSpan("Free coffee.", Color.BLUE, URLSpan("https://example.com/tc"))
        val link = text.getSpans(0, text.length, URLSpan::class.java).single()
        assertEquals("T&C", text.substring(text.getSpanStart(link), text.getSpanEnd(link)))
    }
}
