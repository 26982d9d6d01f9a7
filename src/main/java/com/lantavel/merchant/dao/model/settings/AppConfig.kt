/*
 * Holds app-wide configuration that Gson reads from JSON and Room stores as a table row keyed by
 * id. After parsing, applyMetadata can rewrite the logo using the metadata's CDN value.
 */
package com.lantavel.merchant.dao.model.settings

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import com.lantavel.merchant.dao.db.DBConstants
import com.lantavel.merchant.dao.model.Metadata
import com.lantavel.merchant.utils.StringUtil

@Entity(tableName = DBConstants.TABLE_APP_CONFIG)
data class AppConfig(
        @PrimaryKey @SerializedName("id") var id: Int,
        @SerializedName("logo") var logo: String?,
        @SerializedName("currency") var currency: String?,
        @SerializedName("main_screen_image") var mainScreenImage: String?,
        @SerializedName("updated_at") var updatedAt: String?
) {
    fun applyMetadata(metadata: Metadata?) {
        // With null metadata or a null CDN value, the logo keeps whatever value it already had.
        metadata?.cdn?.let {
            logo = StringUtil.getUrl(it, logo)
        }
    }
}
