/*
 * Holds one member's enrolment in a program, parsed by Gson from the JSON keys shown, and passes
 * it between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle fields in exactly the same order. Each nullable Int, Boolean, nested object or list is
 * preceded by a presence int. applyMetadata uses response metadata to rewrite the nested program
 * image from the CDN value and to set the currency.
 */
package com.lantavel.merchant.dao.model.member

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lantavel.merchant.dao.model.Metadata
import com.lantavel.merchant.utils.StringUtil

/**
 * Currency has no SerializedName, so Gson matches it by its field name, currency.
 */
data class MemberProgramDetail(
    @SerializedName("id")
    var id: Int?,
    @SerializedName("member_id")
    var memberId: Int?,
    @SerializedName("program_id")
    var programId: Int?,
    @SerializedName("price")
    var price: String?,
    @SerializedName("discount")
    var discount: String?,
    @SerializedName("start_time")
    var startTime: String?,
    @SerializedName("end_time")
    var endTime: String?,
    @SerializedName("status")
    var status: Boolean?,
    @SerializedName("payment_ref")
    var paymentRef: String?,
    @SerializedName("notes")
    var notes: String?,
    @SerializedName("payment_amount")
    var paymentAmount: String?,
    @SerializedName("voucher_balance")
    var voucherBalance: String?,
    @SerializedName("points_balance")
    var pointsBalance: String?,
    @SerializedName("entitlements_count")
    var entitlementsCount: Int?,
    @SerializedName("is_expired")
    var isExpired: Boolean?,
    @SerializedName("program")
    var program: ProgramDetail?,
    @SerializedName("invoices")
    var invoices: List<Invoice>?,
    var currency: String? = "AED"
) : Parcelable {

    // Nullable values are preceded by a presence flag (1 = present, 0 = null)
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null, // id: Int?
        if (parcel.readInt() != 0) parcel.readInt() else null, // memberId: Int?
        if (parcel.readInt() != 0) parcel.readInt() else null, // programId: Int?
        parcel.readString(), // price: String?
        parcel.readString(), // discount: String?
        parcel.readString(), // startTime: String?
        parcel.readString(), // endTime: String?
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null, // status: Boolean (nullable)
        parcel.readString(), // paymentRef: String? (nullable)
        parcel.readString(), // notes: String? (nullable)
        parcel.readString(), // paymentAmount: String?
        parcel.readString(), // voucherBalance: String?
        parcel.readString(), // pointsBalance: String?
        if (parcel.readInt() != 0) parcel.readInt() else null, // entitlementsCount: Int?
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null, // isExpired: Boolean (nullable)
        if (parcel.readInt() != 0) ProgramDetail.CREATOR.createFromParcel(parcel) else null, // program: ProgramDetail?
        if (parcel.readInt() != 0) {
            // The list's size follows its presence flag, and exactly that many invoices are read
            // back; for example 1, 2, invoice, invoice. An empty list is written as 1, 0 and
            // returns as an empty list, not null.
            val size = parcel.readInt()
            ArrayList<Invoice>(size).apply {
                repeat(size) { add(Invoice.CREATOR.createFromParcel(parcel)) }
            }
        } else null, // invoices: List<Invoice>?
        parcel.readString() // currency: String?
    )

    /**
     * Any field added or moved here must be moved identically in the Parcel constructor, or every
     * later read shifts and misreads the stream.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        id?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        memberId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        programId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(price)
        parcel.writeString(discount)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        // A nullable Boolean becomes two ints: null writes 0, true writes 1, 1, and false writes
        // 1, 0.
        status?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(paymentRef)
        parcel.writeString(notes)
        parcel.writeString(paymentAmount)
        parcel.writeString(voucherBalance)
        parcel.writeString(pointsBalance)
        entitlementsCount?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        isExpired?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        // The nested program is written inline and read back through ProgramDetail.CREATOR when
        // its flag is 1.
        program?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        invoices?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { invoice -> invoice.writeToParcel(parcel, 0) }
        } ?: parcel.writeInt(0)
        // Currency is written last, matching the constructor's final readString; a null currency
        // comes back null, since the AED default applies only when the argument is omitted.
        parcel.writeString(currency)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun applyMetadata(metadata: Metadata?) {
        metadata?.cdn?.let {
            // If program is null, the safe-call assignment is skipped; otherwise the image is
            // replaced by StringUtil.getUrl applied to the CDN value and the current image.
            program?.programImage = StringUtil.getUrl(it, program?.programImage)
        }
        // Falls back to AED when metadata or its currency is null, overwriting any earlier value.
        currency = metadata?.currency ?: "AED"
    }

    /**
     * The companion is named CREATOR so it serves as the Parcelable creator; newArray returns an
     * array filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<MemberProgramDetail> {
        override fun createFromParcel(parcel: Parcel): MemberProgramDetail {
            return MemberProgramDetail(parcel)
        }

        override fun newArray(size: Int): Array<MemberProgramDetail?> {
            return arrayOfNulls(size)
        }
    }
}
