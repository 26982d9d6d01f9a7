/*
 * Application class that turns on Crashlytics crash collection and forces the dark theme when the
 * process starts. It also hands out a single Room database that is built lazily by getAppDatabase
 * under the name in DB_NAME.
 */
package com.lantavel.merchant.application

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication
import androidx.room.Room

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lantavel.merchant.dao.db.AppDatabase

open class MyApplication : MultiDexApplication()
{

    private var mAppDatabase: AppDatabase? = null

    override fun onCreate()
    {
        super.onCreate()

        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.setCrashlyticsCollectionEnabled(true)

        // Night mode is fixed to dark whatever the system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
    }

    fun getAppDatabase(): AppDatabase
    {
        // The database is built on the first call and cached in mAppDatabase, so later calls
        // return that same instance.
        if (mAppDatabase == null)
        {
            mAppDatabase = Room.databaseBuilder(
                applicationContext,
                AppDatabase::class.java, DB_NAME
            ).build()
        }
        return mAppDatabase!!
    }

    companion object
    {
        private val TAG = "MyApplication"

        const val DB_VERSION = 1
        const val DB_NAME = "LoyaltyMerchantDB.db"
    }

}
