/*
 * Checks three custom views in isolation: PageIndicator driven by a ViewPager backed by
 * BannerAdapter, AlphaPageTransformer's alpha curve, and TextProgressBar's drawn label. A plain
 * Activity built once per test instance supplies the context for all of them.
 */
package com.teltator.legends.ui.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.teltator.legends.R
import com.teltator.legends.ui.BannerAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ViewsTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** One dot per page, gap between neighbours only; the selected page's dot follows the pager. */
    @Test
    fun indicatorDotsFollowPager() {
        // The indicator comes from the home layout so it carries the attributes set there.
        val indicator = LayoutInflater.from(activity).inflate(R.layout.fragment_home, null)
            .findViewById<PageIndicator>(R.id.page_indicator)
        val pager = ViewPager(activity)
        pager.adapter = BannerAdapter(activity).apply { setViews(arrayListOf(View(activity), View(activity), View(activity))) }
        indicator.setupWithViewPager(pager)
        // Called after setupWithViewPager, with one dot for each of the three pages.
        indicator.setIndicatorNum(3)
        fun dots() = (0..2).map { shadowOf((indicator.getChildAt(it) as ImageView).drawable).createdFromResId }
        val (sel, unsel) = R.drawable.indicator_selected to R.drawable.indicator_unselected
        assertEquals(3, indicator.childCount)
        assertEquals(listOf(sel, unsel, unsel), dots())
        val m = (0..2).map { (indicator.getChildAt(it).layoutParams as LinearLayout.LayoutParams).let { p -> p.leftMargin to p.rightMargin } }
        // Gaps of 4 sit only between dots: the first dot has no left margin and the last has no
        // right margin.
        assertEquals(listOf(0 to 4, 4 to 4, 4 to 0), m)
        pager.currentItem = 2
        assertEquals(listOf(unsel, unsel, sel), dots())
    }

    /** Alpha falls linearly from 1 at the centre to the minimum at ±1 and stays there beyond. */
    @Test
    fun alphaByPosition() {
        val view = View(activity)
        // The default minimum is 0.5, so position -0.5 gives 1 - 0.5 * (1 - 0.5) = 0.75. Positions
        // -2 and 3 lie beyond ±1 and clamp to 0.5.
        val alphas = listOf(-2f, -1f, -0.5f, 0f, 0.5f, 1f, 3f).map { AlphaPageTransformer().transformPage(view, it); view.alpha }
        assertEquals(listOf(0.5f, 0.5f, 0.75f, 1f, 0.75f, 0.5f, 0.5f), alphas)
        var wrapped = 0f
        // With a minimum of 0.2, position 0.5 gives 1 - 0.5 * 0.8 = 0.6, and the wrapped
        // transformer receives the same position.
        AlphaPageTransformer(0.2f, ViewPager.PageTransformer { _, p -> wrapped = p }).transformPage(view, 0.5f)
        assertEquals(0.6f, view.alpha, 1e-6f)
        assertEquals(0.5f, wrapped)
    }

    @Test
    fun progressTextFollowsProgress() {
        val bar = TextProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
        // Laid out before drawing so the bar has its 200 px width.
        bar.layout(0, 0, 200, 40)
        bar.progress = 40
        val canvas = Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888))
        bar.draw(canvas)
        val text = shadowOf(canvas).getDrawnTextEvent(0)
        assertEquals("40%", text.text)
        // The text's x equals half of the 200 px width.
        assertEquals(100f, text.x)
    }
}
