/*
 * Tests ImageLoader's guard on URL loads, its OSS thumbnail URL building and its size read from an
 * image file. Native graphics mode makes Bitmap encode a real PNG, so getImageSize reads genuine
 * header data. Only whether a Glide request is bound to the view is checked, not whether the
 * download succeeds.
 */
package com.teltator.legends.utils

import android.app.Activity
import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.request.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageLoaderTest {

    private val url = "http://localhost:1/a.png"

    /** A URL load reaches Glide (its request is bound to the view) only for a live activity. */
    @Test
    fun loadsOnlyForLiveActivity() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val live = ImageView(controller.get())
        ImageLoader.showUrl(url, live)
        // Glide stores its request as the view's tag, so a Request tag shows that the load was
        // started.
        assertTrue(live.tag is Request)

        val appView = ImageView(RuntimeEnvironment.getApplication())
        ImageLoader.showUrl(url, appView)
        // An application context belongs to no activity, so no request is made and the tag stays
        // null.
        assertNull(appView.tag)

        // After finish, a view created from the same activity gets no request either.
        controller.get().finish()
        val finished = ImageView(controller.get())
        ImageLoader.showUrl(url, finished)
        assertNull(finished.tag)
    }

    @Test
    fun ossThumbnailUrlDropsQueryWithAsciiDigits() {
        val locale = Locale.getDefault()
        // Under ar-EG, default number formatting uses non-ASCII digits. The expected URL shows the
        // numbers still come out in ASCII.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"))
        try {
            // The original query ?v=2 is dropped, and the OSS process parameter is built from
            // quality 80, width 360 and height 640.
            assertEquals("a.jpg?x-oss-process=image/quality,Q_80/resize,w_360,h_640",
                ImageLoader.buildOssThumbnailUrl("a.jpg?v=2", 80, 360, 640))
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun imageSizeFromFileHeader() {
        val file = File(RuntimeEnvironment.getApplication().filesDir, "a.png")
        file.outputStream().use { Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertArrayEquals(intArrayOf(30, 20), ImageLoader.getImageSize(file.path))
        // A path with no file gives -1 for both width and height.
        assertArrayEquals(intArrayOf(-1, -1), ImageLoader.getImageSize(file.path + "x"))
    }
}
