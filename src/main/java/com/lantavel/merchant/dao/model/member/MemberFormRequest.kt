/*
 * Carries the activation form as a Parcelable, so it can pass between screens in an Intent or
 * Bundle before being sent as the JSON body of the activation call. writeToParcel and the Parcel
 * constructor walk the same thirteen fields in the same order. Strings are written directly, since
 * writeString accepts null, while each nullable Int gets a presence flag first. CREATOR is what
 * Android calls to rebuild it.
 */
package com.lantavel.merchant.dao.model.member

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Body of the member activation. The profile fields come from the member form, the payment
 * fields are set by the program screen just before activating. dateOfBirth is sent as
 * yyyy-MM-dd. Gson leaves null fields out of the body.
 */
class MemberFormRequest() : Parcelable {

    @SerializedName("member_id")
    var memberId: Int? = null

    @SerializedName("first_name")
    var firstName: String? = null

    @SerializedName("last_name")
    var lastName: String? = null

    @SerializedName("date_of_birth")
    var dateOfBirth: String? = null

    @SerializedName("gender")
    var gender: Int? = null

    @SerializedName("email")
    var email: String? = null

    /**
     * Sent under its own key beside email; nothing here checks that the two match.
     */
    @SerializedName("email_confirmation")
    var emailConfirm: String? = null

    @SerializedName("mobile")
    var mobile: String? = null

    @SerializedName("country_id")
    var countryId: Int? = null

    @SerializedName("nationality")
    var nationality: Int? = null

    @SerializedName("payment_method")
    var paymentMethod: String? = null

    /**
     * A String, so the amount goes to the server as JSON text, e.g. "12.50", not as a number.
     */
    @SerializedName("payment_amount")
    var paymentAmount: String? = null

    @SerializedName("payment_ref")
    var paymentRef: String? = null

    /**
     * Fields must be read in exactly the order writeToParcel writes them. Each nullable Int is
     * preceded by a presence flag (1 = present, 0 = null).
     */
    constructor(parcel: Parcel) : this() {
        // Worked example: a memberId of 42 was written as 1 then 42 and reads back as 42; a null
        // was written as a lone 0, so no value is read after the flag.
        memberId = if (parcel.readInt() != 0) parcel.readInt() else null
        firstName = parcel.readString()
        lastName = parcel.readString()
        dateOfBirth = parcel.readString()
        gender = if (parcel.readInt() != 0) parcel.readInt() else null
        email = parcel.readString()
        emailConfirm = parcel.readString()
        mobile = parcel.readString()
        countryId = if (parcel.readInt() != 0) parcel.readInt() else null
        nationality = if (parcel.readInt() != 0) parcel.readInt() else null
        paymentMethod = parcel.readString()
        paymentAmount = parcel.readString()
        paymentRef = parcel.readString()
    }

    /**
     * flags are not used. Adding or moving a field here needs the same change in the Parcel
     * constructor, or every later field reads the wrong bytes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        memberId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(dateOfBirth)
        gender?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(email)
        parcel.writeString(emailConfirm)
        parcel.writeString(mobile)
        countryId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        nationality?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(paymentMethod)
        parcel.writeString(paymentAmount)
        parcel.writeString(paymentRef)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A companion named CREATOR compiles to the static CREATOR field that Parcelable requires.
     */
    companion object CREATOR : Parcelable.Creator<MemberFormRequest> {
        override fun createFromParcel(parcel: Parcel): MemberFormRequest {
            return MemberFormRequest(parcel)
        }

        override fun newArray(size: Int): Array<MemberFormRequest?> {
            return arrayOfNulls(size)
        }
    }
}
