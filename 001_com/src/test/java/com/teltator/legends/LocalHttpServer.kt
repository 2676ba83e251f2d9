/*
 * Test helpers shared by the app tests: a small HTTP server on a free localhost port, an MD5 hex
 * digest, a wait that pumps the main looper, and startMain. startMain registers a browser, writes
 * the config to a temp file and builds MainActivity. The config path travels through the
 * remoteconfig.file system property, which is set only while the activity is being set up and is
 * cleared in finally, so later readers see no property.
 */
package com.teltator.legends

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.FileProvider
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import com.teltator.legends.ui.ConfigEntity
import com.teltator.legends.ui.MainActivity
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest

/** Serves files on localhost (HEAD, GET, Range -> 206); other paths get 404. */
class LocalHttpServer(files: Map<String, ByteArray>) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
        createContext("/") { ex ->
            val body = files[ex.requestURI.path]
            // "bytes=2-5" splits into [2, 5]. A missing end falls back to the last byte, so
            // "bytes=2-" returns everything from offset 2. Both ends are inclusive, hence to + 1.
            val range = ex.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.split("-")
            if (body == null) ex.sendResponseHeaders(404, -1) else {
                val from = range?.get(0)?.toIntOrNull() ?: 0
                val to = range?.getOrNull(1)?.toIntOrNull() ?: (body.size - 1)
                val part = body.copyOfRange(from, to + 1)
                ex.responseHeaders.add("Accept-Ranges", "bytes")
                if (range != null) ex.responseHeaders.add("Content-Range", "bytes $from-$to/${body.size}")
                ex.responseHeaders.add("Content-Length", "${part.size}")
                val code = if (range != null) 206 else 200
                // HEAD gets the same headers, with -1 meaning no body follows.
                if (ex.requestMethod == "HEAD") ex.sendResponseHeaders(code, -1)
                else { ex.sendResponseHeaders(code, part.size.toLong()); ex.responseBody.write(part) }
            }
            ex.close()
        }
        start()
    }

    fun url(path: String) = "http://localhost:${server.address.port}$path"

    override fun close() = server.stop(0)
}

/**
 * %02x turns each byte, negative or not, into two lowercase hex digits, giving 32 characters for
 * the 16-byte digest.
 */
fun md5(b: ByteArray) = MessageDigest.getInstance("MD5").digest(b).joinToString("") { "%02x".format(it) }

/** Idles the main looper until cond holds (10 s at most). */
fun await(cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    // On timeout it returns without failing, so callers assert the condition afterwards. The 20 ms
    // sleep gives background threads time to post their results.
    while (!cond() && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
}

/** FileProvider keeps the folders of the first app it served; each test's app has its own. */
fun forgetFileProviderRoots() =
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

/** Starts MainActivity with this app_config, a browser for http links installed. */
fun startMain(config: ConfigEntity): MainActivity {
    forgetFileProviderRoots()
    val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    val browser = ComponentName("b.b", "b.b.B")
    pm.addActivityIfNotPresent(browser)
    pm.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http") })
    val file = File.createTempFile("cfg", ".json").apply { writeText(JSONObject().put("app_config", Gson().toJson(config)).toString()) }
    System.setProperty("remoteconfig.file", file.path)
    try {
        // Idling after setup runs the work that setup posted to the main looper before the test
        // looks at the screen.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { ShadowLooper.idleMainLooper() }
    } finally {
        System.clearProperty("remoteconfig.file")
    }
}
