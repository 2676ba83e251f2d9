package common

import com.teltator.legends.bratadex.MultiProcessSharedPref

/**
 * Per virtual user flags, kept in MultiProcessSharedPref so every process sees them.
 */
class VirtualUserSettings private constructor() {

    fun setEnabled(id: Int, on: Boolean) {
        MultiProcessSharedPref.getInstance().putBoolean("virtual_user_enabled_$id", on)
    }

    companion object {
        private val instance = VirtualUserSettings()

        fun get(): VirtualUserSettings = instance
    }
}
