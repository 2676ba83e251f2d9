package com.teltator.legends.ui

import android.app.ProgressDialog
import android.util.Log
import android.widget.Toast
import app.bratadex.task.DownloadListener
import com.liulishuo.okdownload.core.cause.EndCause
import com.teltator.legends.utils.PluginUpdater
import com.teltator.legends.utils.ZipUtils
import java.io.File
import java.io.IOException

/**
 * Shows the plugin download in progressDialog. A completed download whose md5 matches replaces
 * plugins.dat, is unpacked and its version saved; anything else leaves plugins.dat and the saved
 * version as they were and says the upgrade failed.
 */
class PluginDownloadListener(
    private val progressDialog: ProgressDialog,
    private val file: File,
    private val md5: String?,
    private val version: String?
) : DownloadListener {

    override fun onStart() {}

    override fun onProgress(fraction: Float, total: Int) {
        progressDialog.progress = (fraction * 100).toInt()
        progressDialog.setMessage("Downloading：${fraction * 100}%")
    }

    override fun onEnd(cause: EndCause, realCause: Exception?) {
        progressDialog.dismiss()
        if (cause == EndCause.COMPLETED && PluginUpdater.isMd5Equals(file, md5 ?: "") && install()) {
            return
        }
        Log.e("plugin", "plugin download failed: $cause", realCause)
        Toast.makeText(progressDialog.context, "Plugin Upgrade Failed!", Toast.LENGTH_LONG).show()
    }

    private fun install(): Boolean {
        if (!file.renameTo(PluginUpdater.pluginsFile)) return false
        return try {
            ZipUtils.unzip(PluginUpdater.pluginsFile.absolutePath, PluginUpdater.pluginsDir.absolutePath)
            PluginUpdater.savePluginVersion(version)
            true
        } catch (e: IOException) {
            Log.e("plugin", "unzip plugin failed", e)
            false
        }
    }
}
