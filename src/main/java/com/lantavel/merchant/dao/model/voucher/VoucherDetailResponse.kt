package com.lantavel.merchant.dao.model.voucher

import com.google.gson.annotations.SerializedName
import com.lantavel.merchant.dao.model.Metadata
import com.lantavel.merchant.dao.model.model.EntityVoucher

/**
 * Gson envelope for one entity voucher. Either field is null when the JSON omits it.
 */
data class VoucherDetailResponse(
    @SerializedName("data")
    var data: EntityVoucher?,

    @SerializedName("metadata")
    var metadata: Metadata?
)
