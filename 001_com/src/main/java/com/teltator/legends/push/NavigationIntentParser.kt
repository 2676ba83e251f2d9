/*
 * Turns push data into NotifyInfo objects with Gson, either from the string extra of an Intent or
 * from a raw message body. parsePushMsg decodes the bytes as UTF-8 and passes the text to
 * parseNotifyInfo, which parses it with a fresh Gson and sets pushFromThird to false.
 * parsePayloadDataFromIntent uses the shared gson field and leaves pushFromThird as parsed. The
 * byte and string paths return null on empty input or any exception, while the Intent path lets
 * Gson errors reach the caller.
 */
package com.teltator.legends.push

import android.content.Intent
import android.support.annotation.Keep
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.teltator.legends.bratadex.utils.LogUtils
import java.nio.charset.Charset

@Keep
object NavigationIntentParser {

    private const val TAG = "NavigationIntentParser"

    private const val PUSH_INTENT_PAYLOAD_EXTRA = "payload"

    private const val MODULE_VIDEO = "/video"

    private const val MODULE_PARAM_VIDEOID = "videoId"

    var gson = GsonBuilder()
        .create()

    /**
     * 解析push intent数据结构
     */
    fun parsePayloadDataFromIntent(intent: Intent?): NotifyInfo? {
        if (intent == null) {
            return null
        }
        val payload = intent.getStringExtra(PUSH_INTENT_PAYLOAD_EXTRA)
        // TextUtils.isEmpty treats a missing extra and an empty string alike, so both return null
        // before Gson is called.
        if (TextUtils.isEmpty(payload)) {
            return null
        }
        return gson.fromJson(payload, NotifyInfo::class.java)
    }

    fun parsePushMsg(msgBody: ByteArray?): NotifyInfo? {
        var notifyInfo: NotifyInfo? = null

        if (msgBody == null || msgBody.isEmpty()) {
            LogUtils.d(TAG, "msgBody null")
        } else {
            try {
                // Malformed byte sequences are replaced during decoding rather than thrown, so bad
                // bytes usually surface later as a JSON error.
                val msgString = String(msgBody, Charset.forName("UTF-8"))
                notifyInfo = parseNotifyInfo(msgString)
            } catch (e: Exception) {
                LogUtils.e(TAG, "parseJson notifyInfo error:$e")
            }

        }

        return notifyInfo
    }

    fun parseNotifyInfo(msgBody: String?): NotifyInfo? {
        var notifyInfo: NotifyInfo? = null

        if (TextUtils.isEmpty(msgBody)) {
            return null
        }

        try {
            LogUtils.i(TAG, "parsePushMsg msgbody = $msgBody")
            val gson = Gson()
            notifyInfo = gson.fromJson(msgBody, NotifyInfo::class.java)
            // If Gson yields null, for example for the text "null", the !! throws and the catch
            // below turns that into a null result.
            notifyInfo!!.pushFromThird = false
            LogUtils.i(TAG, "parsePushMsg info= $notifyInfo")
        } catch (e: Exception) {
            notifyInfo = null
            LogUtils.e(TAG, "parseJson notifyInfo error:$e")
        }

        return notifyInfo
    }
}
