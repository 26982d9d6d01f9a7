/*
 * Data access contract that adds network state and string resources to read-only access to the
 * cache directory, database, preferences, device id, assets and content resolver. DataManager
 * implements it.
 */
package com.lantavel.merchant.mvvm

import android.content.ContentResolver
import android.content.res.AssetManager
import com.lantavel.merchant.dao.db.AppDatabase
import com.lantavel.merchant.dao.preferences.AppSettingPreference
import com.lantavel.merchant.dao.preferences.SharedPreferenceManager
import java.io.File

interface IDataManager : INetworkManager, IStringRes {
    val localCacheDir: File
    val appDatabase: AppDatabase
    val sharedPreferenceManager: SharedPreferenceManager
    val appSettingPreference: AppSettingPreference
    val appUniqueId: String
    val assetManager: AssetManager
    val appContentResolver: ContentResolver
}
