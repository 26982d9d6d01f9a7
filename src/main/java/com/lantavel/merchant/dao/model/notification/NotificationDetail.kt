/*
 * Notification record mapped by Gson from the API's snake_case fields, plus display fields that
 * calculateDuration derives from updatedAt. calculateDuration reads only updatedAt, so it must be
 * called after that field is filled. The class is Parcelable so it can pass between Android
 * components. The Parcel constructor reads fields in exactly the order writeToParcel writes them,
 * and CREATOR rebuilds instances from a Parcel.
 */
package com.lantavel.merchant.dao.model.notification

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lantavel.merchant.utils.DateTimeUtil

import java.util.Calendar
import java.util.concurrent.TimeUnit

class NotificationDetail : Parcelable {

    @Expose
    @SerializedName("id")
    var id: Int? = null

    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("message")
    var message: String? = null

    @Expose
    @SerializedName("created_at")
    var createdAt: String? = null

    @Expose
    @SerializedName("updated_at")
    var updatedAt: String? = null

    @Expose
    @SerializedName("status")
    var status: String? = null

    var isRead: Boolean = false

    var createdDate: String? = null

    var createdTime: String? = null

    var createdDateTime: String? = null

    var duration: String? = null

    constructor() {

    }

    /**
     * readValue pairs with writeValue so a null id survives the round trip, and the single byte
     * maps back to isRead.
     */
    constructor(`in`: Parcel) {
        id = `in`.readValue(Int::class.java.classLoader) as? Int
        title = `in`.readString()
        message = `in`.readString()
        createdAt = `in`.readString()
        updatedAt = `in`.readString()
        status = `in`.readString()
        isRead = `in`.readByte().toInt() != 0
        createdDate = `in`.readString()
        createdTime = `in`.readString()
        createdDateTime = `in`.readString()
        duration = `in`.readString()
    }

    /**
     * Sets the three created* strings from updatedAt, then picks a short label for duration. If
     * updatedAt's dd-MM-yyyy text differs from today's, the label is the dd MMM form. For today,
     * every gap under 23 hours ends as the hh:mm aa time. Any exception is logged and leaves
     * duration as it was, while assignments made before it stand. That includes a null from
     * getDateTime hitting the !! operator.
     */
    fun calculateDuration() {

        try {
            createdDate = DateTimeUtil.getServiceDateAsString(this.updatedAt, "dd MMM yyyy")
            createdTime = DateTimeUtil.getServiceDateAsString(this.updatedAt, "hh:mm aa")
            createdDateTime = DateTimeUtil.getServiceDateAsString(this.updatedAt, "dd MMM yyyy hh:mm a")

            val previousDate = DateTimeUtil.getDateTime(this.updatedAt, "yyyy-MM-dd HH:mm:ss")
            val previousDateStr = DateTimeUtil.getDate("dd-MM-yyyy", previousDate!!.time)
            val todayDateStr = DateTimeUtil.getTodayDate("dd-MM-yyyy")

            if (!TextUtils.isEmpty(previousDateStr) && !TextUtils.isEmpty(todayDateStr) && previousDateStr == todayDateStr) {

                val timeOfDay = DateTimeUtil.getServiceDateAsString(this.updatedAt, "hh:mm aa")
                val currentDate = Calendar.getInstance().time

                // Example: an update 90 seconds ago gives a diff of 90000 ms, which is 90 s and 1
                // minute, so the minutes branch runs. A future updatedAt gives a negative diff,
                // which passes the 59-second check.
                val diff = currentDate.time - previousDate.time
                val second = TimeUnit.SECONDS.convert(diff, TimeUnit.MILLISECONDS)
                if (second < 59) {
                    this.duration = timeOfDay
                } else {
                    val minutes = TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS)
                    if (minutes < 59) {
                        val prefix = if (minutes == 1L) "" else "s"
                        this.duration = minutes.toString() + "m" //2m
                        this.duration = timeOfDay
                    } else {
                        val hours = TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS)
                        if (hours < 23) {
                            this.duration = timeOfDay
                        } else {
                            val days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)
                            if (days <= 1) {
                                this.duration = "Yesterday"
                            } else {
                                this.duration = DateTimeUtil.getServiceDateAsString(this.updatedAt, "dd MMM")
                            }
                        }
                    }

                }
            } else {
                // Any day other than today, including a future day, gets the day-and-month label
                // here.
                this.duration = DateTimeUtil.getServiceDateAsString(this.updatedAt, "dd MMM");
            }

        } catch (e: Exception) {
            Log.d("Calculate", "####Calculate Duration - " + e.message)
            e.printStackTrace()
        }

    }

    /**
     * The write order must match the Parcel constructor; a new field has to go at the same
     * position in both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(id)
        dest.writeString(title)
        dest.writeString(message)
        dest.writeString(createdAt)
        dest.writeString(updatedAt)
        dest.writeString(status)
        dest.writeByte(if (isRead) 1.toByte() else 0.toByte())
        dest.writeString(createdDate)
        dest.writeString(createdTime)
        dest.writeString(createdDateTime)
        dest.writeString(duration)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<NotificationDetail> {
        override fun createFromParcel(parcel: Parcel): NotificationDetail {
            return NotificationDetail(parcel)
        }

        override fun newArray(size: Int): Array<NotificationDetail?> {
            return arrayOfNulls(size)
        }
    }
}
