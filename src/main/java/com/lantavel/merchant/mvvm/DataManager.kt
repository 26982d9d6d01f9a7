/*
 * Implements IDataManager on top of a Context, built through the SingletonHolder companion. It
 * exposes the cache directory, database, preferences, device id, assets, content resolver, network
 * state and string resources. Every property is a getter, so it is evaluated again on each read
 * rather than stored.
 */
package com.lantavel.merchant.mvvm

import android.content.ContentResolver
import android.content.Context
import android.content.res.AssetManager
import com.lantavel.merchant.application.MyApplication
import com.lantavel.merchant.dao.db.AppDatabase
import com.lantavel.merchant.dao.preferences.AppSettingPreference
import com.lantavel.merchant.dao.preferences.SharedPreferenceManager
import com.lantavel.merchant.helper.SingletonHolder
import com.lantavel.merchant.utils.DeviceUtil
import com.lantavel.merchant.utils.NetworkUtil
import java.io.File

class DataManager private constructor(private val context: Context) : IDataManager {
    override val localCacheDir: File
        get() = context.applicationContext.cacheDir

    /**
     * The application context must be a MyApplication, or this cast throws ClassCastException.
     */
    override val appDatabase: AppDatabase
        get() = (context.applicationContext as MyApplication).getAppDatabase()

    /**
     * A new SharedPreferenceManager is built from the stored context on every read.
     */
    override val sharedPreferenceManager: SharedPreferenceManager
        get() = SharedPreferenceManager(context)

    override val appSettingPreference: AppSettingPreference
        get() = AppSettingPreference.getInstance(context.applicationContext)

    /**
     * A null device id becomes an empty string, so callers never receive null.
     */
    override val appUniqueId: String
        get() = DeviceUtil.getDeviceId(context) ?: ""

    override val assetManager: AssetManager
        get() = context.assets

    override val appContentResolver: ContentResolver
        get() = context.contentResolver

    companion object : SingletonHolder<DataManager, Context>(::DataManager)

    override fun isNetworkConnected(): Boolean {
        return  NetworkUtil.isInternetConnected(context)
    }

    override fun getStringRes(resId: Int): String {
        return context.getString(resId)
    }

    /**
     * Spreads formatArgs into Context.getString, which fills the resource's format placeholders in
     * order.
     */
    override fun getStringRes(resId: Int, vararg formatArgs: Any?): String {
        return context.getString(resId, *formatArgs)
    }
}
