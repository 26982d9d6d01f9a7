package com.lantavel.merchant.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Date text conversions. The service sends timestamps as yyyy-MM-dd HH:mm:ss. Every pattern is
 * applied with Locale.ENGLISH, so month names and digits are the same on every device and dates
 * sent back to the service stay parseable.
 */
object DateTimeUtil {

    private const val SERVICE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"

    /**
     * Converts a service timestamp to outputPattern. A null date gives null; a date that does not
     * parse is returned unchanged.
     */
    @JvmStatic
    fun getServiceDateAsString(date: String?, outputPattern: String): String? {
        return getServiceDateAsString(date, SERVICE_DATE_FORMAT, outputPattern)
    }

    /**
     * Converts date from inputPattern to outputPattern, e.g. "yyyy-MM-dd" to "dd-MM-yyyy". A null
     * date gives null; a date that does not parse (including "") is returned unchanged.
     */
    @JvmStatic
    fun getServiceDateAsString(date: String?, inputPattern: String, outputPattern: String): String? {
        if (date == null) return null
        return try {
            val parsed = SimpleDateFormat(inputPattern, Locale.ENGLISH).parse(date) ?: return date
            SimpleDateFormat(outputPattern, Locale.ENGLISH).format(parsed)
        } catch (e: Exception) {
            date
        }
    }

    /**
     * Parses date with pattern. A null or unparseable date gives null.
     */
    @JvmStatic
    fun getDateTime(date: String?, pattern: String): Date? {
        if (date == null) return null
        return try {
            SimpleDateFormat(pattern, Locale.ENGLISH).parse(date)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Formats a time in milliseconds with pattern, in the default time zone.
     */
    @JvmStatic
    fun getDate(pattern: String, timeInMillis: Long): String {
        return SimpleDateFormat(pattern, Locale.ENGLISH).format(Date(timeInMillis))
    }

    /**
     * Formats the current time with pattern.
     */
    @JvmStatic
    fun getTodayDate(pattern: String): String {
        return getDate(pattern, System.currentTimeMillis())
    }
}
