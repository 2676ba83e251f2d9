package app.bratadex.task

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.Log
import com.teltator.legends.bratadex.utils.LogUtils
import java.util.concurrent.atomic.AtomicBoolean

/**
 * HandlerThread based class that sends a message repeatedly, the delayed time can be specified in
 * constructor. Inherit classes implement [BaseIntervalTask.onJobStarted] to do what they
 * want in the Looper thread each time the message arrives.
 */

abstract class BaseIntervalTask(private val context: Context, private var intervalTime: Long,
                                name: String) : HandlerThread(name) {
    companion object {
        private val TAG = BaseIntervalTask::class.java.simpleName
        private const val MIN_PERIOD = 10L
    }

    private var handler: Handler? = null
    @Volatile
    private var paused: AtomicBoolean = AtomicBoolean(false)

    private val DEFAULT_MSG_ID = 100
    private val MODIFY_TIME_MSG_ID = 101

    private val handlerCallback = Handler.Callback {
        if (it.what == DEFAULT_MSG_ID) {
            endRefreshTime = System.currentTimeMillis()
            onJobStarted()
            startRefreshTime = System.currentTimeMillis()
            if (!paused.get()) sendMsg()
        }else if (it.what == MODIFY_TIME_MSG_ID){
            val modifiedTime = it.obj as Long
            if (intervalTime != modifiedTime) {
                intervalTime = modifiedTime
                removeMsg()
                if (!paused.get()) sendMsg()
            }
        }
        true
    }

    /**
     * @return the constructed parameter of the inherit class.
     */
    protected fun getContext() = context

    override fun onLooperPrepared() {
        handler = Handler(looper, handlerCallback)
        removeMsg()
        sendMsg()
    }

    fun setIntervalTime(time: Long) {
        handler?.removeMessages(MODIFY_TIME_MSG_ID)
        handler?.sendMessage(Message.obtain().apply {
            what = MODIFY_TIME_MSG_ID
            obj = time
        })
    }

    override fun start() {
        if (isAlive) resumeTask() else {
            try {
                super.start()
            } catch (throwable: Throwable) {
                LogUtils.e(TAG, "start thread occurs error : ${Log.getStackTraceString(throwable)}")
            }
        }
    }

    /**
     * pause the task temporary
     */
    fun pauseTask() {
        if (paused.compareAndSet(false, true)) {
            removeMsg()
        }
    }

    /**
     * resume the task when the thread is not interrupted
     */
    fun resumeTask() {
        if (isInterrupted) return
        if (paused.compareAndSet(true, false)) {
            sendMsg()
        }
    }

    /**
     * when task need quit, with quitSafely called
     */
    open fun destroyTask() {
        quitSafely()
    }

    protected abstract fun onJobStarted()

    private var startRefreshTime:Long = 0
    private var endRefreshTime:Long = 0


    private fun sendMsg() {
        if(intervalTime > 0){
            handler?.sendEmptyMessageDelayed(DEFAULT_MSG_ID, intervalTime)
        }else{
            handler?.sendEmptyMessage(DEFAULT_MSG_ID)
        }

    }

    /**
     * remove the pending default message when the task pauses or the interval changes
     */
    private fun removeMsg() {
        handler?.removeMessages(DEFAULT_MSG_ID)
    }
}
