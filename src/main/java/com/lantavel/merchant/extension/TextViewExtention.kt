/*
 * Extension functions on TextView for underlining text, rendering HTML, and setting text colors
 * that follow the enabled or selected state.
 */
package com.lantavel.merchant.extension

import android.content.res.ColorStateList
import android.graphics.Paint
import android.os.Build
import android.text.Html
import android.widget.TextView

fun TextView.setUnderLine() {
    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
}

fun TextView.formatHtmlText(textValue: String?) {
    // Null or empty input clears the text, and no HTML parsing is done.
    if (textValue.isNullOrEmpty()) {
        text = null
        return
    }
    setText(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(textValue, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(textValue)
        },
        TextView.BufferType.SPANNABLE
    )

}

fun TextView.setTextColorEnableState(enabledColor: Int, disabledColor: Int) {
    // The empty set matches any state, so it acts as the fallback after the enabled entry. Order
    // matters because the first match wins.
    val states = arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf())
    val colors = intArrayOf(enabledColor, disabledColor)
    setTextColor(ColorStateList(states, colors))
}

fun TextView.setTextColorSelectState(selectedColor: Int, unSelectedColor: Int) {
    val states = arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf())
    val colors = intArrayOf(selectedColor, unSelectedColor)
    setTextColor(ColorStateList(states, colors))
}
