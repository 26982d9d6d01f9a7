/*
 * Holds one Gson-parsed reply: the list under "data" as transactions, plus the Metadata that
 * applyMetadata accepts.
 */
package com.lantavel.merchant.dao.model.voucher

import com.google.gson.annotations.SerializedName
import com.lantavel.merchant.dao.model.Metadata

data class VoucherTransactionResponse(
        @SerializedName("metadata")
        var metadata: Metadata? = null,
        @SerializedName("data")
        var transactions: List<VoucherTransaction>? = null)
