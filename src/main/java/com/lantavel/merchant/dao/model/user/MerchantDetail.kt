package com.lantavel.merchant.dao.model.user

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import com.lantavel.merchant.dao.db.DBConstants
import com.lantavel.merchant.dao.model.Metadata
import com.lantavel.merchant.utils.StringUtil

/**
 * The logged-in merchant (branch user). Stored in Room; entity is kept as a JSON column through
 * RoomTypeConverter. permission 1 enables member activation.
 */
@Entity(tableName = DBConstants.TABLE_MERCHANT_DETAIL)
class MerchantDetail(
        @PrimaryKey
        @SerializedName("id") var id: Int = 0,
        @SerializedName("entity_id") var entityId: Int? = null,
        @SerializedName("username") var username: String? = null,
        @SerializedName("permission") var permission: Int? = null,
        @SerializedName("entity") var entity: EntityDetail? = null
) {

    /**
     * Only the entity logo goes through StringUtil.getUrl with the cdn value; a null metadata or
     * cdn leaves it unchanged.
     */
    fun applyMetadata(metadata: Metadata?) {
        metadata?.cdn?.let {
            entity?.logo = StringUtil.getUrl(it, entity?.logo)
        }
    }

    /**
     * The company the merchant belongs to.
     */
    class EntityDetail(
            @SerializedName("id") var id: Int? = null,
            @SerializedName("name") var name: String? = null,
            @SerializedName("logo") var logo: String? = null
    )
}
