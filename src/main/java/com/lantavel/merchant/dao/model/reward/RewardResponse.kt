/*
 * Gson envelope pairing response metadata with the reward lists under "data"; both may be null.
 */
package com.lantavel.merchant.dao.model.reward

import com.google.gson.annotations.SerializedName
import com.lantavel.merchant.dao.model.Metadata

class RewardResponse (

        @SerializedName("metadata") var metadata: Metadata?,
        @SerializedName("data") var rewardDetail: RewardDetail?

)
