/*
 * Pairs a list of member program details with the Metadata sent in the same response.
 */
package com.lantavel.merchant.dao.model.member

import com.google.gson.annotations.SerializedName
import com.lantavel.merchant.dao.model.Metadata

data class MemberProgramResponse(
    @SerializedName("data")
    var data: List<MemberProgramDetail>?,
    @SerializedName("metadata")
    var metadata: Metadata?
)
