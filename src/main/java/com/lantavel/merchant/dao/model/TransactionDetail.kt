/*
 * Parcelable holder of a voucher transaction, so it can pass between Android components in a
 * Bundle or Intent. The parcel constructor reads the fields in exactly the order writeToParcel
 * writes them.
 */
package com.lantavel.merchant.dao.model

import android.os.Parcel
import android.os.Parcelable

class TransactionDetail():Parcelable {

    var voucherId : Int?=null
    var memberVoucherId : Int?=null
    var qrCode : String?=null
    var transactionNumber : String?=null
    var notes : String?=null
    var type : Int?=null

    constructor(parcel: Parcel) : this() {
        // readValue keeps a written null, and the safe cast turns it or any non-Int value into
        // null.
        voucherId = parcel.readValue(Int::class.java.classLoader) as? Int
        memberVoucherId = parcel.readValue(Int::class.java.classLoader) as? Int
        qrCode = parcel.readString()
        transactionNumber = parcel.readString()
        notes = parcel.readString()
        type = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    /**
     * The nullable Ints go through writeValue rather than writeInt so that null survives the round
     * trip. Reordering any line here needs the same change in the parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(voucherId)
        parcel.writeValue(memberVoucherId)
        parcel.writeString(qrCode)
        parcel.writeString(transactionNumber)
        parcel.writeString(notes)
        parcel.writeValue(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android finds it when rebuilding this class from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<TransactionDetail> {
        override fun createFromParcel(parcel: Parcel): TransactionDetail {
            return TransactionDetail(parcel)
        }

        override fun newArray(size: Int): Array<TransactionDetail?> {
            return arrayOfNulls(size)
        }
    }


}
