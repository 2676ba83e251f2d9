package app.bratadex.task

import com.liulishuo.okdownload.core.cause.EndCause

/**
 * Callbacks of [Downloader.download], all on the main thread.
 */
interface DownloadListener {
    fun onStart()

    /**
     * @param fraction bytes so far divided by [total], from 0 to 1
     */
    fun onProgress(fraction: Float, total: Int)

    fun onEnd(cause: EndCause, realCause: Exception?)
}
