/*
 * Holds one voucher transaction parsed from JSON by Gson and lets it pass between Android
 * components as a Parcelable. writeToParcel and the CREATOR's createFromParcel must walk the
 * fields in the same order with the same presence flags, or every later field is read shifted. The
 * nested Member and EntityVoucher put their own parcel layouts in the middle of that stream.
 * applyMetadata is a separate step after parsing that rewrites the image, currency, creation date
 * and isUsed in place.
 */
package com.lantavel.merchant.dao.model.voucher

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lantavel.merchant.dao.model.Metadata
import com.lantavel.merchant.dao.model.model.EntityVoucher
import com.lantavel.merchant.utils.DateTimeUtil
import com.lantavel.merchant.utils.StringUtil

/**
 * Every field is mutable and nullable so Gson can fill it from the reply; isUsed and currency
 * carry no SerializedName annotation, and applyMetadata derives both after parsing.
 */
data class VoucherTransaction(@SerializedName("id") var id: Int?,
                              @SerializedName("member_voucher_id") var memberVoucherId: Int?,
                              @SerializedName("member_id") var memberId: Int?,
                              @SerializedName("bill_amount") var billAmount: String?,
                              @SerializedName("points") var points: String?,
                              @SerializedName("type") var type: String?,
                              @SerializedName("status") var status: String?,
                              @SerializedName("notes") var notes: String?,
                              @SerializedName("pos_reference") var posReference: String?,
                              @SerializedName("redeeming_device_id") var redeemingDeviceId: Int?,
                              @SerializedName("created_at") var createdAt: String?,
                              @SerializedName("updated_at") var updatedAt: String?,
                              @SerializedName("voucher_id") var voucherId: Int?,
                              @SerializedName("voucher") var voucher: EntityVoucher?,
                              @SerializedName("member") var member: Member?,
                              var isUsed: Boolean?,
                              var currency: String? = "AED") : Parcelable {

    // Nullable values are written behind a presence flag (1 = present, 0 = null)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        id?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run { parcel.writeInt(0) }
        memberVoucherId?.let {
            parcel.writeInt(1)
            parcel.writeInt(memberVoucherId!!)
        } ?: run { parcel.writeInt(0) }
        memberId?.let {
            parcel.writeInt(1)
            parcel.writeInt(memberId!!)
        } ?: run { parcel.writeInt(0) }
        // Strings need no flag, since Parcel.writeString records null itself and readString
        // returns it.
        parcel.writeString(billAmount)
        parcel.writeString(points)
        parcel.writeString(type)
        parcel.writeString(status)
        parcel.writeString(notes)
        parcel.writeString(posReference)
        redeemingDeviceId?.let {
            parcel.writeInt(1)
            parcel.writeInt(redeemingDeviceId!!)
        } ?: run { parcel.writeInt(0) }
        parcel.writeString(createdAt)
        parcel.writeString(updatedAt)
        voucherId?.let {
            parcel.writeInt(1)
            parcel.writeInt(voucherId!!)
        } ?: run { parcel.writeInt(0) }
        // A nested object writes its own fields inline right after its flag, so the reader must
        // call the matching CREATOR at this same position.
        voucher?.let {
            parcel.writeInt(1)
            voucher?.writeToParcel(parcel, 0)
        } ?: run { parcel.writeInt(0) }
        member?.let {
            parcel.writeInt(1)
            member?.writeToParcel(parcel, 0)
        } ?: run { parcel.writeInt(0) }
        isUsed?.let {
            parcel.writeInt(1)
            // A Boolean takes two ints: the flag, then 1 for true or 0 for false.
            parcel.writeInt(if (isUsed!!) 1 else 0)
        } ?: run { parcel.writeInt(0) }
        // currency is written last, so a new field must be appended here and also read as the
        // final constructor argument in createFromParcel.
        parcel.writeString(currency)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Mutates this object. A null metadata still resets currency to AED and still reformats the
     * date.
     */
    fun applyMetadata(metadata: Metadata?) {
        try {
            metadata?.cdn?.let {
                voucher?.image = StringUtil.getUrl(it, voucher?.image)
            }
            currency = metadata?.currency ?: "AED"
            // Replaces the raw server timestamp with display text in the given day, month, year
            // and 12-hour-clock pattern.
            createdAt = DateTimeUtil.getServiceDateAsString(createdAt, "dd MMM yyyy hh:mm a")
            // Negative points mark a use: "-25.5" sets isUsed true and "10" sets it false, while
            // null or non-numeric text leaves it unchanged.
            points?.toDoubleOrNull()?.let { isUsed = it < 0 }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Member identity embedded in a transaction, with its own parcel layout that
     * VoucherTransaction writes inline.
     */
    data class Member(@SerializedName("id") var id: Int?,
                      @SerializedName("salutation_text") var salutationText: String?,
                      @SerializedName("first_name") var firstName: String?,
                      @SerializedName("last_name") var lastName: String?) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Only a present id gets a separate flag; for a null id the single 0 from the next
            // line acts as the flag, and createFromParcel reads it back as null.
            if (id != null) parcel.writeInt(1)
            parcel.writeInt(id ?: 0)
            parcel.writeString(salutationText)
            parcel.writeString(firstName)
            parcel.writeString(lastName)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Member> {
                override fun createFromParcel(parcel: Parcel): Member {
                    // This first int is either the flag 1 or the lone 0 written for a null id.
                    val id = parcel.readInt()
                    return Member(if (id != 0) parcel.readInt() else null,
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readString())
                }

                override fun newArray(size: Int): Array<Member?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VoucherTransaction> {
            override fun createFromParcel(parcel: Parcel): VoucherTransaction {
                // Kotlin evaluates these arguments left to right, so each read lines up with the
                // flag or value written at the same spot; an id of 7 is read as 1 then 7, and a
                // null id as just 0.
                return VoucherTransaction(if (parcel.readInt() != 0) parcel.readInt() else null,
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        if (parcel.readInt() != 0) EntityVoucher.CREATOR.createFromParcel(parcel) else null,
                        if (parcel.readInt() != 0) Member.CREATOR.createFromParcel(parcel) else null,
                        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                        parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<VoucherTransaction?> {
                return arrayOfNulls(size)
            }
        }
    }
}
