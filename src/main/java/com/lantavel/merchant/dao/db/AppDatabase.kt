/*
 * Room database with the merchant detail and app config tables, converting column types through
 * RoomTypeConverter.
 */
package com.lantavel.merchant.dao.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.lantavel.merchant.BuildConfig
import com.lantavel.merchant.dao.model.settings.AppConfig
import com.lantavel.merchant.dao.model.user.MerchantDetail

/**
 * The schema version is read from BuildConfig, and exportSchema=false stops Room from writing a
 * schema file.
 */
@Database(entities = [(MerchantDetail::class), (AppConfig::class)], version = BuildConfig.DB_VERSION, exportSchema = false)
@TypeConverters(RoomTypeConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun merchantDao(): MerchantDao
    abstract fun appDao(): AppDao
}
