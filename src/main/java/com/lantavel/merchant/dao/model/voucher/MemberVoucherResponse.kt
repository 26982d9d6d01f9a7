package com.lantavel.merchant.dao.model.voucher

import com.google.gson.annotations.SerializedName
import com.lantavel.merchant.dao.model.Metadata

/**
 * The member's point vouchers that points can be assigned to. Metadata comes once per response,
 * beside the list.
 */
data class MemberVoucherResponse(
        @SerializedName("data")
        var data: List<Data>? = null,
        @SerializedName("metadata")
        var metadata: Metadata? = null) {

    /**
     * id is the member voucher id, voucherId the voucher it was issued from. image is rewritten
     * against the CDN by the repository.
     */
    data class Data(
            @SerializedName("id")
            var id: Int?,
            @SerializedName("voucher_id")
            var voucherId: Int?,
            @SerializedName("name")
            var name: String?,
            @SerializedName("description")
            var description: String?,
            @SerializedName("image")
            var image: String?
    )
}
