/*
 * Room access to the app configuration table, returning reads as RxJava Singles and saving rows by
 * upsert.
 */
package com.lantavel.merchant.dao.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lantavel.merchant.dao.db.DBConstants.TABLE_APP_CONFIG
import com.lantavel.merchant.dao.model.settings.AppConfig
import io.reactivex.Single

@Dao
interface AppDao {

    @Query("SELECT * FROM $TABLE_APP_CONFIG WHERE id=:id")
    fun getAppConfigDetail(id: Int): Single<AppConfig>

    @get:Query("SELECT * FROM $TABLE_APP_CONFIG")
    val appConfigDetail: Single<AppConfig>

    /**
     * REPLACE makes saving a config whose id already exists overwrite that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveAppConfig(appConfig: AppConfig)
}
