package com.teltator.legends.utils

import android.util.DisplayMetrics
import app.bratadex.task.BasicConfig

object ScreenUtils {

    private val displayMetrics: DisplayMetrics
        get() = BasicConfig.getInstance().appContext.resources.displayMetrics

    /** Rounds half up: 8 dp at density 1.5 is 12 px. */
    fun dp2px(dp: Float): Int = (dp * displayMetrics.density + 0.5f).toInt()

    fun getWindowWidth(): Int = displayMetrics.widthPixels

    fun getWindowHeight(): Int = displayMetrics.heightPixels
}
