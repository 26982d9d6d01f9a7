/*
 * Gson envelope for a list of notifications under "data" with a status_code; the list stays null
 * if the key is absent.
 */
package com.lantavel.merchant.dao.model.notification

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Notifications {

    @Expose
    @SerializedName("data")
    var notifications: List<NotificationDetail>? = null

    @Expose
    @SerializedName("status_code")
    var statusCode: Int? = null

}
