package com.teltator.legends.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import com.google.gson.Gson
import com.teltator.legends.R
import com.teltator.legends.bratadex.BaseActivity
import com.teltator.legends.bratadex.utils.LocaleUtil
import java.util.Locale

/**
 * Language choice and the Discord entry. The chosen locale is saved where LocaleUtil reads it and
 * the activity is recreated so BaseActivity applies it.
 */
class SettingActivity : BaseActivity() {

    companion object {
        /**
         * LocaleUtil's choices, each country with its main language; null is the system default.
         */
        private val LOCALES = listOf(
            LocaleUtil.LOCALE_DEFAULT to null,
            LocaleUtil.LOCALE_ES to Locale("es", "ES"),
            LocaleUtil.LOCALE_BR to Locale("pt", "BR"),
            LocaleUtil.LOCALE_ID to Locale("id", "ID"),
            LocaleUtil.LOCALE_IN to Locale("hi", "IN"),
            LocaleUtil.LOCALE_AR to Locale("es", "AR"),
            LocaleUtil.LOCALE_TR to Locale("tr", "TR"),
            LocaleUtil.LOCALE_TH to Locale("th", "TH"),
            LocaleUtil.LOCALE_VN to Locale("vi", "VN")
        )

        fun startSettingActivity(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val listView = findViewById<ListView>(R.id.lv_locale)
        listView.choiceMode = ListView.CHOICE_MODE_SINGLE
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice,
            LOCALES.map { it.second?.getDisplayName(it.second) ?: "Default" })
        listView.setItemChecked(prefs.getInt(LocaleUtil.KEY_FD_FF_LANGUAGE_POSITION, 0), true)
        listView.setOnItemClickListener { _, _, position, _ ->
            val (code, locale) = LOCALES[position]
            if (locale == null) {
                prefs.edit().remove(LocaleUtil.KEY_FD_FF_LOCALE).remove(LocaleUtil.KEY_FD_FF_LANGUAGE)
                    .remove(LocaleUtil.KEY_FD_FF_LANGUAGE_POSITION).apply()
            } else {
                prefs.edit().putString(LocaleUtil.KEY_FD_FF_LOCALE, Gson().toJson(locale))
                    .putString(LocaleUtil.KEY_FD_FF_LANGUAGE, code)
                    .putInt(LocaleUtil.KEY_FD_FF_LANGUAGE_POSITION, position).apply()
            }
            recreate()
        }
        findViewById<View>(R.id.tv_discord_entry).setOnClickListener {
            DiscordActivity.startDiscordActivity(this)
        }
    }
}
