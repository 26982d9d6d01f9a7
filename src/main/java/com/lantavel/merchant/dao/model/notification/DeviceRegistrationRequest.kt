/*
 * Request body for registering a device, serialized by Gson as device_id and device_type, with
 * type defaulting to "Android".
 */
package com.lantavel.merchant.dao.model.notification

import com.google.gson.annotations.SerializedName

class DeviceRegistrationRequest constructor(deviceId: String? = null, deviceType: String = "Android") {

    @SerializedName(value = "device_id")
    var deviceId: String? = deviceId

    @SerializedName(value = "device_type")
    val deviceType: String = deviceType
}
