/*
 * Models one entitlement transaction as Gson parses it, with nested entitlement and member
 * records, and lets it move between Android components as a Parcelable. After parsing,
 * applyMetadata changes the object in place: it resolves the entitlement image against the
 * response's cdn value and reformats createdAt for display. writeToParcel and the parcel
 * constructor must stay in lockstep. Each nullable Int goes out as a presence flag followed by its
 * value, strings go out directly, and nested objects are flagged and then write themselves.
 * Entitlement and Member apply the same rules to their own fields.
 */
package com.lantavel.merchant.dao.model.entitlement

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lantavel.merchant.dao.model.Metadata
import com.lantavel.merchant.utils.DateTimeUtil
import com.lantavel.merchant.utils.StringUtil

class EntitlementTransaction(
    @SerializedName("id")
    var id: Int?,

    @SerializedName("member_entitlement_id")
    var memberEntitlementId: Int?,

    @SerializedName("member_id")
    var memberId: Int?,

    @SerializedName("pos_reference")
    var posReference: String?,

    @SerializedName("notes")
    var notes: String?,

    @SerializedName("redeeming_device_id")
    var redeemingDeviceId: Int?,

    @SerializedName("created_at")
    var createdAt: String?,

    @SerializedName("updated_at")
    var updatedAt: String?,

    @SerializedName("entitlement_id")
    var entitlementId: Int?,

    @SerializedName("entitlement")
    var entitlement: Entitlement?,

    @SerializedName("member")
    var member: Member?
) : Parcelable {

    /**
     * The image rewrite needs both a metadata cdn and an entitlement, but createdAt is reformatted
     * in every case, even when metadata is null.
     */
    fun applyMetadata(metadata: Metadata?) {
        // With no cdn or no nested entitlement, image keeps the value the response gave it.
        metadata?.cdn?.let { cdn ->
            entitlement?.let { entitlement ->
                entitlement.image = StringUtil.getUrl(cdn, entitlement.image)
            }
        }
        // The pattern gives day, abbreviated month, year and a 12-hour time with an AM/PM marker,
        // and whatever getServiceDateAsString returns replaces the stored string.
        createdAt = DateTimeUtil.getServiceDateAsString(createdAt, "dd MMM yyyy hh:mm a")
    }

    /**
     * Reads in exactly the order writeToParcel writes. For each nullable Int, the first readInt is
     * the flag and a second is read only when the flag is non-zero, so null takes one int and a
     * value takes two.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) Entitlement.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) Member.createFromParcel(parcel) else null
    )

    /**
     * Any change in field order or encoding here must be mirrored in the parcel constructor, or
     * every later field is read from the wrong position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Flag 1 is followed by the value, while flag 0 alone stands for null.
        if (id !== null) {
            parcel.writeInt(1)
            parcel.writeInt(id!!)
        } else
            parcel.writeInt(0)

        if (memberEntitlementId !== null) {
            parcel.writeInt(1)
            parcel.writeInt(memberEntitlementId!!)
        } else
            parcel.writeInt(0)

        if (memberId !== null) {
            parcel.writeInt(1)
            parcel.writeInt(memberId!!)
        } else
            parcel.writeInt(0)

        // Strings need no flag because writeString records null itself and readString returns it.
        parcel.writeString(posReference)
        parcel.writeString(notes)

        if (redeemingDeviceId !== null) {
            parcel.writeInt(1)
            parcel.writeInt(redeemingDeviceId!!)
        } else
            parcel.writeInt(0)

        parcel.writeString(createdAt)
        parcel.writeString(updatedAt)

        if (entitlementId !== null) {
            parcel.writeInt(1)
            parcel.writeInt(entitlementId!!)
        } else
            parcel.writeInt(0)

        // let binds the property to a local so the null check smart-casts it. The nested fields
        // follow the flag directly, and Entitlement.createFromParcel reads them back.
        entitlement.let { writable ->
            if (writable !== null) {
                parcel.writeInt(1)
                writable.writeToParcel(parcel, 0)
            } else
                parcel.writeInt(0)
        }

        // This is the last block written, matching the last constructor argument.
        member.let { writable ->
            if (writable !== null) {
                parcel.writeInt(1)
                writable.writeToParcel(parcel, 0)
            } else
                parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Parcelable requires this object to be named CREATOR, and newArray returns an array filled
     * with nulls.
     */
    companion object CREATOR : Parcelable.Creator<EntitlementTransaction> {
        override fun createFromParcel(parcel: Parcel): EntitlementTransaction {
            return EntitlementTransaction(parcel)
        }

        override fun newArray(size: Int): Array<EntitlementTransaction?> = arrayOfNulls(size)
    }

    /**
     * All five fields are strings, so its parcel form is five writeString calls read back in the
     * same order.
     */
    data class Entitlement(
        @SerializedName("name")
        var name: String?,

        @SerializedName("description")
        var description: String?,

        @SerializedName("image")
        var image: String?,

        @SerializedName("pos_reference")
        var posReference: String?,

        @SerializedName("status")
        var status: String?
    ) : Parcelable {

        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeString(description)
            parcel.writeString(image)
            parcel.writeString(posReference)
            parcel.writeString(status)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<Entitlement> {
            override fun createFromParcel(parcel: Parcel): Entitlement {
                return Entitlement(parcel)
            }

            override fun newArray(size: Int): Array<Entitlement?> = arrayOfNulls(size)
        }
    }

    /**
     * Only id needs a presence flag; the three strings are written directly.
     */
    data class Member(
        @SerializedName("id")
        var id: Int?,

        @SerializedName("salutation_text")
        var salutationText: String?,

        @SerializedName("first_name")
        var firstName: String?,

        @SerializedName("last_name")
        var lastName: String?
    ) : Parcelable {

        /**
         * Reads the flag, then reads id only if the flag is non-zero, then reads the three strings
         * in the order they were written.
         */
        constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            id.let { writable ->
                if (writable !== null) {
                    parcel.writeInt(1)
                    parcel.writeInt(writable)
                } else
                    parcel.writeInt(0)
            }
            parcel.writeString(salutationText)
            parcel.writeString(firstName)
            parcel.writeString(lastName)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<Member> {
            override fun createFromParcel(parcel: Parcel): Member {
                return Member(parcel)
            }

            override fun newArray(size: Int): Array<Member?> = arrayOfNulls(size)
        }
    }

}
