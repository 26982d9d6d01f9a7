package com.lantavel.merchant.dao.model

import com.google.gson.annotations.SerializedName

/**
 * @class Metadata
 *
 * It holds metadata related to response
 *
 */

data class Metadata(
    @SerializedName("authentication")
    var authentication: Boolean?,
    @SerializedName("cdn")
    var cdn: String?,
    @SerializedName("timestamp")
    var timestamp: String?,
    @SerializedName("currency")
    var currency: String?
)
