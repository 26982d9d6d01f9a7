/*
 * Gson maps a single entitlement under "data" and the response "metadata"; either may be null.
 */
package com.lantavel.merchant.dao.model.entitlement

import com.google.gson.annotations.SerializedName
import com.lantavel.merchant.dao.model.Metadata
import com.lantavel.merchant.dao.model.model.EntityEntitlement

data class EntitlementDetailResponse(
    @SerializedName("data")
    var data: EntityEntitlement?,

    @SerializedName("metadata")
    var metadata: Metadata?
)
