/*
 * Checks the plugin updater. At start the bundled plugins.dat asset is unpacked and recorded as
 * version 1.0.11. A newer zip named in app_config is then downloaded, checked and unpacked, and a
 * failure leaves the old plugin in place. The replacement zip `new` holds both .so entries with
 * the text v12, so a successful unpack shows in the file contents. versionAndMd5Rules pins down
 * how isNeedUpdate compares versions and MD5s. It also checks when initLocalPlugin unpacks the
 * bundled copy, depending on the stored plugin_version.
 */
package com.teltator.legends

import android.app.ProgressDialog
import com.teltator.legends.bratadex.MultiProcessSharedPref
import com.teltator.legends.ui.ConfigEntity
import com.teltator.legends.ui.PluginInfo
import com.teltator.legends.utils.PluginUpdater
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class PluginTest {
    private val pref get() = MultiProcessSharedPref.getInstance()
    private val version get() = pref.getString("plugin_version", "")
    private val new = ByteArrayOutputStream().also { b -> ZipOutputStream(b).use { z ->
        for (n in listOf("libsuperlegends.so", "libsuperlegends_32.so")) { z.putNextEntry(ZipEntry(n)); z.write("v12".toByteArray()) } } }.toByteArray()

    private fun so() = File(PluginUpdater.pluginsDir, "libsuperlegends.so")

    private fun download(url: String, md5: String) {
        ShadowStatFs.registerStats(PluginUpdater.pluginsDir, 100, 100, 100)
        // The config offers version 1.0.12. The progress dialog shows that the download has begun.
        startMain(ConfigEntity(plugin = PluginInfo(md5, "1.0.12", listOf(url))))
        assertTrue(ShadowDialog.getLatestDialog() is ProgressDialog)
    }

    @Test
    fun bundledPluginUnpackedThenNewerDownloaded() {
        val bundled = RuntimeEnvironment.getApplication().assets.open("plugins.dat").readBytes()
        assertArrayEquals(bundled, PluginUpdater.pluginsFile.readBytes())
        assertTrue(so().exists() && File(PluginUpdater.pluginsDir, "libsuperlegends_32.so").exists())
        assertEquals("1.0.11", version)
        LocalHttpServer(mapOf("/p.zip" to new)).use { s ->
            download(s.url("/p.zip"), md5(new))
            await { version == "1.0.12" }
        }
        assertEquals("1.0.12", version)
        assertArrayEquals(new, PluginUpdater.pluginsFile.readBytes())
        assertEquals("v12", so().readText())
        assertFalse(PluginUpdater.pluginsTmpFile.exists() || ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun wrongMd5OrFailedDownloadKeepsPlugin() {
        val old = PluginUpdater.pluginsFile.readBytes()
        LocalHttpServer(mapOf("/p.zip" to new)).use { s ->
            for ((path, md5) in listOf("/p.zip" to md5(old), "/none" to md5(new))) {
                ShadowToast.reset()
                download(s.url(path), md5)
                await { ShadowToast.shownToastCount() > 0 }
                assertEquals("Plugin Upgrade Failed!", ShadowToast.getTextOfLatestToast())
                assertFalse(ShadowDialog.getLatestDialog().isShowing)
                assertArrayEquals(old, PluginUpdater.pluginsFile.readBytes())
                assertEquals("1.0.11", version)
                assertNotEquals("v12", so().readText())
            }
        }
    }

    @Test
    fun versionAndMd5Rules() {
        val md5 = md5(PluginUpdater.pluginsFile.readBytes())
        mapOf("1.0.12" to true, "1.0.2" to false, "1.0.10" to false, "1.1" to true, "1.0.11.1" to true,
            "1.0" to false, "0.9.99" to false, "2.0.0" to true).forEach { (v, need) ->
            assertEquals(v, need, PluginUpdater.isNeedUpdate(v, md5))
        }
        // With the same version, the local file's MD5 in uppercase still needs no update, while a
        // different MD5 does.
        assertFalse(PluginUpdater.isNeedUpdate("1.0.11", md5.uppercase()))
        assertTrue(PluginUpdater.isNeedUpdate("1.0.11", md5(new)))
        // An empty version or a null MD5 never asks for an update.
        assertFalse(PluginUpdater.isNeedUpdate("", md5) || PluginUpdater.isNeedUpdate("2.0", null))
        // The bundled copy is unpacked only when the stored version is empty or older than 1.0.11.
        // A newer stored 1.0.20 is left alone and keeps its number.
        for ((stored, unpacks) in listOf("1.0.11" to false, "1.0.20" to false, "1.0.9" to true, "" to true)) {
            PluginUpdater.pluginsDir.deleteRecursively()
            PluginUpdater.savePluginVersion(stored)
            PluginUpdater.initLocalPlugin()
            assertEquals(stored, unpacks, so().exists())
            assertEquals(if (unpacks) "1.0.11" else stored, version)
        }
        // With no stored version, even 0.1 counts as newer.
        PluginUpdater.savePluginVersion("")
        assertTrue(PluginUpdater.isNeedUpdate("0.1", md5))
    }
}
