/*
 * Holds app-wide constants in one singleton: response keys, user-facing messages, HTTP status
 * codes, voucher types, asset URIs, cache size and payment status codes, all read directly as
 * Constants members.
 */
package com.lantavel.merchant.utils

object Constants {

    val PROMPT_DIALOG_TAG = "prompt_dialog"

    const val RESPONSE_CODE = "response_code"
    const val MESSAGE = "MESSAGE"
    const val STATUS = "STATUS"
    const val INVALID_REQUEST = "Invalid request"
    const val TOKEN_EXPIRED_MESSAGE = "Session expired. Please login again."
    const val TOKEN_NOT_FOUND = "Token not found"
    const val SERVER_ERROR = "Server Error - [500]"
    const val HTTP_PAYMENT_REQUIRED = 402
    const val LOVELTY_SIGNUP = "https://app.vendor.example/register"
    const val LOVELTY_URL = "https://vendor.example/"

    const val VOUCHER_TYPE_POINTS = "POINTS"
    const val VOUCHER_TYPE_VALUE = "VALUE"

    const val DEFAULT_CURRENCY = "AED"
    /**
     * The L suffix makes the product a Long: 10 × 1024 × 1024 = 10,485,760 bytes.
     */
    const val CACHE_SIZE = 10L * 1024 * 1024 // 10MB
    const val INVALID_FCM_TOKEN = 4

    private const val ASSET_DIR = "file:///android_asset"
    const val ASSET_ASSIGN = "$ASSET_DIR/assign.png"
    const val ASSET_REDEEM = "$ASSET_DIR/redeem.png"
    const val ASSET_PROGRAM_BG = "$ASSET_DIR/program_bg.png"

    const val SOME_ERROR_OCCURRED = "Something went wrong. Try again"
    const val KEY_SECRET_ERROR = "Something went wrong. Please contact the Loyalty team."

    /**
     * Device Type is Android
     */
    const val DEVICE_CLASS = "Android"
    const val SUCCESS = "SUCCESS"


    /**
     * Holds the same text as APP_OFFLINE.
     */
    const val BAD_REQUEST = "App status is in-active, Contact administrator"
    const val APP_OFFLINE = "App status is in-active, Contact administrator"
    const val INVALID_TOKEN = "Invalid Token"

    const val HTTP_TEMPORARY_REDIRECT = 307
    const val UNPROCESSED_ENTITY = 422


    /**
     * Payment statuses
     */
    const val PAYMENT_STATUS_PAID = 1
    /**
     * Paid is 1 and pending is 2.
     */
    const val PAYMENT_STATUS_PENDING = 2
}
