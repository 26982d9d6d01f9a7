/*
 * Represents a voucher that Gson parses from snake_case JSON keys and that can be passed between
 * Android components as a Parcelable. After parsing, applyMetadata resolves the image against the
 * CDN and sets the currency from the response metadata. writeToParcel and CREATOR must agree field
 * for field, because the parcel carries no field names.
 */
package com.lantavel.merchant.dao.model.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lantavel.merchant.dao.model.Metadata
import com.lantavel.merchant.utils.StringUtil

data class EntityVoucher(

    @field:SerializedName("id")
    var id: Int?,

    @field:SerializedName("name")
    var name: String?,

    @field:SerializedName("description")
    var description: String?,

    @field:SerializedName("image")
    var image: String?,

    @field:SerializedName("bill_point_percentage")
    var billPointPercentage: String?,

    @field:SerializedName("pos_reference")
    var posReference: String?,

    @field:SerializedName("status")
    var status: String?,

    @field:SerializedName("value")
    var value: String?,

    @field:SerializedName("partial_redemption")
    var partialRedemption: Boolean?,

    @field:SerializedName("voucher_type")
    var voucherType: String?,

    var currency: String ? = "AED"

) : Parcelable {

    /**
     * The image is rewritten only when metadata has a cdn, but currency is always replaced,
     * falling back to "AED" when the metadata or its currency is null.
     */
    fun applyMetadata(metaData: Metadata?) {
        metaData?.cdn?.let {
            image = StringUtil.getUrl(it, image)
        }

        currency = metaData?.currency ?: "AED"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable values are written as a presence flag followed by the value
        val voucherId = id
        // For example, id 7 writes 1 and then 7, while a null id writes a single 0.
        if (voucherId != null) {
            parcel.writeInt(1)
            parcel.writeInt(voucherId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeString(image)
        parcel.writeString(billPointPercentage)
        parcel.writeString(posReference)
        parcel.writeString(status)
        parcel.writeString(value)
        val partial = partialRedemption
        if (partial != null) {
            parcel.writeInt(1)
            // true is written as 1, 1; false as 1, 0; null as a single 0.
            parcel.writeInt(if (partial) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(voucherType)
        parcel.writeString(currency)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Parcelable mechanism requires in
         * order to rebuild instances.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<EntityVoucher> {
            override fun createFromParcel(parcel: Parcel): EntityVoucher {
                // Reads follow writeToParcel's order exactly: each nonzero flag means the next int
                // holds the value, and any reordering here would shift every later field.
                return EntityVoucher(
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<EntityVoucher?> {
                return arrayOfNulls(size)
            }
        }
    }

}
