/*
 * Covers the static helpers in CommonUtils, CpuTypeUtils, AppBitUtils, AppInfoUtils and ZipUtils.
 * zip writes a temporary archive whose entries contain their own names as text, so extracted files
 * can be matched to their entries. install registers a PackageInfo whose source dirs point at such
 * an archive, and its edit lambda adjusts the info before registration. reset clears cpuType and
 * the system-property overrides after each test, because both are static.
 */
package com.teltator.legends.utils

import android.content.pm.PackageInfo
import android.os.Build
import com.lody.virtual.client.core.VCore
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    private val app = RuntimeEnvironment.getApplication()
    @After
    fun reset() {
        // Undoes the direct assignments made in appInfo so later tests do not inherit a fixed CPU
        // type.
        CpuTypeUtils.cpuType = 0
        ShadowSystemProperties.reset()
    }

    private fun zip(vararg names: String) = File.createTempFile("tmp", ".zip", app.cacheDir).apply {
        ZipOutputStream(outputStream()).use { z -> names.forEach { z.putNextEntry(ZipEntry(it)); z.write(it.toByteArray()) } }
    }

    @Test
    @Config(qualifiers = "hdpi")
    fun commonUtils() {
        assertTrue(listOf("1", "10").all(CommonUtils::isPositiveInteger))
        // A leading zero, zero itself, the empty string, a sign, a decimal point and a leading
        // space are each rejected.
        assertFalse(listOf("010", "0", "", "-1", "1.5", " 1").any(CommonUtils::isPositiveInteger))
        // The first call records the click time. A call 300 ms later falls within 2000 ms, while
        // one at about 2100 ms no longer does.
        CommonUtils.isFastClickWithin(0)
        Thread.sleep(300)
        assertTrue(CommonUtils.isFastClickWithin(2000))
        Thread.sleep(1800)
        assertFalse(CommonUtils.isFastClickWithin(2000))
        assertNull(CommonUtils.readAssetText(app, "missing.txt"))
        val text = CommonUtils.readAssetText(app, "plugins.dat")!!
        assertTrue(text.contains("libsuperlegends_32.so") && text.endsWith("\n"))
        // At hdpi density 1.5, 1.5 dp is 2.25 px, which gives 2.
        assertEquals(2, CommonUtils.dpToPx(1.5f, app))
    }

    @Test
    fun cpuType() {
        ShadowSystemProperties.override("ro.product.cpu.abilist64", "arm64-v8a")
        assertTrue(CpuTypeUtils.is64BitCpu())
        // Even with the 64-bit ABI list emptied, the CPU still counts as 64-bit, so the type found
        // by the first call is reused.
        ShadowSystemProperties.override("ro.product.cpu.abilist64", "")
        assertTrue(CpuTypeUtils.isCpuType(CpuTypeUtils.TYPE_64BIT) && CpuTypeUtils.isNotCpuType(CpuTypeUtils.TYPE_32BIT))
        // Only an exact "x86" primary ABI counts as x86; x86_64 does not.
        for ((abi, x86) in listOf("x86" to true, "x86_64" to false, "arm64-v8a" to false)) {
            ReflectionHelpers.setStaticField(Build::class.java, "SUPPORTED_ABIS", arrayOf(abi, "armeabi-v7a"))
            assertEquals(abi, CpuTypeUtils.getPrimaryAbi())
            assertEquals(x86, CpuTypeUtils.isX86Cpu())
        }
    }

    @Test
    fun abiInfo() {
        fun info(vararg names: String) = AppBitUtils.getAbiInfo("no.such.pkg", zip(*names).path)
            .run { listOf(supports32Bit, supports64Bit, abiType) }
        // abiType is 1 when both ABIs are present, 2 for arm64 only and 0 for armeabi-v7a only. An
        // archive with no native libraries counts as supporting both, with type 0.
        assertEquals(listOf(true, true, 1), info("lib/arm64-v8a/a.so", "lib/armeabi-v7a/a.so"))
        assertEquals(listOf(false, true, 2), info("lib/arm64-v8a/a.so"))
        assertEquals(listOf(true, false, 0), info("lib/armeabi-v7a/a.so"))
        assertEquals(listOf(true, true, 0), info("classes.dex"))
        install("arm.pkg", zip("classes.dex")) { applicationInfo.nativeLibraryDir = "/data/app/lib/arm64" }
        // The archive is empty, yet the installed package's arm64 nativeLibraryDir still yields
        // type 2.
        assertEquals(2, AppBitUtils.getAbiInfo("arm.pkg", zip().path).abiType)
    }

    @Test
    fun appInfo() {
        install("g64", zip("lib/arm64-v8a/a.so")) { versionCode = 42 }
        // g32's publicSourceDir is emptied, yet getBit still reports BIT_32 for it below.
        install("g32", zip("lib/armeabi-v7a/a.so")) { applicationInfo.publicSourceDir = "" }
        CpuTypeUtils.cpuType = CpuTypeUtils.TYPE_64BIT
        assertEquals(listOf(AppInfoUtils.BIT_64, AppInfoUtils.BIT_32, AppInfoUtils.NOT_INSTALL),
            listOf("g64", "g32", "none").map(AppInfoUtils::getBit))
        CpuTypeUtils.cpuType = CpuTypeUtils.TYPE_32BIT
        // On a 32-bit CPU, even the arm64-only package reports BIT_32.
        assertEquals(AppInfoUtils.BIT_32, AppInfoUtils.getBit("g64"))
        // An unknown package gives version 0.
        assertEquals(listOf(42, 0), listOf("g64", "none").map(AppInfoUtils::getGameVersion))
    }

    @Test
    fun unzipSkipsEntriesLeavingFolder() {
        val out = File(app.cacheDir, "out")
        // The "s*c.txt" entry lands at s/c.txt, and both ../ entries are skipped, so nothing is
        // written outside out.
        ZipUtils.unzip(zip("a.txt", "d/", "d/b.txt", "s*c.txt", "../evil.txt", "../out2/x.txt").path, out.path)
        assertEquals("d/b.txt", File(out, "d/b.txt").readText())
        assertEquals("s*c.txt", File(out, "s/c.txt").readText())
        assertTrue(File(out, "a.txt").isFile && File(out, "d").isDirectory)
        assertFalse(File(app.cacheDir, "evil.txt").exists() || File(app.cacheDir, "out2").exists())
    }

    private fun install(pkg: String, apk: File, edit: PackageInfo.() -> Unit) {
        val info = PackageInfo().apply {
            packageName = pkg
            applicationInfo = android.content.pm.ApplicationInfo().apply {
                packageName = pkg; sourceDir = apk.path; publicSourceDir = apk.path
            }
            edit()
        }
        shadowOf(VCore.b().v()).installPackage(info)
    }
}
