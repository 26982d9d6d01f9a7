/*
 * Builds the login body that Gson serializes; username and password start null, while device class
 * and version code carry fixed defaults.
 */
package com.lantavel.merchant.dao.model.user

import com.google.gson.annotations.SerializedName

class LoginRequest {
    @SerializedName("username")
    var username: String? = null

    @SerializedName("password")
    var password: String? = null

    @SerializedName("device_class")
    var deviceClass = "Android"

    @SerializedName("version_code")
    var versionCode = 17010001
}
