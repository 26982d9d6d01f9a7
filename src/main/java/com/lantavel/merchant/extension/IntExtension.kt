/*
 * Formats an Int with the default locale's digit grouping, for example 1234567 as "1,234,567" in
 * English locales.
 */
package com.lantavel.merchant.extension

import java.text.NumberFormat

fun Int.convertToNumberFormat(): String {
    val numberFormat = NumberFormat.getInstance()
    numberFormat.maximumFractionDigits = 0
    return numberFormat.format(this)
}
