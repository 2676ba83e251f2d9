/*
 * Drives MainActivity through the app-update flow. Each test passes an app_config to startMain
 * and, when a download is needed, serves the APK from LocalHttpServer. The update info decides
 * what the screen shows. A newer target with the force flag swaps the configured banners for the
 * single update banner and shows a dialog that cannot be cancelled. The browser flag shows no
 * dialog and opens the first URL from the launch button. An older target keeps the configured
 * banners. After the update button is pressed, a good download ends in an install intent, while an
 * MD5 mismatch or an HTTP error ends in a toast and a browser intent. The @After step clears the
 * helper singleton so update info does not leak into the next test.
 */
package com.teltator.legends

import android.app.ProgressDialog
import android.os.Environment
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import com.teltator.legends.ui.BannerBean
import com.teltator.legends.ui.ConfigEntity
import com.teltator.legends.ui.MainActivity
import com.teltator.legends.ui.UpdateInfo
import com.teltator.legends.utils.AppUpdateHelper
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    private val apk = "new apk".toByteArray()

    /**
     * target defaults to 190, one above the 189 that BratadexTest reads from the manifest, so the
     * update counts as newer. Passing 189 gives the no-newer-version case.
     */
    private fun start(url: String, apkMd5: String, force: Boolean, browser: Boolean = false, target: Int = 190) =
        startMain(ConfigEntity(info = UpdateInfo(target, listOf(url), apkMd5, browser, force, "T", "D", BannerBean(description = "U")),
            bannerList = arrayListOf(BannerBean(description = "B1"), BannerBean(description = "B2"))))

    /**
     * Drains every activity start recorded so far. Each call consumes them, so a later call sees
     * only the starts made since.
     */
    private fun started() = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()

    private fun banners(act: MainActivity) = act.findViewById<ViewPager>(R.id.view_pager).let { p ->
        (0 until p.childCount).map { p.getChildAt(it).findViewById<TextView>(R.id.tv_description).text.toString() } }

    @After
    fun reset() = AppUpdateHelper.getInstance().run { updateInfo = null; activity = null }

    @Test
    fun updateBannerDialogDownloadAndInstall() {
        // Gives the external storage directory StatFs figures (100 blocks, all free) before the
        // activity queries them.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100)
        LocalHttpServer(mapOf("/a.apk" to apk)).use { s ->
            val act = start(s.url("/a.apk"), md5(apk), force = true)
            assertEquals(listOf("U"), banners(act))
            act.findViewById<ViewPager>(R.id.view_pager).getChildAt(0).performClick()
            assertEquals(s.url("/a.apk"), started().single().dataString)
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals("T", dialog.findViewById<TextView>(R.id.titleView).text)
            assertEquals("D", dialog.findViewById<TextView>(R.id.contentView).text)
            assertFalse(shadowOf(dialog).isCancelable)
            dialog.findViewById<View>(R.id.updateButton).performClick()
            assertTrue(ShadowDialog.getLatestDialog() is ProgressDialog)
            var intents = listOf<android.content.Intent>()
            // The download finishes off the main thread, so await keeps idling the looper. Starts
            // are collected into intents because each started() call consumes them, and only the
            // install intent carries a MIME type.
            await { intents += started(); intents.any { it.type != null } }
            val install = intents.first { it.type != null }
            assertEquals("application/vnd.android.package-archive", install.type)
            assertEquals("content://com.teltator.legends.fileprovider/download/iMLS.apk", install.dataString)
            assertArrayEquals(apk, File(Environment.getExternalStorageDirectory(), "Download/iMLS.apk").readBytes())
            // A forced update leaves its dialog showing even after the installer has been started.
            assertTrue(dialog.isShowing)
        }
    }

    @Test
    fun md5MismatchOrDownloadErrorOpensBrowser() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100)
        LocalHttpServer(mapOf("/a.apk" to apk)).use { s ->
            for ((path, toast) in listOf("/a.apk" to "Download compare Md5 Failed!!!", "/none.apk" to "Download Failed!!!")) {
                // The expected MD5 is that of other bytes, so /a.apk downloads but fails the
                // compare, while /none.apk gets a 404 from the server.
                start(s.url(path), md5("other".toByteArray()), force = false)
                val dialog = ShadowDialog.getLatestDialog()
                assertTrue(shadowOf(dialog).isCancelable)
                dialog.findViewById<View>(R.id.updateButton).performClick()
                assertFalse(dialog.isShowing)
                await { ShadowToast.getTextOfLatestToast() == toast }
                assertEquals(toast, ShadowToast.getTextOfLatestToast())
                assertFalse(ShadowDialog.getLatestDialog().isShowing)
                assertEquals(s.url(path), started().single().dataString)
            }
        }
    }

    @Test
    fun forcedBrowserUpdateOrNoNewerVersion() {
        val act = start("http://localhost/a.apk", "x", force = true, browser = true)
        // With the browser flag no update dialog appears; the launch button opens the URL instead.
        assertNull(ShadowDialog.getLatestDialog())
        act.findViewById<View>(R.id.btn_launch).performClick()
        assertEquals("http://localhost/a.apk", started().single().dataString)
        val old = start("http://localhost/a.apk", "x", force = true, browser = true, target = 189)
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(listOf("B1", "B2"), banners(old))
        old.findViewById<View>(R.id.btn_launch).performClick()
        assertTrue(started().isEmpty())
    }
}
