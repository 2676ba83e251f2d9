/*
 * Keeps a native plugin library unpacked in a "pluginFile" folder under the app's files directory,
 * and tracks which plugin version is installed there. initLocalPlugin copies the bundled
 * "plugins.dat" asset into that folder and unzips it there. It does this only when no version is
 * stored yet or the bundled version is newer. isNeedUpdate decides whether an offered version and
 * MD5 should replace the local archive. Both methods use the version saved in
 * MultiProcessSharedPref under "plugin_version", and compare versions with compareVersion.
 */
package com.teltator.legends.utils

import android.text.TextUtils
import android.util.Log
import app.bratadex.task.BasicConfig
import com.lody.virtual.helper.utils.k
import com.teltator.legends.bratadex.MultiProcessSharedPref
import java.io.File
import java.io.IOException
import java.io.InputStream

object PluginUpdater {

    /**
     * Version of the plugin archive bundled in assets; it is recorded as the installed version
     * after a successful unpack.
     */
    private const val PLUGIN_VERSION = "1.0.11"

    /**
     * mkdir creates only the last folder, so this relies on filesDir already existing; the other
     * two getters repeat the same step.
     */
    val pluginsDir: File
        get() {
            val appContext = BasicConfig.getInstance().appContext
            val tmpDir = File(appContext.filesDir, "pluginFile")
            if (!tmpDir.exists()) {
                tmpDir.mkdir()
            }
            return tmpDir
        }

    val pluginsFile: File
        get() {
            val appContext = BasicConfig.getInstance().appContext
            val tmpDir = File(appContext.filesDir, "pluginFile")
            if (!tmpDir.exists()) {
                tmpDir.mkdir()
            }
            return File(tmpDir, "plugins.dat")
        }

    val pluginsTmpFile: File
        get() {
            val appContext = BasicConfig.getInstance().appContext
            val tmpDir = File(appContext.filesDir, "pluginFile")
            if (!tmpDir.exists()) {
                tmpDir.mkdir()
            }
            return File(tmpDir, "plugins.tmp")
        }

    /**
     * Returns a path inside pluginsDir and does not check that the library was actually unzipped
     * there.
     */
    fun getPluginFilePath(isBit64: Boolean) : String {
        return if(isBit64){
            pluginsDir.toString() + "/libsuperlegends.so"
        }else{
            pluginsDir.toString() + "/libsuperlegends_32.so"
        }
    }

    fun initLocalPlugin() {
        val localVersion = MultiProcessSharedPref.getInstance().getString("plugin_version", "")
        Log.e("plugin", "localVersion:$localVersion")
        // Unpacking is skipped when a version is stored and the bundled version is not newer; for
        // example, bundled "1.0.11" against stored "1.0.9" is newer, so unpacking goes ahead.
        if (!TextUtils.isEmpty(localVersion) && compareVersion(PLUGIN_VERSION, localVersion) <= 0){
            return
        }
        Log.e("plugin", "unzip localPlugin")
        val appContext = BasicConfig.getInstance().appContext
        val assets = appContext.assets
        var inputStream : InputStream? = null
        try {
            inputStream = assets.open("plugins.dat")
            // The asset is first saved as plugins.dat on disk, and that copy is what isNeedUpdate
            // later checks by MD5.
            ApkInstaller.saveStream(inputStream!!, pluginsFile)
            ZipUtils.unzip(pluginsFile.absolutePath, pluginsDir.absolutePath)
            // Reached only if the copy and unzip threw nothing, so a failed unpack leaves the old
            // version record and is retried on the next call.
            savePluginVersion(PLUGIN_VERSION)
        }catch (e : Exception){
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    fun savePluginVersion(version : String?) {
        MultiProcessSharedPref.getInstance().putString("plugin_version", version)
    }

    /**
     * Empty inputs give false; no stored version gives true; a higher offered version gives true;
     * a lower one gives false.
     */
    fun isNeedUpdate(version : String?, md5 : String?): Boolean {
        if(TextUtils.isEmpty(version) || TextUtils.isEmpty(md5)){
            return false
        }
        val localVersion = MultiProcessSharedPref.getInstance().getString("plugin_version", "")
        if(TextUtils.isEmpty(localVersion)){
            return true
        }
        val compareValue = compareVersion(version!!, localVersion)
        if(compareValue > 0){
            return true
        }else if(compareValue == 0){
            // On equal versions, an update is needed only when the saved archive is missing or its
            // hash differs from md5.
            val pluginsFile = pluginsFile
            return !isMd5Equals(pluginsFile, md5!!)
        }else{
            return false
        }
    }

    fun isMd5Equals(file: File, md5: String) : Boolean{
        if(!file.exists()){
            return false
        }
        try {
            // The value from k.a is compared with md5 ignoring case; any Throwable counts as a
            // mismatch.
            val localMd5 = k.a(file)
            return localMd5.equals(md5, true)
        }catch (ex : Throwable){
            return false
        }
    }

    /**
     * @return 如果version1小于version2，返回负数，如果version1大于version2，返回正数，如果等于，返回0
     */
    private fun compareVersion(version1: String, version2: String?): Int {
        var comparisonResult = 0
        // Segments are compared as strings; a longer segment ranks higher before any character
        // compare, so "11" beats "9".
        val currentVersionArray = version1.split("\\.".toRegex()).toTypedArray()
        val remoteVersionArray = version2!!.split("\\.".toRegex()).toTypedArray()
        val currentVersionLength = currentVersionArray.size
        val remoteVersionLength = remoteVersionArray.size
        val versionMinLength = Math.min(currentVersionLength, remoteVersionLength)
        var i = 0
        while (i < versionMinLength) {
            val currentVersionNumberLength = currentVersionArray[i].length
            val remoteVersionNumberLength = remoteVersionArray[i].length
            val lengthDifference = currentVersionNumberLength - remoteVersionNumberLength
            if (lengthDifference != 0) { //如果长度不相等,直接返回len1-len2
                comparisonResult = lengthDifference
                break
            }
            // Equal-length segments compare lexically, and the result is the character difference,
            // not just -1 or 1.
            comparisonResult = currentVersionArray[i].compareTo(remoteVersionArray[i])
            if (comparisonResult != 0) { //如果值不相等，返回他们的差值
                break
            }
            i++
        }
        if (comparisonResult == 0) { //如果前面比较都相等,则比较分段数量，分段多的版本高
            // When every shared segment matches, the version with more segments wins, so "1.0.1"
            // is greater than "1.0".
            comparisonResult = currentVersionArray.size - remoteVersionArray.size
        }
        return comparisonResult
    }

}
