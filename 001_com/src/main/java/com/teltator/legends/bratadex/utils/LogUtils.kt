package com.teltator.legends.bratadex.utils

import android.util.Log

/**
 * Thin wrapper over android.util.Log. debug and info take a String.format pattern when args are
 * given.
 */
object LogUtils {

    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, msg: String, tr: Throwable? = null) {
        Log.e(tag, msg, tr)
    }

    @JvmStatic
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun debug(tag: String, format: String, vararg args: Any?) {
        Log.d(tag, format(format, args))
    }

    @JvmStatic
    fun info(tag: String, format: String, vararg args: Any?) {
        Log.i(tag, format(format, args))
    }

    @JvmStatic
    fun warn(tag: String, msg: String, tr: Throwable?) {
        Log.w(tag, msg, tr)
    }

    @JvmStatic
    @JvmOverloads
    fun error(tag: String, msg: String, tr: Throwable? = null) {
        Log.e(tag, msg, tr)
    }

    @JvmStatic
    fun exception(tag: String, msg: String, tr: Throwable?) {
        Log.e(tag, msg, tr)
    }

    private fun format(format: String, args: Array<out Any?>): String =
        if (args.isEmpty()) format else String.format(format, *args)
}
