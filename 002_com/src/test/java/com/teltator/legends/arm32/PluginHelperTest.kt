/*
 * Sends bundle requests through V64BitHelper.a in the way the main app's launch view model does.
 * copy places bytes in a MemoryFile and passes a duplicated descriptor under "fd". The test then
 * checks that the helper stores those bytes as plugins.dat, extracts the zip's entries and reports
 * their MD5.
 */
package com.teltator.legends.arm32

import android.os.Bundle
import android.os.MemoryFile
import android.os.ParcelFileDescriptor
import com.lody.virtual.server.bit64.V64BitHelper
import lib.MemoryFileMirror
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class PluginHelperTest {
    /**
     * The !! makes a null reply fail the test at once.
     */
    private fun call(method: String, fd: ParcelFileDescriptor? = null) =
        V64BitHelper.a(Bundle().apply { putString("method", method); putParcelable("fd", fd) })!!

    /** Sends data as AppLaunchViewModel.copyPluginFileTo32BitInner does. */
    private fun copy(data: ByteArray): Boolean {
        // allowPurging(false) keeps the shared memory from being discarded before the helper reads
        // it.
        val memoryFile = MemoryFile("file_plugins.dat", data.size).apply { allowPurging(false); outputStream.write(data) }
        // MemoryFileMirror.getFileDescriptor fetches the MemoryFile's descriptor, and dup wraps a
        // copy of it in a ParcelFileDescriptor that can travel in the bundle.
        val fd = ParcelFileDescriptor.dup(MemoryFileMirror.getFileDescriptor.call(memoryFile))
        return call("copyPluginFileTo32Bit", fd).getBoolean("res").also { memoryFile.close() }
    }

    @Test
    fun helperAnswersMd5AndCopiesPlugin() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        val zip = ByteArrayOutputStream().also { b -> ZipOutputStream(b).use { z ->
            for (n in listOf("libsuperlegends.so", "libsuperlegends_32.so")) { z.putNextEntry(ZipEntry(n)); z.write(n.toByteArray()) } } }.toByteArray()
        // Before any copy, the reported md5 is an empty string.
        assertEquals("", call("getPluginFileMd5").getString("md5"))
        assertTrue(copy(zip))
        val dir = File(app.filesDir, "pluginFile")
        assertArrayEquals(zip, File(dir, "plugins.dat").readBytes())
        // No temporary file is left behind after a successful copy.
        assertFalse(File(dir, "plugins.tmp").exists())
        assertEquals("libsuperlegends_32.so", File(dir, "libsuperlegends_32.so").readText())
        val md5 = MessageDigest.getInstance("MD5").digest(zip).joinToString("") { "%02x".format(it) }
        assertEquals(md5, call("getPluginFileMd5").getString("md5"))
        // Bytes that are not a zip make the copy report false.
        assertFalse(copy("no zip".toByteArray()))
    }
}
