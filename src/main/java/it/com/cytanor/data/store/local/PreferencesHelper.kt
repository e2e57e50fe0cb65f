/*
 * Wraps one private SharedPreferences file with typed getters and setters. A read falls back to 0,
 * null or false when the key is absent, so callers cannot tell a stored default from a missing
 * key.
 */
package it.com.cytanor.data.store.local

import android.content.Context
import android.content.SharedPreferences

class PreferencesHelper(context: Context) {
    private val PREF_FILE_NAME = "it.com.cytanor.pref_file"
    private val sharedPref: SharedPreferences
            = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
    fun getLong(key: String): Long = sharedPref.getLong(key, 0)
    /**
     * apply updates the in-memory values at once and writes them to disk in the background.
     */
    fun putLong(key: String, value: Long) = sharedPref.edit().putLong(key, value).apply()
    fun getString(key: String): String? = sharedPref.getString(key, null)
    fun putString(key: String, value: String) = sharedPref.edit().putString(key, value).apply()
    fun getBoolean(key: String): Boolean = sharedPref.getBoolean(key, false)
    fun putBoolean(key: String, value: Boolean) = sharedPref.edit().putBoolean(key, value).apply()
    fun remove(key: String) = sharedPref.edit().remove(key).apply()
}
