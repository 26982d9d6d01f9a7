package com.lantavel.merchant.dao.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Error body parsed from a non-2xx response. Gson leaves message null when the key is absent.
 */
class ErrorResponse {
    @SerializedName("message")
    @Expose
    var message: String? = null
}
