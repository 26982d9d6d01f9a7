package com.lantavel.merchant.dao.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.lantavel.merchant.dao.model.user.MerchantDetail

/**
 * Stores the non-primitive columns as JSON text. A null value is stored as NULL.
 */
class RoomTypeConverter {

    private val gson = Gson()

    @TypeConverter
    fun fromEntityDetail(entity: MerchantDetail.EntityDetail?): String? {
        return entity?.let { gson.toJson(it) }
    }

    @TypeConverter
    fun toEntityDetail(json: String?): MerchantDetail.EntityDetail? {
        return json?.let { gson.fromJson(it, MerchantDetail.EntityDetail::class.java) }
    }
}
