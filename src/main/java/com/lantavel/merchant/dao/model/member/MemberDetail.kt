package com.lantavel.merchant.dao.model.member

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The member found for a scanned QR code. dateOfBirth comes in the service format yyyy-MM-dd.
 * The Parcel constructor and writeToParcel share one fixed field order.
 */
data class MemberDetail(
    @SerializedName("id")
    var id: Int?,
    @SerializedName("first_name")
    var firstName: String?,
    @SerializedName("last_name")
    var lastName: String?,
    @SerializedName("email")
    var email: String?,
    @SerializedName("date_of_birth")
    var dateOfBirth: String?,
    @SerializedName("gender")
    var gender: Int?,
    @SerializedName("gender_text")
    var genderText: String?,
    @SerializedName("mobile")
    var mobile: String?,
    @SerializedName("country_id")
    var countryId: Int?,
    @SerializedName("country_text")
    var countryText: String?,
    @SerializedName("nationality")
    var nationality: Int?,
    @SerializedName("nationality_text")
    var nationalityText: String?,
    @SerializedName("profile_status")
    var profileStatus: Int?,
    @SerializedName("member_programs")
    var memberPrograms: MemberPrograms?
) : Parcelable {

    // Nullable values are preceded by a presence flag (1 = present, 0 = null)
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null, // id: Int?
        parcel.readString(), // firstName: String?
        parcel.readString(), // lastName: String?
        parcel.readString(), // email: String?
        parcel.readString(), // dateOfBirth: String?
        if (parcel.readInt() != 0) parcel.readInt() else null, // gender: Int?
        parcel.readString(), // genderText: String?
        parcel.readString(), // mobile: String?
        if (parcel.readInt() != 0) parcel.readInt() else null, // countryId: Int?
        parcel.readString(), // countryText: String?
        if (parcel.readInt() != 0) parcel.readInt() else null, // nationality: Int?
        parcel.readString(), // nationalityText: String?
        if (parcel.readInt() != 0) parcel.readInt() else null, // profileStatus: Int?
        if (parcel.readInt() != 0) MemberPrograms.CREATOR.createFromParcel(parcel) else null // memberPrograms
    )

    /**
     * Write order must mirror the Parcel constructor field by field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        id?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(email)
        parcel.writeString(dateOfBirth)
        gender?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(genderText)
        parcel.writeString(mobile)
        countryId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(countryText)
        nationality?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(nationalityText)
        profileStatus?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        memberPrograms?.let {
            parcel.writeInt(1)
            // Written inline without a class name, so the reader calls MemberPrograms.CREATOR
            // directly.
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MemberDetail> {
        override fun createFromParcel(parcel: Parcel): MemberDetail {
            return MemberDetail(parcel)
        }

        override fun newArray(size: Int): Array<MemberDetail?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The member's programs, nested under "member_programs" as {"data": [...]}.
     */
    data class MemberPrograms(
        @SerializedName("data")
        var data: List<MemberProgramDetail>?
    ) : Parcelable {

        constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                ArrayList<MemberProgramDetail>(size).apply {
                    repeat(size) { add(MemberProgramDetail.CREATOR.createFromParcel(parcel)) }
                }
            } else null // data: List<MemberProgramDetail>?
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            data?.let {
                parcel.writeInt(1)
                // The count comes before the items, so an empty list is read back as an empty
                // list, not null.
                parcel.writeInt(it.size)
                it.forEach { program -> program.writeToParcel(parcel, 0) }
            } ?: parcel.writeInt(0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<MemberPrograms> {
            override fun createFromParcel(parcel: Parcel): MemberPrograms {
                return MemberPrograms(parcel)
            }

            override fun newArray(size: Int): Array<MemberPrograms?> {
                return arrayOfNulls(size)
            }
        }
    }
}
