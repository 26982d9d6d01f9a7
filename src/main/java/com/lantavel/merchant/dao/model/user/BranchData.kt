package com.lantavel.merchant.dao.model.user

import com.google.gson.annotations.SerializedName

/**
 * The login payload: the merchant to store and the token for later calls. Either may be null.
 */
data class BranchData(
    @SerializedName("merchant") var merchant: MerchantDetail?,
    @SerializedName("token") var token: String?,
)
