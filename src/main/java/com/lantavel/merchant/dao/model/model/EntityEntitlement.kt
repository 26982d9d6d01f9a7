package com.lantavel.merchant.dao.model.model

import com.google.gson.annotations.SerializedName
import com.lantavel.merchant.dao.model.Metadata
import com.lantavel.merchant.utils.StringUtil

/**
 * One entitlement of the entity's catalogue. description may hold HTML.
 */
data class EntityEntitlement(

    @field:SerializedName("id")
    var id: Int?,

    @field:SerializedName("name")
    var name: String?,

    @field:SerializedName("description")
    var description: String?,

    @field:SerializedName("image")
    var image: String?
) {

    /**
     * A null metadata or cdn leaves image unchanged.
     */
    fun applyMetadata(metaData: Metadata?) {
        metaData?.cdn?.let {
            image = StringUtil.getUrl(it, image)
        }
    }
}
