/*
 * Wraps a config reply: the metadata, whose CDN value AppConfig.applyMetadata can use, and the
 * AppConfig itself.
 */
package com.lantavel.merchant.dao.model.settings

import com.google.gson.annotations.SerializedName
import com.lantavel.merchant.dao.model.Metadata

data class AppConfigResponse(
        @SerializedName("metadata")
        var metadata: Metadata?,
        @SerializedName("data")
        var data: AppConfig?
)
