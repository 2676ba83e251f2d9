package com.teltator.legends.ui

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import com.teltator.legends.R
import com.teltator.legends.bratadex.MultiProcessSharedPref
import com.teltator.legends.ui.viewModel.AppLaunchViewModel
import com.teltator.legends.utils.AppUpdateHelper
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS

/** MainActivity and its HomeFragment: start, banners from app_config, the link row. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private lateinit var a: MainActivity
    private val prefs get() = MultiProcessSharedPref.getInstance()

    /** A browser for http(s) links and WhatsApp taking shared files. */
    @Before
    fun apps() {
        reg("b", Intent.ACTION_VIEW) { addDataScheme("http"); addDataScheme("https") }
        reg("com.whatsapp", Intent.ACTION_SEND) { addDataType("*/*") }
        // links shares a file through FileProvider, so its roots have to belong to this test's
        // Application.
        com.teltator.legends.forgetFileProviderRoots()
    }

    private fun reg(pkg: String, action: String, data: IntentFilter.() -> Unit) {
        // The component is named <pkg>.A, for example b.A for the browser.
        val cn = ComponentName(pkg, "$pkg.A")
        shadowOf(getApplication().packageManager).run {
            addActivityIfNotPresent(cn)
            addIntentFilterForActivity(cn, IntentFilter(action).apply { addCategory(Intent.CATEGORY_DEFAULT); data() })
        }
    }

    @After
    fun reset() {
        System.clearProperty("remoteconfig.file")
        AppUpdateHelper.getInstance().updateInfo = null
        UMConfigure.setLogEnabled(false)
    }

    /** Starts the app with this app_config (no config file when null); the fetch lands. */
    private fun start(cfg: String?) = Robolectric.buildActivity(MainActivity::class.java).also {
        // Cleared first so that a null cfg really means no config file, even after an earlier
        // start in the same test.
        System.clearProperty("remoteconfig.file")
        cfg?.let { c -> System.setProperty("remoteconfig.file", File.createTempFile("cfg", ".json").apply { deleteOnExit(); writeText(JSONObject().put("app_config", c).toString()) }.path) }
        // setup takes the activity through create, start and resume before the looper is idled.
        a = it.setup().get()
        idleMainLooper()
    }

    private fun <T : View> v(id: Int): T = a.findViewById(id)
    /**
     * Returns null when the click started no activity; the id overload asserts that one was
     * started.
     */
    private fun click(view: View): Intent? { view.performClick(); return shadowOf(a).nextStartedActivity }
    private fun click(id: Int) = click(v<View>(id))!!
    private val pager get() = v<ViewPager>(R.id.view_pager)
    private fun page(i: Int) = pager.getChildAt(i)
    private fun text(i: Int) = page(i).findViewById<TextView>(R.id.tv_description).text.toString()
    private fun pictureShown(i: Int): Boolean {
        val iv = page(i).findViewById<ImageView>(R.id.iv_banner)
        // Polls up to 101 times at 100 ms, about ten seconds, because the picture arrives on the
        // main looper some time after start.
        for (n in 0..100) if (iv.drawable == null) { Thread.sleep(100); idleMainLooper() }
        return iv.drawable != null
    }

    @Test
    fun start() {
        UMConfigure.setLogEnabled(true) // the agent then keeps the names of resumed/paused pages
        // the agent outlives this test's Application: it is told the new one and forgets old pages
        val agent = MobclickAgent.getAgent()
        for (f in listOf("a", "q", "r")) agent.javaClass.getDeclaredField(f).apply { isAccessible = true }.set(agent, null)
        // The controller is kept so the test can pause the activity later.
        val c = start(null) // storage not granted: PermissionManager's denied branch still builds the UI
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.fl_container) is HomeFragment)
        val ver = v<TextView>(R.id.Version)
        assertEquals("ver:1.8.9", ver.text.toString())
        assertEquals(View.VISIBLE, ver.visibility)
        assertEquals(SettingActivity::class.java.name, click(R.id.iv_setting).component!!.className)
        assertEquals(MainActivity::class.java.name, agent.f())
        assertNull(agent.g())
        c.pause()
        assertEquals(MainActivity::class.java.name, agent.g())
    }

    @Test
    fun observersLeaveWithTheView() {
        start(null)
        val f = a.supportFragmentManager.findFragmentById(R.id.fl_container)!!
        val vm = ViewModelProviders.of(f).get(AppLaunchViewModel::class.java)
        a.supportFragmentManager.beginTransaction().detach(f).commitNow()
        assertFalse(vm.configEntity.hasObservers() || vm.loadingAppEvent.hasObservers())
    }

    @Test
    fun banners() {
        val png = File("src/main/res/drawable/img_banner_default.png").readBytes()
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        // Serves the bundled default PNG for any path, so the remote banner has a real image to
        // decode.
        server.createContext("/") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { o -> o.write(png) } }
        server.start()
        try {
            val cfg = """{"bannerList":[{"description":"A","picUrl":"http://localhost:${server.address.port}/a.png","clickUrl":"https://c.example/a"},
                {"showLocalPic":true,"localPicName":"img_banner_default","description":"B"}]}"""
            start(cfg)
            // The raw bannerList JSON is saved verbatim under key_sp_banner_config.
            assertEquals(cfg, prefs.getString("key_sp_banner_config", null))
            assertEquals(2, pager.adapter!!.count)
            assertEquals(listOf("A", "B"), listOf(text(0), text(1)))
            assertTrue(pictureShown(0) && pictureShown(1))
            assertEquals("https://c.example/a", click(page(0))!!.dataString)
            // The local-picture banner has no clickUrl, so clicking it starts nothing.
            assertNull(click(page(1)))
        } finally {
            server.stop(0)
        }
        val dots = v<ViewGroup>(R.id.page_indicator)
        val selected = a.getDrawable(R.drawable.indicator_selected)!!.constantState
        // A dot counts as selected when its drawable shares the constant state of
        // indicator_selected.
        fun dot() = (0 until dots.childCount).filter { (dots.getChildAt(it) as ImageView).drawable.constantState == selected }
        assertEquals(View.VISIBLE, dots.visibility)
        assertEquals(2, dots.childCount)
        assertEquals(listOf(0), dot())
        idleMainLooper(5, SECONDS) // auto-scroll, then every 5 s, wrapping round
        assertEquals(listOf(1), dot())
        // For 4999 ms after the first scroll nothing moves. The next millisecond wraps from the
        // last page (1) back to 0, which shows a 5000 ms period.
        idleMainLooper(4999, MILLISECONDS)
        assertEquals(1, pager.currentItem)
        idleMainLooper(1, MILLISECONDS)
        assertEquals(0, pager.currentItem)
        assertEquals(listOf(0), dot())
    }

    @Test
    fun links() {
        start("""{"isShowWAShare":true,"info":{"targetVersionCode":1,"apkUrls":["https://d.example/l.apk"]}}""")
        // With an apkUrls entry, the internet link opens that URL.
        assertEquals("https://d.example/l.apk", click(R.id.tv_internet).dataString)
        assertEquals("https://invite.example/community", click(R.id.tv_discord).dataString)
        assertEquals(View.VISIBLE, v<View>(R.id.tv_whatsapp).visibility)
        val send = click(R.id.tv_whatsapp)
        assertEquals("com.whatsapp", send.`package`)
        // The shared stream is the app's own installed APK, read back through the content
        // resolver.
        val apk = a.contentResolver.openInputStream(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!)!!.readBytes()
        assertArrayEquals(File(a.applicationInfo.sourceDir).readBytes(), apk)
    }

    @Test
    fun oneBannerAndDefaultBanner() {
        shadowOf(getApplication()).grantPermissions(*MainActivity.PERMISSIONS_STORAGE) // the all-granted branch
        start("""{"bannerList":[{"description":"Solo"}]}""")
        // A single banner hides the indicator and schedules no auto-scroll, so the main looper has
        // nothing pending.
        assertEquals(listOf(1, View.GONE), listOf(pager.adapter!!.count, v<View>(R.id.page_indicator).visibility))
        assertEquals(Duration.ZERO, shadowOf(a.mainLooper).nextScheduledTaskTime) // no auto-scroll
        // failed fetch, no app_config, malformed app_config, isShowDefault: the default banner
        for (cfg in listOf(null, "", "not json", """{"isShowDefault":true,"bannerList":[{"description":"A"},{"description":"B"}]}""")) {
            start(cfg)
            assertEquals(1, pager.adapter!!.count)
            assertEquals(a.getString(R.string.lg_default_des), text(0))
            assertTrue(pictureShown(0))
            assertEquals(View.GONE, v<View>(R.id.page_indicator).visibility)
        }
    }

    @Test
    fun whatsAppFlagAndFallbackLink() {
        start("""{"isShowWAShare":true}""")
        assertTrue(prefs.getBoolean("isShowWAShare", false))
        // The flag lives in preferences, so it carries into a start that has no config at all.
        start(null) // the saved flag shows it without config; no APK URL: the fallback page
        assertEquals(View.VISIBLE, v<View>(R.id.tv_whatsapp).visibility)
        assertEquals("http://link.example/download", click(R.id.tv_internet).dataString)
        // An explicit false overwrites the saved true and hides the row again.
        start("""{"isShowWAShare":false}""")
        assertEquals(View.GONE, v<View>(R.id.tv_whatsapp).visibility)
        assertFalse(prefs.getBoolean("isShowWAShare", true))
    }
}
