/*
 * Wraps one named, private SharedPreferences file behind typed put and get calls, so subclasses
 * only pick the file name and their key constants. Each put opens a fresh editor and applies it at
 * once, so separate puts are separate writes rather than one batch. getEditor is for callers that
 * need several keys written together. Getters without a default fall back to 0, null, false or 0f.
 */
package com.lantavel.merchant.dao.preferences

import android.content.Context
import android.content.SharedPreferences

abstract class BasePreferenceDataHelper(context: Context, prefName: String) : IPreferenceDataHelper {

    /**
     * The file name sets the key space: helpers built with the same name share data, and helpers
     * with different names never see each other's keys.
     */
    private val preferences: SharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)


    override fun putInt(key: String, value: Int) {
        val editor = preferences.edit()
        editor.putInt(key, value)
        // apply updates the in-memory values at once, so a following get sees the new value, while
        // the disk write happens in the background.
        editor.apply()
    }

    override fun putString(key: String, value: String?) {
        val editor = preferences.edit()
        editor.putString(key, value)
        editor.apply()
    }

    override fun putBoolean(key: String, value: Boolean) {
        val editor = preferences.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    override fun putLong(key: String, value: Long) {
        val editor = preferences.edit()
        editor.putLong(key, value)
        editor.apply()
    }

    override fun putFloat(key: String, value: Float) {
        val editor = preferences.edit()
        editor.putFloat(key, value)
        editor.apply()
    }

    override fun putStringSet(key: String, stringSet: Set<String>) {
        val editor = preferences.edit()
        editor.putStringSet(key, stringSet)
        editor.apply()
    }

    override fun getInt(key: String): Int = preferences.getInt(key, 0)

    override fun getInt(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)

    override fun getString(key: String): String? = preferences.getString(key, null)

    override fun getString(key: String, defValue: String?): String? = preferences.getString(key, defValue)

    override fun getBoolean(key: String): Boolean = preferences.getBoolean(key, false)

    override fun getBoolean(key: String, defValue: Boolean): Boolean = preferences.getBoolean(key, defValue)

    override fun getLong(key: String): Long = preferences.getLong(key, 0)

    override fun getLong(key: String, defValue: Long): Long = preferences.getLong(key, defValue)

    override fun getFloat(key: String): Float = preferences.getFloat(key, 0f)

    override fun getFloat(key: String, defValue: Float): Float = preferences.getFloat(key, defValue)

    override fun getStringSet(key: String, defValues: Set<String>): Set<String> {
        // The elvis fallback keeps the result non-null for Kotlin callers even if the platform
        // call yields null.
        return preferences.getStringSet(key, defValues) ?: HashSet()
    }

    override fun getEditor(): SharedPreferences.Editor {
        // Nothing is saved until the caller calls apply or commit on the returned editor.
        return preferences.edit()
    }

    override fun removeAll() {
        val editor = preferences.edit()
        // Clears only the keys in this helper's own file, and leaves files opened under any other
        // name untouched.
        editor.clear()
        editor.apply()
    }
}
