package com.lantavel.merchant.dao.model

import com.google.gson.annotations.SerializedName

/**
 * Body of the plain action endpoints (validate email, activate member, redeem). Only the message
 * is read; it stays null when the JSON has none.
 */
class GenericResponse(
    @SerializedName("message") var message: String? = null
)
