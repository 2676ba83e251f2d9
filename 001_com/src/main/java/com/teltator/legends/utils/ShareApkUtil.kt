package com.teltator.legends.utils

import android.app.Activity
import android.content.Intent
import android.support.v4.content.FileProvider
import com.teltator.legends.R
import java.io.File

object ShareApkUtil {

    /**
     * Sends a copy of this app's APK (in the cache folder) to the app pkg. Nothing starts if that
     * app can't take it.
     */
    fun shareApk(activity: Activity?, pkg: String) {
        if (activity == null) return
        val apk = File(activity.cacheDir, "${activity.getString(R.string.app_name)}.apk")
        File(activity.applicationInfo.sourceDir).copyTo(apk, true)
        val intent = Intent(Intent.ACTION_SEND)
            .setType("application/vnd.android.package-archive")
            .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, ApkInstaller.FILE_PROVIDER_AUTHORITY, apk))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .setPackage(pkg)
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        }
    }
}
