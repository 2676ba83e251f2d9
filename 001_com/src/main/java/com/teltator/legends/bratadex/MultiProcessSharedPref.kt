/*
 * Adapts one MMKV store, opened under a fixed ID in multi-process mode, to both the
 * SharedPreferences and SharedPreferences.Editor interfaces, so code written against those
 * interfaces can use it. Callers obtain the process-wide singleton through getInstance, then must
 * call init before any read or write, because every method forwards straight to the lateinit
 * preferences field.
 */
package com.teltator.legends.bratadex

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.teltator.legends.bratadex.utils.LogUtils
import com.tencent.mmkv.MMKV

class MultiProcessSharedPref : SharedPreferences,SharedPreferences.Editor {

    /**
     * Set only by init; touching it before a successful init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var preferences: MMKV

    companion object {

        private const val DEFAULT_ID = "legends_mmkv_id"

        val TAG = MultiProcessSharedPref::class.java.simpleName

        @Suppress("ObjectPropertyName")
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var INSTANCE: MultiProcessSharedPref? = null

        /**
         * Double-checked locking: the unlocked read of the volatile INSTANCE avoids locking once
         * created, and the second check inside synchronized stops two threads from each creating
         * an instance.
         */
        fun getInstance(): MultiProcessSharedPref {
            return INSTANCE ?: synchronized(MultiProcessSharedPref::class.java) {
                INSTANCE ?: MultiProcessSharedPref().apply {
                    INSTANCE = this
                }
            }
        }
    }

    /**
     * Initializes the MMKV library for the context and opens the shared store; any Throwable is
     * logged and swallowed, leaving preferences unset.
     */
    fun init(context: Context){
        try {
            MMKV.initialize(context)
            preferences = MMKV.mmkvWithID(DEFAULT_ID, MMKV.MULTI_PROCESS_MODE)
        }catch (t:Throwable){
            LogUtils.error(TAG, "", t)
        }
    }

    override fun getLong(key: String?, defValue: Long) = preferences.getLong(key, defValue)

    override fun getStringSet(key: String?, defValues: MutableSet<String>?): MutableSet<String>? {
        return   preferences.getStringSet(key, defValues)
    }

    override fun contains(key: String?) = preferences.contains(key)

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener)
    }

    override fun getBoolean(key: String?, defValue: Boolean) = preferences.getBoolean(key,defValue)

    override fun getAll(): MutableMap<String, *> = preferences.all

    override fun getInt(key: String?, defValue: Int)= preferences.getInt(key,defValue)

    override fun getFloat(key: String?, defValue: Float)= preferences.getFloat(key,defValue)

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        preferences.registerOnSharedPreferenceChangeListener(listener)
    }

    /**
     * Unlike the other getters, any Throwable here is caught and yields an empty string instead of
     * defValue.
     */
    override fun getString(key: String?, defValue: String?): String? {
        return try {
            preferences.getString(key, defValue)
        }catch (t:Throwable){
            ""
        }
    }

    /**
     * Returns MMKV's own Editor result, so a chain like getInstance().putString(k, v).putInt(k2,
     * 1) continues on the MMKV object, not this wrapper.
     */
    override fun putString(key: String?, value: String?): SharedPreferences.Editor {
        return preferences.putString(key, value)
    }

    override fun edit(): SharedPreferences.Editor = preferences.edit()

    override fun clear(): SharedPreferences.Editor {
        return preferences.clear()
    }

    override fun putLong(key: String?, value: Long): SharedPreferences.Editor {
        return preferences.putLong(key,value)
    }

    override fun putInt(key: String?, value: Int): SharedPreferences.Editor {
        return preferences.putInt(key,value)
    }

    override fun remove(key: String?): SharedPreferences.Editor {
        return preferences.remove(key)
    }

    override fun putBoolean(key: String?, value: Boolean): SharedPreferences.Editor {
        return preferences.putBoolean(key,value)
    }

    override fun putStringSet(key: String?, values: MutableSet<String>?): SharedPreferences.Editor {
        return preferences.putStringSet(key,values)
    }

    override fun commit(): Boolean {
        return preferences.commit()
    }

    override fun putFloat(key: String?, value: Float): SharedPreferences.Editor = preferences.putFloat(key, value)

    override fun  apply() {
        preferences.apply()
    }

}
