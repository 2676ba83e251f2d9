/*
 * Boots the app as a launcher would, under Robolectric with native graphics, and waits for the
 * banner picture. It then prints the visible view tree and renders the decor view into a 720x1280
 * PNG. It makes no assertions; it only fails if starting, drawing or writing throws.
 */
package com.teltator.legends

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.teltator.legends.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream

/**
 * The main app's start under Robolectric, its host here: the Application from the manifest, then
 * the launcher activity; prints the first screen and saves it as target/main-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val banner = activity.findViewById<ImageView>(R.id.iv_banner) // Glide hands the picture to the main looper a moment later
        // Up to 51 rounds of 100 ms, about five seconds, after which it goes on even if no picture
        // arrived.
        for (n in 0..50) if (banner.drawable == null) { Thread.sleep(100); ShadowLooper.idleMainLooper() }
        val root = activity.window.decorView
        println("${activity.application.javaClass.name} started ${activity.javaClass.name}")
        print(root, "")
        // Measured and laid out explicitly so that drawing gets a fixed 720x1280 size whatever
        // screen is emulated.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1280)
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(File("target/main-start.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun print(view: View, indent: String) {
        // Views with no positive id print an empty name instead of looking one up.
        val id = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        // A hidden view is not printed, but its children are still visited, so visible children of
        // a gone parent still appear.
        if (view.visibility == View.VISIBLE) println("$indent${view.javaClass.simpleName} $id$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
