/*
 * Gson model of an API error body: a message plus lists of error strings keyed by field.
 */
package com.lantavel.merchant.dao.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiError {
    /**
     * Reads from either an error or an errors key.
     */
    @SerializedName(value = "error", alternate = ["errors"])
    @Expose
    var errors: Map<String, List<String>>? = null
    @SerializedName("message")
    @Expose
    var message: String? = null
}
