/*
 * Carries a program's details, filled from JSON by Gson through the serialized names, and passes
 * them between Android components as a Parcelable. writeToParcel flattens the sixteen fields in
 * declaration order, and Creator.createFromParcel reads them back in that same order. The two
 * methods share no state beyond the parcel, so the write sequence and the read sequence must stay
 * identical. Adding, removing or reordering a field means changing both methods at once.
 */
package com.lantavel.merchant.dao.model.member

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a JSON key that is missing or null leaves its field null rather
 * than failing the parse.
 */
data class ProgramDetail(
    @SerializedName("id") var id: Int?,
    @SerializedName("name") var name: String?,
    @SerializedName("description") var description: String?,
    @SerializedName("price") var price: String?,
    @SerializedName("free") var free: Boolean?,
    @SerializedName("discount") var discount: String?,
    @SerializedName("validity_days") var validityDays: Int?,
    @SerializedName("member_self_activation") var memberSelfActivation: Boolean?,
    @SerializedName("show_on_mobile") var showOnMobile: Boolean?,
    @SerializedName("member_self_enrollment") var memberSelfEnrollment: Boolean?,
    @SerializedName("program_image") var programImage: String?,
    @SerializedName("vouchers_count") var vouchersCount: Int?,
    @SerializedName("points_count") var pointsCount: Int?,
    @SerializedName("entitlements_count") var entitlementsCount: Int?,
    @SerializedName("total_value") var totalValue: String?,
    @SerializedName("total_points") var totalPoints: String?
) : Parcelable {

    /**
     * Returning 0 declares that the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    // Nullable values are written as a presence flag followed by the value
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id!!)
        } else {
            parcel.writeInt(0)
        }
        // Strings need no presence flag, because writeString accepts null and readString returns
        // it.
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeString(price)
        // A Boolean takes two ints: false is written as 1 then 0, true as 1 then 1, and null as a
        // single 0.
        if (free != null) {
            parcel.writeInt(1)
            parcel.writeInt((if (free!!) 1 else 0 ))
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(discount)
        if (validityDays != null) {
            parcel.writeInt(1)
            parcel.writeInt(validityDays!!)
        } else {
            parcel.writeInt(0)
        }
        if (memberSelfActivation != null) {
            parcel.writeInt(1)
            parcel.writeInt((if (memberSelfActivation!!) 1 else 0 ))
        } else {
            parcel.writeInt(0)
        }
        if (showOnMobile != null) {
            parcel.writeInt(1)
            parcel.writeInt((if (showOnMobile!!) 1 else 0 ))
        } else {
            parcel.writeInt(0)
        }
        if (memberSelfEnrollment != null) {
            parcel.writeInt(1)
            parcel.writeInt((if (memberSelfEnrollment!!) 1 else 0 ))
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(programImage)
        if (vouchersCount != null) {
            parcel.writeInt(1)
            parcel.writeInt(vouchersCount!!)
        } else {
            parcel.writeInt(0)
        }
        if (pointsCount != null) {
            parcel.writeInt(1)
            parcel.writeInt(pointsCount!!)
        } else {
            parcel.writeInt(0)
        }
        if (entitlementsCount != null) {
            parcel.writeInt(1)
            parcel.writeInt(entitlementsCount!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(totalValue)
        parcel.writeString(totalPoints)
    }

    class Creator : Parcelable.Creator<ProgramDetail> {
        /**
         * Kotlin evaluates named arguments in the order they are written, so each read happens in
         * the order the writes were made. A nullable Int or Boolean reads its flag first and reads
         * the value only when the flag is non-zero. For example, a null id consumes one int,
         * leaving the next read at name. A read order that drifts from the write order shifts
         * every later field.
         */
        override fun createFromParcel(`in`: Parcel): ProgramDetail {
            return ProgramDetail(
                id = if (`in`.readInt() != 0) `in`.readInt() else null,
                name = `in`.readString(),
                description = `in`.readString(),
                price = `in`.readString(),
                free = if (`in`.readInt() !=0) `in`.readInt() != 0 else null,
                discount = `in`.readString(),
                validityDays = if (`in`.readInt() != 0) `in`.readInt() else null,
                memberSelfActivation = if (`in`.readInt() !=0) `in`.readInt() != 0 else null,
                showOnMobile = if (`in`.readInt() != 0) `in`.readInt() != 0 else null,
                memberSelfEnrollment = if (`in`.readInt() !=0) `in`.readInt() != 0 else null,
                programImage = `in`.readString(),
                vouchersCount = if (`in`.readInt() !=0) `in`.readInt() else null,
                pointsCount = if (`in`.readInt() != 0) `in`.readInt() else null,
                entitlementsCount = if (`in`.readInt() !=0) `in`.readInt() else null,
                totalValue = `in`.readString(),
                totalPoints = `in`.readString()
            )
        }

        /**
         * Gives the platform a typed array whose slots it fills when unparceling a list or array
         * of this type.
         */
        override fun newArray(size: Int): Array<ProgramDetail?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProgramDetail> = Creator()
    }
}
