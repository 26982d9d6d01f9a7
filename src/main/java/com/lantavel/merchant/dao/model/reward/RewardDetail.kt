/*
 * Reward lists keyed vouchers, points and entitlements; points reuse the VoucherInfo type and any
 * list may be null.
 */
package com.lantavel.merchant.dao.model.reward

import com.google.gson.annotations.SerializedName

class RewardDetail (

        @SerializedName("vouchers") var vouchers: List<VoucherInfo>?,
        @SerializedName("points") var points: List<VoucherInfo>?,
        @SerializedName("entitlements") var entitlements: List<EntitlementInfo>?

)
