package com.lantavel.merchant.dao.model.reward

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * A member entitlement that can be redeemed. Unlike VoucherInfo it has no applyMetadata: the
 * repository rewrites image and expiryDate itself. isExpired is 1 for an expired entitlement.
 */
class EntitlementInfo (

        @SerializedName("member_entitlement_id") var memberEntitlementId: Int?,
        @SerializedName("name") var name: String?,
        @SerializedName("image") var image: String?,
        @SerializedName("expiry_date") var expiryDate: String?,
        @SerializedName("is_expired") var isExpired: Int?

):Parcelable{

    /**
     * Each nullable Int is read as a presence flag followed by the value. Arguments are evaluated
     * left to right, so they must follow the writeToParcel sequence.
     */
    constructor(source: Parcel) : this(
        if (source.readInt() != 0) source.readInt() else null,
        source.readString(),
        source.readString(),
        source.readString(),
        if (source.readInt() != 0) source.readInt() else null
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        memberEntitlementId?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        }?:dest.writeInt(0)

        dest.writeString(name)

        dest.writeString(image)

        dest.writeString(expiryDate)

        isExpired?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        }?:dest.writeInt(0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EntitlementInfo> = object : Parcelable.Creator<EntitlementInfo> {
            override fun createFromParcel(source: Parcel): EntitlementInfo = EntitlementInfo(source)
            override fun newArray(size: Int): Array<EntitlementInfo?> = arrayOfNulls(size)
        }
    }
}
