/*
 * Gson-mapped response wrapper that pairs the list of entitlements under "data" with the
 * accompanying "metadata" object.
 */
package com.lantavel.merchant.dao.model.model

import com.google.gson.annotations.SerializedName
import com.lantavel.merchant.dao.model.Metadata

data class EntityEntitlementResponse(

    @field:SerializedName("data")
    var data: List<EntityEntitlement>?,

    @field:SerializedName("metadata")
    var metadata: Metadata?
)
