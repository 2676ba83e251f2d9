package lib

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The scheduler of the Android main thread.
 */
object MainScheduler {
    fun get(): Scheduler = AndroidSchedulers.mainThread()
}
