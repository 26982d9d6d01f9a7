/*
 * Voucher record mapped by Gson, used for point entries too, and passed between Android components
 * as a Parcelable. applyMetadata prepares a parsed instance for display. It runs image through
 * WebApiService.validateUrl with the CDN, reformats expiryDate and sets currency. Nullable numbers
 * and booleans travel in the parcel as a presence flag followed by the value, so reading and
 * writing must stay in step.
 */
package com.lantavel.merchant.dao.model.reward

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.lantavel.merchant.dao.api.WebApiService
import com.lantavel.merchant.dao.model.Metadata
import com.lantavel.merchant.utils.DateTimeUtil

class VoucherInfo (

        @SerializedName("id") var id: Int?,
        @SerializedName("voucher_id") var voucherId: Int?,
        @SerializedName("member_voucher_number") var memberVoucherNumber: Int?,
        @SerializedName("name") var name: String?,
        @SerializedName("description") var description: String?,
        @SerializedName("partial_redemption") var partialRedemption: Boolean?,
        @SerializedName("balance") var balance: String?,
        @SerializedName("image") var image: String?,
        @SerializedName("created_at") var createdAt: String?,
        @SerializedName("expiry_date") var expiryDate: String?,
        @SerializedName("is_expired") var isExpired: Boolean?,
        var currency: String? = "AED"

):Parcelable{

    /**
     * Kotlin evaluates arguments left to right, so each if-expression reads the flag and then,
     * only when it is non-zero, the value. A flag of 0 gives null without consuming a second int.
     */
    constructor(source: Parcel) : this(
        if (source.readInt() != 0) source.readInt() else null,
        if (source.readInt() != 0) source.readInt() else null,
        if (source.readInt() != 0) source.readInt() else null,
        source.readString(),
        source.readString(),
        if (source.readInt() != 0) source.readInt() != 0 else null,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        if (source.readInt() != 0) source.readInt() != 0 else null,
        source.readString()
    )

    /**
     * Currency falls back to "AED" whenever metadata or its currency is null, replacing any
     * earlier value. expiryDate is overwritten in place, so a second call passes already formatted
     * text back into getServiceDateAsString.
     */
    fun applyMetadata(metadata: Metadata? = null){
        metadata?.let { metadata ->
            metadata.cdn?.let { image = WebApiService.validateUrl(it,image)}
        }

        expiryDate = DateTimeUtil.getServiceDateAsString(expiryDate, "dd MMM yyyy hh:mm a")

        this.currency = metadata?.currency ?: "AED"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Example: id 42 writes 1 then 42, and a null id writes a single 0. A true boolean writes 1
     * then 1.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        id?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        }?:dest.writeInt(0)

        voucherId?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        }?:dest.writeInt(0)

        memberVoucherNumber?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        }?:dest.writeInt(0)

        dest.writeString(name)

        dest.writeString(description)

        partialRedemption?.let {
            dest.writeInt(1)
            dest.writeInt( if (it) 1 else 0)
        }?:dest.writeInt(0)

        dest.writeString( balance)

        dest.writeString( image)

        dest.writeString( createdAt)

        dest.writeString( expiryDate)

        isExpired?.let {
            dest.writeInt(1)
            dest.writeInt(if (it) 1 else 0)
        }?:dest.writeInt(0)

        dest.writeString(currency)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VoucherInfo> = object : Parcelable.Creator<VoucherInfo> {
            override fun createFromParcel(source: Parcel): VoucherInfo = VoucherInfo(source)
            override fun newArray(size: Int): Array<VoucherInfo?> = arrayOfNulls(size)
        }
    }
}
