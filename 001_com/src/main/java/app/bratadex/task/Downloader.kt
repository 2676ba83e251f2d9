package app.bratadex.task

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener1
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist
import java.io.File

/**
 * Downloads one url into parentDir/fileName through okdownload, whose callbacks arrive on the main
 * thread.
 */
object Downloader {

    private const val PROGRESS_INTERVAL_MILLIS = 200

    fun download(passIfCompleted: Boolean?, url: String, parentDir: File, fileName: String, priority: Int?,
                 listener: DownloadListener) {
        val builder = DownloadTask.Builder(url, parentDir)
            .setFilename(fileName)
            .setMinIntervalMillisCallbackProcess(PROGRESS_INTERVAL_MILLIS)
        passIfCompleted?.let { builder.setPassIfAlreadyCompleted(it) }
        priority?.let { builder.setPriority(it) }
        builder.build().enqueue(object : DownloadListener1() {
            override fun taskStart(task: DownloadTask, model: Listener1Assist.Listener1Model) = listener.onStart()

            override fun retry(task: DownloadTask, cause: ResumeFailedCause) = Unit

            override fun connected(task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) = Unit

            override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
                if (totalLength > 0) listener.onProgress(currentOffset.toFloat() / totalLength, totalLength.toInt())
            }

            override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?,
                                 model: Listener1Assist.Listener1Model) = listener.onEnd(cause, realCause)
        })
    }
}
