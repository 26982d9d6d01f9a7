/*
 * Holds one invoice record that Gson reads from JSON through its snake_case keys and that Android
 * components pass between each other as a Parcelable. writeToParcel and the private Parcel
 * constructor must handle the fields in the same declared order. Each nullable Int goes out as a
 * 1-or-0 flag, followed by the value only when the flag is 1. Strings are written directly,
 * because Parcel carries null Strings itself. CREATOR rebuilds instances by calling that
 * constructor.
 */
package com.lantavel.merchant.dao.model.member

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Invoice(
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("member_id")
    var memberId: Int? = null,
    @SerializedName("program_id")
    var programId: Int? = null,
    @SerializedName("member_program_id")
    var memberProgramId: Int? = null,
    @SerializedName("payment_status")
    var paymentStatus: Int? = null,
    @SerializedName("payment_ref")
    var paymentRef: String? = null,
    @SerializedName("payment_method")
    var paymentMethod: String? = null,
    @SerializedName("transaction_no")
    var transactionNo: String? = null,
    @SerializedName("auth_code")
    var authCode: String? = null,
    @SerializedName("status")
    var status: Int? = null,
    @SerializedName("amount")
    var amount: String? = null,
    @SerializedName("vat")
    var vat: String? = null,
) : Parcelable {
    // Nullable ints are stored as a presence flag followed by the value
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * The write order here must mirror the private constructor exactly. For example, id = 7 writes
     * 1 then 7, while id = null writes only 0, so reading never consumes a value that was not
     * written.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Copying the var into a local val lets Kotlin smart-cast it to Int for writeInt.
        val id = id
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id)
        } else {
            parcel.writeInt(0)
        }
        val memberId = memberId
        if (memberId != null) {
            parcel.writeInt(1)
            parcel.writeInt(memberId)
        } else {
            parcel.writeInt(0)
        }
        val programId = programId
        if (programId != null) {
            parcel.writeInt(1)
            parcel.writeInt(programId)
        } else {
            parcel.writeInt(0)
        }
        val memberProgramId = memberProgramId
        if (memberProgramId != null) {
            parcel.writeInt(1)
            parcel.writeInt(memberProgramId)
        } else {
            parcel.writeInt(0)
        }
        val paymentStatus = paymentStatus
        if (paymentStatus != null) {
            parcel.writeInt(1)
            parcel.writeInt(paymentStatus)
        } else {
            parcel.writeInt(0)
        }
        // These Strings sit between paymentStatus and status, matching the constructor's argument
        // order.
        parcel.writeString(paymentRef)
        parcel.writeString(paymentMethod)
        parcel.writeString(transactionNo)
        parcel.writeString(authCode)
        val status = status
        if (status != null) {
            parcel.writeInt(1)
            parcel.writeInt(status)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(amount)
        parcel.writeString(vat)
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android framework finds it when unparcelling an Invoice.
     */
    companion object CREATOR : Parcelable.Creator<Invoice> {
        override fun createFromParcel(parcel: Parcel): Invoice {
            return Invoice(parcel)
        }

        /**
         * Array slots start null and the framework fills them.
         */
        override fun newArray(size: Int): Array<Invoice?> {
            return arrayOfNulls(size)
        }
    }
}
