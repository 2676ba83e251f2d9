/*
 * Exercises SettingActivity's language list and Discord entry, and BaseActivity's back handling
 * and system-bar helpers. TestActivity exposes BaseActivity's protected bar methods. Back is a
 * fragment whose onBackPressed returns takes and counts each call, so a test can see which
 * fragment BaseActivity asked. activity builds a TestActivity and pushes each given fragment in
 * its own back-stack transaction, so n fragments give n entries.
 */
package com.teltator.legends.ui

import android.graphics.Color
import android.preference.PreferenceManager.getDefaultSharedPreferences
import android.support.v4.app.Fragment
import android.view.View
import android.view.WindowManager.LayoutParams.*
import android.webkit.WebView
import android.widget.ListView
import app.bratadex.task.IBackPress
import com.teltator.legends.R
import com.teltator.legends.bratadex.BaseActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    class TestActivity : BaseActivity() {
        fun bars() { setFullScreenOrNot(true); setStatusBarWhite(); setStatusBarTextWhite() }
        fun notFull() = setFullScreenOrNot(false)
    }
    class Back(val takes: Boolean = false) : Fragment(), IBackPress {
        var asked = 0
        /**
         * also runs the increment and then still returns takes unchanged.
         */
        override fun onBackPressed() = takes.also { asked++ }
    }

    @Test
    fun pickLocaleThenDefault() {
        val c = buildActivity(SettingActivity::class.java).setup()
        val first = c.get()
        // Picking an item recreates the activity, so c.get() is read again on each pick instead of
        // keeping the first instance.
        fun pick(i: Int) = shadowOf(c.get().findViewById<ListView>(R.id.lv_locale)).performItemClick(i).also { idleMainLooper() }
        pick(3)
        val a = c.get()
        // The locale change has produced a new activity instance, and that instance shows id-ID as
        // checked at position 3.
        assertNotSame(first, a)
        assertEquals(Locale("id", "ID"), a.resources.configuration.locales[0])
        assertEquals(3, a.findViewById<ListView>(R.id.lv_locale).checkedItemPosition)
        pick(0)
        // Position 0 clears every default preference, leaving an empty map, and the locale is no
        // longer id-ID.
        assertEquals(mapOf<String, Any>(), getDefaultSharedPreferences(a).all)
        assertNotEquals(Locale("id", "ID"), c.get().resources.configuration.locales[0])
    }

    @Test
    fun discordEntry() {
        val a = buildActivity(SettingActivity::class.java).setup().get()
        a.findViewById<View>(R.id.tv_discord_entry).performClick()
        val d = buildActivity(DiscordActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        assertEquals(DiscordActivity.LOCAL_HTML, shadowOf(d.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    private fun activity(vararg fs: Fragment) = buildActivity(TestActivity::class.java).setup().get().apply {
        // Each fragment goes into its own transaction with addToBackStack, so activity(a, b)
        // leaves two back stack entries with b on top.
        fs.forEach { supportFragmentManager.beginTransaction().add(it, null).addToBackStack(null).commit() }
        supportFragmentManager.executePendingTransactions()
    }

    @Test
    fun backPress() {
        val old = Back(); val top = Back(takes = true)
        var a = activity(old, top)
        a.onBackPressed()
        // Only the top fragment is asked. It takes the press, so old is never asked and the
        // activity stays open.
        assertEquals(0 to 1, old.asked to top.asked)
        assertFalse(a.isFinishing)
        // a declining IBackPress fragment without children finishes even with two back stack entries
        a = activity(Back(), Fragment()).apply { onBackPressed() }
        assertTrue(a.isFinishing)
        // Plain fragments are not IBackPress, so a press pops one entry: 2 becomes 1, and only the
        // press after that finishes the activity.
        a = activity(Fragment(), Fragment()).apply { onBackPressed(); supportFragmentManager.executePendingTransactions() }
        assertEquals(1, a.supportFragmentManager.backStackEntryCount)
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
        // one that declines but has children leaves it to the back stack
        val p = Back()
        a = activity(Fragment(), p).apply {
            p.childFragmentManager.beginTransaction().add(Fragment(), null).commitNow()
            onBackPressed(); supportFragmentManager.executePendingTransactions()
        }
        assertEquals(1 to false, a.supportFragmentManager.backStackEntryCount to a.isFinishing)
    }

    @Test
    fun statusBar() {
        val a = activity()
        // This leaves only LAYOUT_FULLSCREEN in the UI flags, a transparent status bar and a
        // #212121 navigation bar.
        a.setTransparentStatus()
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, a.window.decorView.systemUiVisibility)
        assertEquals(Color.TRANSPARENT to Color.parseColor("#212121"), a.window.statusBarColor to a.window.navigationBarColor)
        // The translucent flag is set first so that the mask below can show bars() clears it.
        a.window.addFlags(FLAG_TRANSLUCENT_STATUS)
        a.bars()
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE, a.window.decorView.systemUiVisibility)
        assertEquals(Color.WHITE, a.window.statusBarColor)
        val f = a.window.attributes.flags
        // Masking with all three flags checks FULLSCREEN and DRAWS_SYSTEM_BAR_BACKGROUNDS set and
        // TRANSLUCENT_STATUS cleared in one comparison.
        assertEquals(FLAG_FULLSCREEN or FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, f and (FLAG_FULLSCREEN or FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS or FLAG_TRANSLUCENT_STATUS))
        a.notFull()
        assertEquals(0, a.window.attributes.flags and FLAG_FULLSCREEN)
    }
}
