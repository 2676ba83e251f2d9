package lib

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import com.lody.virtual.client.core.VCore

/**
 * Installs, checks and launches apps in the virtual space through the engine (VCore).
 */
class AppControllerImpl private constructor(private val app: Application) {

    companion object {
        @Volatile
        private var INSTANCE: AppControllerImpl? = null

        @JvmStatic
        fun getInstance(app: Application): AppControllerImpl {
            return INSTANCE ?: synchronized(AppControllerImpl::class.java) {
                INSTANCE ?: AppControllerImpl(app).apply {
                    INSTANCE = this
                }
            }
        }
    }

    /** Whether the package is installed on the device itself. */
    fun isOutsideInstalled(pkg: String): Boolean {
        return try {
            app.packageManager.getPackageInfo(pkg, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /** Installs the device's copy of the package into the virtual space; throws when it is not on the device. */
    fun installApp(context: Context, pkg: String) {
        if (!VCore.get().installPackage(pkg)) {
            throw IllegalStateException("$pkg is not installed on the device")
        }
    }

    fun isAppRunning(pkg: String, userId: Int): Boolean {
        return VCore.get().isAppRunning(pkg, userId)
    }

    /** False when nothing was started: not installed for the user, or no launch activity. */
    fun launchApp(pkg: String, userId: Int): Boolean {
        return VCore.get().launchApp(pkg, userId)
    }
}
