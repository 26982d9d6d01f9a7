/*
 * Gson model of a token refresh reply, reading the replacement token from new_token.
 */
package com.lantavel.merchant.dao.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RefreshTokenResponse {
    @SerializedName("new_token")
    @Expose
    var newToken: String? = null
}
