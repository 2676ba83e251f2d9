package app.bratadex.task

import android.content.Context

/**
 * Process-wide settings, filled in once by the Application at start.
 */
class BasicConfig private constructor() {

    lateinit var appContext: Context

    var versionCode: Int? = null

    companion object {
        private val instance = BasicConfig()

        @JvmStatic
        fun getInstance(): BasicConfig = instance
    }
}
