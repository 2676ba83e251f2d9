/*
 * Reads install data about another package through the PackageManager of the app context held by
 * BasicConfig. getBit first resolves the package's APK path, then combines AppBitUtils and
 * CpuTypeUtils to rate it as not installed, 32-bit or 64-bit. getGameVersion returns the package's
 * versionCode.
 */
package com.teltator.legends.utils

import android.content.pm.PackageManager
import android.text.TextUtils
import app.bratadex.task.BasicConfig

object AppInfoUtils {

    const val NOT_INSTALL = 0

    const val BIT_32 = 1

    const val BIT_64 = 2

    /**
     * Is a 64 bit game or a 32 bit game
     *
     */
    fun getBit(packageName: String): Int {
        val apkPath = getApkPath(packageName)
        // An empty path means the package lookup failed, so NOT_INSTALL (0) is returned before any
        // bitness check.
        if (TextUtils.isEmpty(apkPath)) return NOT_INSTALL
        // BIT_64 needs both a 64-bit run mode for this APK and a 64-bit CPU; any other case, such
        // as a 64-bit APK on a 32-bit CPU, yields BIT_32.
        return if (AppBitUtils.isRunOn64Bit(packageName, apkPath) && CpuTypeUtils.is64BitCpu()) {
            BIT_64
        } else {
            BIT_32
        }
    }

    private fun getApkPath(packageName: String): String {
        return try {
            val context = BasicConfig.getInstance().appContext
            val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            // publicSourceDir is preferred, and sourceDir is used when it is null or empty; an
            // unknown package is caught and mapped to an empty string.
            packageInfo.applicationInfo.publicSourceDir.takeUnless { it.isNullOrEmpty() }
                    ?: packageInfo.applicationInfo.sourceDir
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    fun getGameVersion(packageName: String): Int {
        // Any failure, not only a missing package, gives 0, so callers see the same value for an
        // absent package and a lookup error.
        return runCatching {
            val context = BasicConfig.getInstance().appContext
            context.packageManager
                    .getPackageInfo(packageName, 0)
                    .versionCode
        }.getOrDefault(0)
    }
}
