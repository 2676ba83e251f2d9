package com.teltator.legends.utils

import android.content.Context

object LocalPicUtils {

    /**
     * The android.resource URI string of the drawable named name, for image loaders.
     */
    fun getLocalPic(context: Context, name: String?): String {
        val id = context.resources.getIdentifier(name, "drawable", context.packageName)
        return "android.resource://${context.packageName}/$id"
    }
}
