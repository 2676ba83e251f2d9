/*
 * Handles commands named by the "method" string in a Bundle, treating two plugin-file commands
 * itself and passing the rest to the superclass. One reports the MD5 of the plugins file. The
 * other fills the temporary plugins file from a descriptor passed under "fd", renames it to the
 * plugins file and unzips that into the plugins directory. Each reply is a new Bundle, with "md5"
 * holding a string or "res" holding a success flag.
 */
package app.bratadex.task

import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.util.Log
import com.lody.virtual.client.core.V32BitHelperCallback
import com.lody.virtual.helper.utils.MD5Utils
import com.lody.virtual.helper.utils.i
import com.teltator.legends.utils.PluginUpdater
import com.teltator.legends.utils.ZipUtils
import java.io.FileInputStream

class V32BitHelperDelegate : V32BitHelperCallback.EmptyDelegate() {

    override fun invokeFromAnyWhere(param: Bundle): Bundle? {
        val cmd = param.getString("method")
        var cmdResult: Bundle? = null
        if (TextUtils.isEmpty(cmd)) {
            return null
        }
        when (cmd) {
            "copyPluginFileTo32Bit" -> {
                Log.e("plugin", "copyPluginFileTo32Bit")
                cmdResult = copyPluginFileTo32Bit(param)
            }
            "getPluginFileMd5" -> cmdResult = getPluginFileMd5(param)
            else -> Unit
        }
        // Only an unmatched command leaves this null, because both handlers always return a
        // Bundle, so only unmatched commands reach the superclass.
        if (cmdResult == null) {
            cmdResult = super.invokeFromAnyWhere(param)
        }
        return cmdResult
    }


    private fun getPluginFileMd5(param: Bundle): Bundle {
        val reply = Bundle()
        // If hashing throws, the reply still carries the md5 key, holding this initial value.
        var md5 = ""
        try {
            md5 = MD5Utils.getFileMD5String(PluginUpdater.pluginsFile)
            Log.e("plugin", "getPluginFileMd5:$md5")

        } catch (throwable: Throwable) {
            Log.e("plugin", "getPluginFileMd5", throwable)
        }

        reply.putString("md5", md5)
        return reply
    }

    private fun copyPluginFileTo32Bit(param: Bundle): Bundle {
        val reply = Bundle()

        val fd = param.getParcelable<ParcelFileDescriptor>("fd")
        var res: Boolean

        try {
            val inputstream = FileInputStream(fd.fileDescriptor)
            try {
                i.a(inputstream, PluginUpdater.pluginsTmpFile)
            } finally {
                i.a(inputstream)
            }
            // The rename and unzip run only after the copy returns without throwing, and a throw
            // from any of these steps sets res to false.
            PluginUpdater.pluginsTmpFile.renameTo(PluginUpdater.pluginsFile)
            ZipUtils.unzip(PluginUpdater.pluginsFile.absolutePath, PluginUpdater.pluginsDir.absolutePath)

            res = true
        } catch (throwable: Throwable) {
            res = false
            Log.e("plugin", "copyPluginFileTo32Bit", throwable)
        }

        reply.putBoolean("res", res)
        return reply
    }

}
