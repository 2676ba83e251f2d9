/*
 * Reads build and channel information for the running app, returning a fixed fallback instead of
 * throwing. The build number comes from the application meta-data in the manifest, and the channel
 * ID comes from PackerNg. Each method returns its default, 0 or "official", when the context is
 * null or the lookup throws.
 */
package com.teltator.legends.bratadex.utils

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.mcxiaoke.packer.helper.PackerNg
import kotlin.jvm.JvmStatic

object AppMetaDataUtil {


    @JvmStatic
    fun getSvnBuildVersion(context: Context?): Int {
        return try {
            if (context == null) {
                return 0
            }
            val pm = context.packageManager
            val packageName = context.packageName
            val info = pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA)
            // Bundle.getInt returns 0 for a missing key; a null metaData bundle throws instead,
            // and that is caught below.
            info.metaData.getInt("SvnBuildVersion")
        } catch (e: Exception) {
            Log.e("", e.toString())
            0
        }

    }

    /**
     * 获取APP出包的渠道ID，取不到时返回official
     */
    @JvmStatic
    fun getChannelID(context: Context?): String {
        if (context == null) {
            return "official"
        }
        return try {
            // No channel, or any lookup failure (PackerNg then gives ""), falls back to "official".
            PackerNg.getChannel(context).takeUnless { it.isNullOrEmpty() } ?: "official"
        } catch (e: Exception) {
            Log.e("", e.toString())
            "official"
        }

    }
}
