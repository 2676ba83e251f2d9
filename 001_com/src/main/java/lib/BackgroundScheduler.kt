package lib

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/**
 * The scheduler for blocking work (install, launch).
 */
object BackgroundScheduler {
    fun get(): Scheduler = Schedulers.io()
}
