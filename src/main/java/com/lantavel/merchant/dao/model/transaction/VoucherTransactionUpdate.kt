/*
 * Models a reply to a voucher transaction change: a message, a VoucherTransaction under data, and
 * metadata.
 */
package com.lantavel.merchant.dao.model.transaction

import com.google.gson.annotations.SerializedName
import com.lantavel.merchant.dao.model.Metadata
import com.lantavel.merchant.dao.model.voucher.VoucherTransaction

class VoucherTransactionUpdate(
    @SerializedName("message") var message: String?,
    @SerializedName("data") var data: VoucherTransaction?,
    @SerializedName("metadata") var metadata: Metadata? = null,
)
