/*
 * Gson model for the reply to a notification device registration. It holds a message, a response
 * flag and the stored registration record as a nested NotificationUser. Gson fills every @Expose
 * field, including private ones, since it sets fields by reflection.
 */
package com.lantavel.merchant.dao.model.notification

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NotificationResponse {

    @Expose
    @SerializedName("message")
    var message: String? = null

    @Expose
    @SerializedName("notification_user")
    var notificationUser: NotificationUser? = null

    /**
     * The class has a no-arg constructor, so this initializer runs and the flag stays false when
     * the key is absent.
     */
    @Expose
    @SerializedName("response")
    var response: Boolean = false

    /**
     * Only createdAt, fcmToken, id and updatedAt are readable outside this class; the private
     * fields are filled but have no getters.
     */
    class NotificationUser {

        @Expose
        @SerializedName("created_at")
        val createdAt: String? = null

        @Expose
        @SerializedName("device_id")
        private val deviceId: String? = null

        @Expose
        @SerializedName("device_type")
        private val deviceType: String? = null

        @Expose
        @SerializedName("edition_id")
        private val editionId: Int? = null

        @Expose
        @SerializedName("event_id")
        private val eventId: Int? = null

        @Expose
        @SerializedName("fcm_token")
        val fcmToken: String? = null

        @Expose
        @SerializedName("id")
        val id: Int? = null

        @Expose
        @SerializedName("registration_id")
        private val registrationId: Int? = null

        @Expose
        @SerializedName("registration_type")
        private val registrationType: Int? = null

        @Expose
        @SerializedName("updated_at")
        val updatedAt: String? = null

    }

}
