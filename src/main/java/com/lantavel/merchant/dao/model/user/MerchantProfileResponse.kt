/*
 * Models the merchant profile reply: metadata plus a MerchantDetail payload under data, both
 * nullable.
 */
package com.lantavel.merchant.dao.model.user

import com.google.gson.annotations.SerializedName
import com.lantavel.merchant.dao.model.Metadata

data class MerchantProfileResponse(
    @SerializedName("metadata") var metadata: Metadata?,
    @SerializedName("data") var data: MerchantDetail?,
)
