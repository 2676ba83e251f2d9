/*
 * Holds channel name constants and reads the app's channel ID from manifest metadata, rewriting
 * marker substrings in getAfChannel.
 */
package com.teltator.legends.bratadex

import app.bratadex.task.BasicConfig
import com.teltator.legends.bratadex.utils.AppMetaDataUtil

object AppChannel {
    const val Official = "official"

    //OPPO国际版
    const val OppoInt = "oppo_int"

    //小米应用商店国际版
    const val XiaoMiInt = "xiaomiglobal_int"

    //Vivo
    const val VivoInt = "vivoglobal_int"

    private fun getChannel(): String {
        return AppMetaDataUtil.getChannelID(BasicConfig.getInstance().appContext)
    }

    /**
     * Each marker is replaced everywhere it occurs, so "ab11111cd22222e" becomes "ab_cd-e"; an ID
     * without markers is returned unchanged.
     */
    fun getAfChannel(): String {
        var afChannel = getChannel()
        if (afChannel.contains("11111")) {
            afChannel = afChannel.replace("11111", "_")
        }
        if (afChannel.contains("22222")) {
            afChannel = afChannel.replace("22222", "-")
        }
        return afChannel
    }
}
