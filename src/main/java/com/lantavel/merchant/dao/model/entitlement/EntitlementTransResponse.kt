/*
 * Gson maps a list of entitlement transactions under "data" and the response "metadata"; either
 * may be null.
 */
package com.lantavel.merchant.dao.model.entitlement

import com.google.gson.annotations.SerializedName
import com.lantavel.merchant.dao.model.Metadata

data class EntitlementTransResponse(
    @SerializedName("data")
    var data: List<EntitlementTransaction>?,

    @SerializedName("metadata")
    var metadata: Metadata?
)
