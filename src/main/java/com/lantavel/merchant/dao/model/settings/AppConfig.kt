package com.lantavel.merchant.dao.model.settings

import com.google.gson.annotations.SerializedName
import com.lantavel.merchant.dao.model.Metadata
import com.lantavel.merchant.utils.StringUtil

data class AppConfig(
        @SerializedName("id") var id: Int?,
        @SerializedName("logo") var logo: String?,
        @SerializedName("currency") var currency: String?,
        @SerializedName("main_screen_image") var mainScreenImage: String?,
        @SerializedName("updated_at") var updatedAt: String?
) {
    /**
     * Only logo goes through StringUtil.getUrl with the cdn value; a null metadata or cdn leaves
     * logo unchanged.
     */
    fun applyMetadata(metadata: Metadata?) {
        metadata?.cdn?.let {
            logo = StringUtil.getUrl(it, logo)
        }
    }
}
