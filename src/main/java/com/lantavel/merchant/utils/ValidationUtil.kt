package com.lantavel.merchant.utils

import android.util.Patterns

object ValidationUtil {

    /**
     * Digits only, with an optional leading "+", 7 to 15 digits long.
     */
    private val MOBILE_NUMBER = Regex("^\\+?[0-9]{7,15}$")

    /**
     * A null or empty email is invalid.
     */
    @JvmStatic
    fun validateEmail(email: String?): Boolean {
        return !email.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * A null or empty number is invalid.
     */
    @JvmStatic
    fun validateMobileNumber(mobile: String?): Boolean {
        return !mobile.isNullOrEmpty() && MOBILE_NUMBER.matches(mobile)
    }
}
