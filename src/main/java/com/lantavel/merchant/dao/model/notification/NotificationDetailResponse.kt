/*
 * Gson envelope for one notification: the record sits under "data" and a numeric status under
 * "status_code".
 */
package com.lantavel.merchant.dao.model.notification

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NotificationDetailResponse {

    @Expose
    @SerializedName("data")
    var detail: NotificationDetail? = null

    @Expose
    @SerializedName("status_code")
    var statusCode: Int? = null

}
