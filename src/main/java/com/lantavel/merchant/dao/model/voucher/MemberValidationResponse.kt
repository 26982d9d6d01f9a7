package com.lantavel.merchant.dao.model.voucher

import com.google.gson.annotations.SerializedName

/**
 * Result of checking a member QR code against a voucher. data may be null.
 */
data class MemberValidationResponse(
        @SerializedName("data")
        var data: Data? = null) {

    data class Data(
            @SerializedName("member_voucher_id")
            var memberVoucherId: Int?
    )
}
