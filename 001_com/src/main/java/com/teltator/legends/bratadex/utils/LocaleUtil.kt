/*
 * Applies a locale chosen by the user to the app's resources. The locale is stored under
 * KEY_FD_FF_LOCALE in the default shared preferences as Gson JSON of a java.util.Locale.
 * modifyLocale covers API 24 and above by returning a new Context built from a copied
 * Configuration. modifyLocaleBelow24 covers older versions by updating the existing Resources in
 * place. Each method does nothing on the other's API range or when no locale is saved, so both can
 * be called on any version.
 */
package com.teltator.legends.bratadex.utils

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import android.preference.PreferenceManager
import com.google.gson.Gson
import java.util.Locale

object LocaleUtil {
    private const val TAG = "LocaleUtil"
    /**
     * FD&FF 语言保存的key值
     */
    const val KEY_FD_FF_LOCALE = "fd_ff_locale"

    const val KEY_FD_FF_LANGUAGE = "fd_ff_language"

    const val KEY_FD_FF_LANGUAGE_POSITION = "fd_ff_language_position"

    const val LOCALE_DEFAULT = "default"
    const val LOCALE_ES = "ES" //西班牙
    const val LOCALE_BR = "BR"
    const val LOCALE_ID = "ID"
    const val LOCALE_IN = "IN"
    const val LOCALE_AR = "AR"
    const val LOCALE_TR = "TR"
    const val LOCALE_TH = "TH"
    const val LOCALE_VN = "VN"

    @TargetApi(Build.VERSION_CODES.N)
    fun modifyLocale(context: Context): Context {
        if (Build.VERSION.SDK_INT < 24) {
            // 7.0以下 直接返回原Context
            return context
        } else {
            val shared = PreferenceManager
                    .getDefaultSharedPreferences(context)
            val localeStr = shared.getString(KEY_FD_FF_LOCALE, "")
            if (localeStr == null || localeStr.isEmpty()) {
                //保存的语言为空 返回之前的
                LogUtils.log(TAG, "The locale is null")
                return context
            } else {

                // 改变系统语言 创建一个新的ConfigurationContext
                LogUtils.log(TAG, "The locale is : $localeStr")
                val gson = Gson()
                // Gson rebuilds the Locale from its serialized fields; a malformed string throws,
                // and nothing here catches it.
                val locale = gson.fromJson(localeStr, Locale::class.java)

                val res = context.resources
                val config = res.configuration
                // Copying leaves the original Configuration untouched, so only the returned
                // context sees the new locale.
                val newConfig = Configuration(config)
                newConfig.setLocale(locale)
                // A single-entry LocaleList makes the saved locale the only entry, replacing the
                // system's preferred-language list for this context.
                newConfig.setLocales(LocaleList(locale))
                return context.createConfigurationContext(newConfig)
            }
        }
    }


    fun modifyLocaleBelow24(context: Context) {
        if (Build.VERSION.SDK_INT >= 24) {
            // 7.0及以上 不在这里处理
            return
        } else {
            val shared = PreferenceManager
                    .getDefaultSharedPreferences(context)
            val localeStr = shared.getString(KEY_FD_FF_LOCALE, "")
            if (localeStr == null || localeStr.isEmpty()) {
                //保存的语言为空 返回之前的
                LogUtils.log(TAG, "The locale is null")
                return
            } else {

                // 改变系统语言 直接更新Resources的配置
                LogUtils.log(TAG, "The locale is : $localeStr")
                val gson = Gson()
                val locale = gson.fromJson(localeStr, Locale::class.java)

                val res = context.resources
                val config = res.configuration
                val newConfig = Configuration(config)
                newConfig.setLocale(locale)
                // This changes the existing Resources object, so strings loaded through it
                // afterwards use the saved locale.
                res.updateConfiguration(newConfig,res.displayMetrics)
                return
            }
        }
    }
}
