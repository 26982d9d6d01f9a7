/*
 * Gson-mapped response wrapper that pairs the list of vouchers under "data" with the response
 * "metadata".
 */
package com.lantavel.merchant.dao.model.model

import com.google.gson.annotations.SerializedName
import com.lantavel.merchant.dao.model.Metadata

data class EntityVoucherResponse(

    @field:SerializedName("data")
    var data: List<EntityVoucher>?,

    @field:SerializedName("metadata")
    var metadata: Metadata?
)
