/*
 * Request body that Gson serializes with a single nullable "email" field.
 */
package com.lantavel.merchant.dao.model.member

import com.google.gson.annotations.SerializedName

data class EmailValidationRequest(
    @SerializedName("email")
    var email: String?
)
