/*
 * Gson body for assigning points, sending billAmount as amount and remarks as notes.
 */
package com.lantavel.merchant.dao.model

import com.google.gson.annotations.SerializedName

data class AssignPointRequest(
        @SerializedName("amount")
        var billAmount: Double? = null,
        @SerializedName("notes")
        var remarks: String? = null
)
