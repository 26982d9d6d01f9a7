package com.lantavel.merchant.dao.model.transaction

import com.google.gson.annotations.SerializedName

/**
 * Body of the redeem and edit calls. id also goes into the path; amount is set only when
 * redeeming a voucher or points.
 */
data class UpdateTransactionRequest(
        @SerializedName("id")
        var id: Int? = null,
        @SerializedName("amount")
        var amount: Double? = null,
        @SerializedName("notes")
        var notes: String? = null
)
