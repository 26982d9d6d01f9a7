/*
 * Room access to stored merchant details: lookups by id, the first row in id order, all stored
 * ids, upsert and wiping the table. The methods without a Single return run synchronously on the
 * calling thread.
 */
package com.lantavel.merchant.dao.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.SkipQueryVerification
import com.lantavel.merchant.dao.db.DBConstants.TABLE_MERCHANT_DETAIL
import com.lantavel.merchant.dao.model.user.MerchantDetail
import io.reactivex.Single

@Dao
interface MerchantDao {
    /**
     * Returns null when no row has the given id.
     */
    @Query("SELECT * FROM $TABLE_MERCHANT_DETAIL WHERE id=:id")
    fun getMerchantDetail(id: Int): MerchantDetail?

    @get:Query("SELECT * FROM $TABLE_MERCHANT_DETAIL")
    val merchantDetail: MerchantDetail?

    @Query("SELECT * FROM $TABLE_MERCHANT_DETAIL ORDER BY id LIMIT 1")
    fun getSingleMerchantDetail(): Single<MerchantDetail>

    /**
     * Returns every stored id, so an empty list means no merchant is saved.
     */
    @Query("Select id from $TABLE_MERCHANT_DETAIL")
    fun getUserId(): List<Int>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveMerchantDetail(merchantDetail: MerchantDetail)

    @Query("DELETE FROM $TABLE_MERCHANT_DETAIL")
    fun clearRecords()

    /**
     * Room does not check this query at compile time, so a missing merchant table or column shows
     * up only when it runs.
     */
    @SkipQueryVerification
    @Query("SELECT merchant_name FROM $TABLE_MERCHANT_DETAIL INNER JOIN merchant ON merchant_detail.merchant_id = merchant.id WHERE branch_id =:branchId")
    fun getMerchantName(branchId: Int): String
}
