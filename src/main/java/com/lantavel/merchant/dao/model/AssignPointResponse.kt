package com.lantavel.merchant.dao.model

import com.google.gson.annotations.SerializedName
import com.lantavel.merchant.dao.model.voucher.VoucherTransaction

/**
 * Same envelope as VoucherTransactionUpdate: the message plus the transaction the assignment wrote.
 */
class AssignPointResponse(
    @SerializedName("message") var message: String?,
    @SerializedName("data") var data: VoucherTransaction?,
    @SerializedName("metadata") var metadata: Metadata? = null,
)
