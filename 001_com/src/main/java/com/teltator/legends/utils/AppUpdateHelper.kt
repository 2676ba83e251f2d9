/*
 * Process-wide singleton that downloads and installs a newer build of this app. Callers set
 * updateInfo first. isNeedUpdate compares its target version with BasicConfig's versionCode.
 * downloadAndInstall picks a random mirror URL and downloads to Download/iMLS.apk on external
 * storage behind a progress dialog, then checks the MD5. On a match, installApk hands the file to
 * ApkInstaller; on a mismatch or a failed download, a toast is shown and the URL is opened in a
 * browser.
 */
package com.teltator.legends.utils

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.v4.app.ActivityCompat
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import app.bratadex.task.BasicConfig
import app.bratadex.task.DownloadListener
import app.bratadex.task.Downloader
import com.liulishuo.okdownload.core.cause.EndCause
import com.lody.virtual.client.core.VCore
import com.teltator.legends.R
import com.teltator.legends.ui.UpdateInfo
import java.io.File
import java.util.Random

class AppUpdateHelper {

    companion object {
        private val TAG = AppUpdateHelper::class.java.simpleName
        /**
         * Request code passed to requestPermissions when install permission is asked for.
         */
        val REQUEST_INSTALL_PACKAGES = 9002

        private val instance = AppUpdateHelper()

        fun getInstance(): AppUpdateHelper = instance
    }

    var updateInfo: UpdateInfo? = null
    var activity: Activity? = null

    var apkFile: File? = null

    fun isNeedUpdate(): Boolean {
        val code = updateInfo?.targetVersionCode ?: return false
        // versionCode is forced non-null; e.g. target 12 against current 11 returns true, while
        // equal versions return false.
        return code > BasicConfig.getInstance().versionCode!!
    }

    fun getApkUrl(): String? {
        val apkUrlsTmp = updateInfo?.apkUrls ?: return null
        // Picks one mirror at random; e.g. with three URLs the index is 0, 1 or 2.
        val apkUrl = apkUrlsTmp[Random().nextInt(apkUrlsTmp.size)]
        Log.d(TAG, "getApkUrl apkUrlsTmp size:${apkUrlsTmp.size}, apkUrl:$apkUrl")
        return apkUrl
    }

    fun downloadAndInstall(activity: Activity) {
        val apkUrl: String? = getApkUrl()
        // A null or empty URL stops here, before any dialog or file work.
        if (TextUtils.isEmpty(apkUrl)) return

        val external = Environment.getExternalStorageDirectory()
        val downloadsPath = external.path

        val apkDir = File(downloadsPath, "Download")
        if (!apkDir.exists()) {
            apkDir.mkdir()
        }
        val apkFile: File = File(apkDir, "iMLS.apk")
        // A file left from an earlier download is removed so the new download writes to the same
        // path from scratch.
        if (apkFile.exists()) {
            apkFile.delete()
        }

        Log.d(TAG, "downloadAndInstall apkFile:${apkFile.path}")
        // Saved for installApk and openBrowser, which run later from the download callback.
        this.activity = activity
        this.apkFile = apkFile

        val progressDialog = ProgressDialog(activity, R.style.MyAlertDialogStyle)
        progressDialog.run {
            setTitle("iMLS Upgrade")
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            // The dialog cannot be dismissed by the user; only onEnd closes it, on success or
            // failure.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
        }

        Downloader.download(false, apkUrl!!, apkFile.parentFile, apkFile.name, 5, object : DownloadListener {
            override fun onEnd(cause: EndCause, realCause: Exception?) {
                if (cause == EndCause.COMPLETED) {
                    progressDialog.dismiss()
                    // Only a completed download whose MD5 matches updateInfo.apkMd5 is installed;
                    // a missing apkMd5 throws NullPointerException here.
                    if (PluginUpdater.isMd5Equals(apkFile, updateInfo?.apkMd5
                                    ?: throw NullPointerException())) {
                        installApk()
                    } else {
                        Toast.makeText(VCore.get().q(), "Download compare Md5 Failed!!!", Toast.LENGTH_LONG).show()

                        openBrowser(apkUrl)
                    }
                } else {
                    progressDialog.dismiss()
                    Toast.makeText(VCore.get().q(), "Download Failed!!!", Toast.LENGTH_LONG).show()

                    openBrowser(apkUrl)
                }
            }

            override fun onStart() {}

            override fun onProgress(progress: Float, total: Int) {
                // progress is a fraction; e.g. 0.375 sets the bar to 37 (toInt truncates) and
                // shows 37.5% in the message.
                progressDialog.progress = (progress * 100).toInt()
                progressDialog.setMessage("Downloading：${progress * 100}%")
            }
        })
    }

    fun installApk() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later, the install permission is requested if missing, but
            // installation proceeds at once without waiting for the result.
            if (!activity!!.packageManager.canRequestPackageInstalls()) {
                val permissions = Array(1) { Manifest.permission.REQUEST_INSTALL_PACKAGES }
                ActivityCompat.requestPermissions(activity!!, permissions, REQUEST_INSTALL_PACKAGES)
            }
        }

        apkFile?.let {
            ApkInstaller.install(it)
        }
    }

    private fun openBrowser(apkUrl: String?) {
        apkUrl?.let {
            Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)).run {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity?.let { act ->
                    if (resolveActivity(act.applicationContext!!.packageManager) != null) {
                        act.startActivity(this)
                    }
                }
            }
        }
    }
}
