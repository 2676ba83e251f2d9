/*
 * Checks the 32-bit helper app: its App singleton and the plugin MD5 reply obtained through
 * V64BitHelper.a, EmptyActivity and KeepLiveService32Bit, and CommonPromptDialog's builder. events
 * collects listener calls in order as strings, so each dialog test asserts the exact sequence of
 * clicks, cancels and dismisses. builder attaches the dismiss recorder to every dialog it makes,
 * and record logs each click with the button constant it received.
 */
package com.teltator.legends.arm32

import android.app.Activity
import android.app.Service
import android.content.DialogInterface
import android.os.Binder
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.fd.virtual.EmptyActivity
import com.fd.virtual.KeepLiveService32Bit
import com.lody.virtual.server.bit64.V64BitHelper
import com.teltator.legends.arm32.CommonPromptDialog.BUTTON_CLOSE
import com.teltator.legends.arm32.CommonPromptDialog.BUTTON_CONFIRM
import com.teltator.legends.utils.PluginUpdater
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HelperAppTest {

    private val events = mutableListOf<String>()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private fun builder() = CommonPromptDialog.Builder(activity).setOnDismissListener { events += "dismiss" }
    private val record = DialogInterface.OnClickListener { _, which -> events += "click $which" }
    private fun CommonPromptDialog.text(id: Int) = findViewById<TextView>(id)

    @Test
    fun startRegistersPluginDelegate() {
        // Robolectric creates the manifest's App as the application, so instance and context both
        // return that object.
        val app = App.instance()
        assertSame(RuntimeEnvironment.getApplication(), app)
        assertSame(app, App.context())
        assertEquals("com.super.legends", app.get64BitPackageName())
        // The bytes written here feed the getPluginFileMd5 request below. The expected constant is
        // the hex MD5 digest of exactly these bytes.
        PluginUpdater.pluginsFile.writeText("abc")
        val reply = V64BitHelper.a(Bundle().apply { putString("method", "getPluginFileMd5") })
        assertEquals("900150983cd24fb0d6963f7d28e17f72", reply!!.getString("md5"))
    }

    @Test
    fun emptyActivityFinishesAndServiceIsStickyBinder() {
        // create alone is enough: the activity is already finishing after onCreate.
        assertTrue(Robolectric.buildActivity(EmptyActivity::class.java).create().get().isFinishing)
        val service = Robolectric.buildService(KeepLiveService32Bit::class.java).create().get()
        assertTrue(service.onBind(null) is Binder)
        // Even a null intent gives START_STICKY.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1))
    }

    @Test
    fun confirmRunsListenerThenDismissesEachTime() {
        val dialog = builder().setTitle("T").setMessage("M").setCancelButtonText("No")
            .setConfirmButton("Yes", record).show()
        assertEquals("T", dialog.text(R.id.tv_title).text)
        assertEquals("M", dialog.text(R.id.tv_msg).text)
        assertEquals("No", dialog.text(R.id.btn_cancel).text)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.btn_close).visibility)
        // Cancel was given text but no listener, so clicking it does not close the dialog.
        dialog.text(R.id.btn_cancel).performClick() // no listener: not wired, stays open
        ShadowLooper.idleMainLooper()
        assertTrue(dialog.isShowing)
        // Showing and confirming twice shows that the listener and the dismissal run on every
        // confirm, not only the first.
        repeat(2) {
            dialog.show()
            dialog.text(R.id.btn_confirm).performClick()
            ShadowLooper.idleMainLooper()
        }
        assertFalse(dialog.isShowing)
        // On each round the confirm listener runs before the dismissal.
        assertEquals(List(2) { listOf("click $BUTTON_CONFIRM", "dismiss") }.flatten(), events)
    }

    @Test
    fun closeButtonShownOnlyWhenAsked() {
        // A close listener alone leaves the button hidden; setShowClose(true) is needed as well.
        val hidden = builder().setCloseButtonClickListener(record).create()
        assertEquals(View.GONE, hidden.findViewById<View>(R.id.btn_close).visibility)
        val dialog = builder().setShowClose(true).setCloseButtonClickListener(record).show()
        val close = dialog.findViewById<View>(R.id.btn_close)
        assertEquals(View.VISIBLE, close.visibility)
        close.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("click $BUTTON_CLOSE", "dismiss"), events)
    }

    @Test
    fun contentViewReplacesMessage() {
        val content = TextView(activity)
        // A content view takes the message's place: the container holds only that view, even
        // though a message, colour and size were set.
        val dialog = builder().setMessage("M").setMessageColor(0xFF0000FF.toInt()).setMessageTextSize(30)
            .setContentView(content).create()
        val container = dialog.findViewById<android.view.ViewGroup>(R.id.container)
        assertEquals(1, container.childCount)
        assertSame(content, container.getChildAt(0))
    }

    @Test
    fun coloursSizesAndCancelable() {
        val dm = activity.resources.displayMetrics
        val dialog = builder().setTitleColor(1).setMessageColor(2).setCancelButtonTextColor(3)
            .setConfirmTextColor(4).setTitleTextSize(10).setMessageTextSize(11)
            .setCancelButtonTextSize(12).setConfirmButtonTextSize(13).setCancelable(false).create()
        // Colours 1 to 4 and sizes 10 to 13 sp apply to title, message, cancel and confirm in that
        // order, so index i maps to colour i + 1 and size 10 + i sp.
        listOf(R.id.tv_title, R.id.tv_msg, R.id.btn_cancel, R.id.btn_confirm).forEachIndexed { i, id ->
            assertEquals(i + 1, dialog.text(id).currentTextColor)
            assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f + i, dm), dialog.text(id).textSize, 0.01f)
        }
        assertFalse(shadowOf(dialog).isCancelable)
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside)
        val plain = builder().create()
        // Without a colour set, the title uses text_dark, and the dialog is cancelable both by
        // back press and by touching outside.
        assertEquals(activity.getColor(R.color.text_dark), plain.text(R.id.tv_title).currentTextColor)
        assertTrue(shadowOf(plain).isCancelable && shadowOf(plain).isCancelableOnTouchOutside)
        // A back press on a cancelable dialog runs the cancel listener first and then the dismiss
        // listener.
        builder().setOnCancelListener { events += "cancel" }.show().onBackPressed()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("cancel", "dismiss"), events)
    }
}
