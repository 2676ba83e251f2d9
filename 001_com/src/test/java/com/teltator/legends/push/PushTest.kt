/*
 * Exercises the FCM receive path and the payload parser. receive builds a fresh
 * PushFCMMessageReceived service and hands it a RemoteMessage whose data are the given pairs. The
 * service posts a notification whose tap intent reopens MainActivity with the payload and the
 * pushid. NavigationIntentParser turns that intent back into a title, a description and a link.
 * The last two tests check side effects of app start: a logged FCM token failure and an analytics
 * event waiting in the agent's pending queue.
 */
package com.teltator.legends.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.google.gson.JsonSyntaxException
import com.google.firebase.messaging.RemoteMessage
import com.teltator.legends.ui.MainActivity
import com.teltator.legends.utils.ReportUtils
import org.json.JSONArray
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper.idleMainLooper

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val nm get() = shadowOf(getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    private fun receive(vararg data: Pair<String, String>) =
        Robolectric.buildService(PushFCMMessageReceived::class.java).create().get()
            .onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }))

    /**
     * await gives up silently after its timeout, so the assertion afterwards is what fails the
     * test.
     */
    private fun until(check: () -> Boolean) {
        com.teltator.legends.await(check)
        assertTrue(check())
    }

    @Test
    fun dataMessageNotifiesAndTapOpensMain() {
        val payload = """{"title":"Hi","desc":"News","link":"l"}"""
        receive("payload" to payload, "pushid" to "4294967303")
        // The notification is expected under id 7 for pushid 4294967303, which is 2^32 + 7, so 7
        // is its low 32 bits.
        val n = nm.getNotification(7)
        assertEquals("FCM_foreground", n.channelId)
        assertEquals("Hi" to "News", n.extras.getString(Notification.EXTRA_TITLE) to n.extras.getString(Notification.EXTRA_TEXT))
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertEquals(payload to "4294967303", tap.getStringExtra("payload") to tap.getStringExtra("pushid"))
        val info = NavigationIntentParser.parsePayloadDataFromIntent(tap)!!
        assertEquals(listOf("Hi", "News", "l"), listOf(info.title, info.desc, info.link))
        // The second push must not cancel the first notification's PendingIntent.
        receive("payload" to payload, "pushid" to "8") // another push keeps this tap working
        assertFalse(shadowOf(n.contentIntent).isCanceled)
    }

    @Test
    fun emptyOrBadPayload() {
        // A message with no data posts no notification at all.
        receive()
        assertEquals(0, nm.size())
        // A payload that cannot be parsed still produces a notification, with empty title and
        // text, under id 2.
        receive("payload" to "not json", "pushid" to "2")
        val n = nm.getNotification(2)
        assertEquals("" to "", n.extras.getString(Notification.EXTRA_TITLE) to n.extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun parserErrorPaths() {
        val p = NavigationIntentParser
        // Each input doubles as the assertion message, so a failure names the string that was not
        // rejected. A JSON array is rejected as well as broken syntax.
        for (s in listOf(null, "", "null", "{bad", "[1]")) assertNull(s, p.parseNotifyInfo(s))
        for (b in listOf(null, ByteArray(0), "null".toByteArray(), "{".toByteArray())) assertNull(p.parsePushMsg(b))
        assertEquals("T", p.parsePushMsg("""{"title":"T"}""".toByteArray())!!.title)
        assertNull(p.parsePayloadDataFromIntent(null))
        // Unlike the other parser entries, a malformed payload inside an intent throws instead of
        // returning null.
        assertThrows(JsonSyntaxException::class.java) { p.parsePayloadDataFromIntent(Intent().putExtra("payload", "{bad")) }
    }

    @Test
    fun fcmTokenFailureIsLoggedAtStart() {
        until { ShadowLog.getLogsForTag("FcmUtil").isNotEmpty() }
        val log = ShadowLog.getLogsForTag("FcmUtil").single()
        assertEquals(Log.ERROR, log.type)
        // The log must be a single ERROR entry whose message starts with the IOException text.
        assertTrue(log.msg, log.msg.startsWith("getInstanceId failed:java.io.IOException"))
    }

    @Test
    fun reportReachesUmeng() {
        // the agent outlives an earlier test's Application: it is told this one
        val agent = com.umeng.analytics.MobclickAgent.getAgent()
        for (f in listOf("a", "q", "r")) agent.javaClass.getDeclaredField(f).apply { isAccessible = true }.set(agent, null)
        ReportUtils.report("launch_click", "play")
        // analytics 8.0.0 keeps pending events in CoreProtocolImpl (pro.k) field g before storing them
        val k = com.umeng.analytics.pro.k.a(getApplication())
        val g = k.javaClass.getDeclaredField("g").apply { isAccessible = true }
        until { (g.get(k) as JSONArray).let { a -> (0 until a.length()).any { a.getJSONObject(it).run { optString("id") == "launch_click" && optString("launch_click") == "play" } } } }
    }
}
