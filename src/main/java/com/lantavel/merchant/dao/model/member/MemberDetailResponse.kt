/*
 * Gson model for a member detail response, with metadata beside a "data" object that wraps a
 * single "member" entry.
 */
package com.lantavel.merchant.dao.model.member

import com.google.gson.annotations.SerializedName
import com.lantavel.merchant.dao.model.Metadata

data class MemberDetailResponse(
    @SerializedName("metadata")
    var metadata: Metadata?,
    @SerializedName("data")
    var data: Data?
) {
    data class Data(
        @SerializedName("member")
        var member: MemberDetail?
    )
}
