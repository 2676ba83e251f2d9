/*
 * Small checks on helper code: the multi-process preferences, the channel read from the APK, the
 * build number from the manifest meta-data and the centred dialog helper. afChannelFromApk builds
 * an APK file byte by byte and points applicationInfo.sourceDir at it. It then lets the packer
 * library write a channel into that file, so the same file is read before and after the write.
 */
package com.teltator.legends.bratadex

import com.mcxiaoke.packer.common.PackerCommon
import com.teltator.legends.R
import com.teltator.legends.bratadex.utils.AppMetaDataUtil
import com.teltator.legends.bratadex.utils.DialogCommonUtils
import com.teltator.legends.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class BratadexTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun putIsReadBackWithoutCommit() {
        val pref = MultiProcessSharedPref.getInstance()
        // There is no commit or apply between put and get, so the value must be readable at once.
        // After remove, the default comes back.
        pref.putString("k", "v")
        assertEquals("v", pref.getString("k", null))
        pref.remove("k")
        assertEquals("d", pref.getString("k", "d"))
    }

    /** The channel is read from the APK's signing block (packer-ng); 11111 -> _, 22222 -> -;
     *  "official" when the APK has no signing block (Robolectric's, like a v1-only APK) or no channel. */
    @Test
    fun afChannelFromApk() {
        assertEquals("official", AppChannel.getAfChannel())
        val apk = File(app.filesDir, "a.apk")
        // 8 bytes, a signing block holding an (empty) v2 entry, an empty central directory.
        apk.writeBytes(ByteBuffer.allocate(78).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(0).putLong(40).putLong(8).putInt(0x7109871a).putInt(0).putLong(40)
            .put("APK Sig Block 42".toByteArray())
            .putInt(0x06054b50).putInt(0).putInt(0).putInt(0).putInt(56).putShort(0).array())
        // The following reads follow this path, so repointing sourceDir is how the test swaps in
        // its own APK.
        app.applicationInfo.sourceDir = apk.path
        assertEquals("official", AppChannel.getAfChannel())
        PackerCommon.writeChannel(apk, "oppo11111int22222a11111b")
        assertEquals("oppo_int-a_b", AppChannel.getAfChannel())
    }

    @Test
    fun svnBuildVersionFromManifest() {
        assertEquals(189, AppMetaDataUtil.getSvnBuildVersion(app))
        // A null context yields 0 instead of throwing.
        assertEquals(0, AppMetaDataUtil.getSvnBuildVersion(null))
    }

    @Test
    fun middleDialogShowsLayoutAndCancelsOnOutsideTouch() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // showMiddleDialog returns the dialog it shows, which must also be the latest one
        // Robolectric recorded.
        val dialog = DialogCommonUtils.showMiddleDialog(activity, R.layout.common_dialog)
        assertEquals(dialog, ShadowDialog.getLatestDialog())
        assertTrue(dialog.isShowing)
        assertNotNull(dialog.findViewById(R.id.btnOk))
        assertTrue(shadowOf(dialog).isCancelableOnTouchOutside)
    }
}
