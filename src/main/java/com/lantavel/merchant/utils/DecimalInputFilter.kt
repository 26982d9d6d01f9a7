package com.lantavel.merchant.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Rejects an edit that would leave more than one decimal point, or more than digitsAfterDecimal
 * digits after it. Any other edit is kept as typed.
 */
class DecimalInputFilter(private val digitsAfterDecimal: Int) : InputFilter {

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // The text as it would read after this edit.
        val result = StringBuilder(dest)
            .replace(dstart, dend, source.subSequence(start, end).toString())
            .toString()

        val dotIndex = result.indexOf('.')
        if (dotIndex >= 0) {
            if (result.indexOf('.', dotIndex + 1) >= 0) return ""
            if (result.length - dotIndex - 1 > digitsAfterDecimal) return ""
        }
        // null keeps the edit unchanged.
        return null
    }
}
