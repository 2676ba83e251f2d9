package app.bratadex.task

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BaseIntervalTaskTest {

    class Task(c: Context) : BaseIntervalTask(c, 100, "tick") {
        @Volatile var runs = 0
        @Volatile var thread: Thread? = null
        override fun onJobStarted() { runs++; thread = Thread.currentThread() }
    }

    class SelfPausing(c: Context) : BaseIntervalTask(c, 100, "pause") {
        @Volatile var runs = 0
        override fun onJobStarted() { runs++; pauseTask() }
    }

    /** Paused while its job runs, it stays paused, also when given a new interval. */
    @Test
    fun pausedTaskStaysPaused() {
        val task = SelfPausing(RuntimeEnvironment.getApplication())
        task.start()
        val looper = shadowOf(task.looper)
        looper.idleFor(Duration.ofMillis(350))
        assertEquals(1, task.runs)
        task.setIntervalTime(30)
        looper.idleFor(Duration.ofMillis(100))
        assertEquals(1, task.runs)
        task.destroyTask()
    }

    /** Runs every interval on its own thread; pause stops it, start() on a live task resumes it,
     *  a new interval applies at once, destroyTask ends the thread. */
    @Test
    fun repeatsPausesResumesRetimesQuits() {
        val task = Task(RuntimeEnvironment.getApplication())
        task.start()
        val looper = shadowOf(task.looper)
        looper.idleFor(Duration.ofMillis(250))
        assertEquals(2, task.runs)
        assertEquals(task, task.thread)

        task.pauseTask()
        looper.idleFor(Duration.ofMillis(300))
        assertEquals(2, task.runs)
        task.start()
        looper.idleFor(Duration.ofMillis(100))
        assertEquals(3, task.runs)

        task.setIntervalTime(30)
        looper.idleFor(Duration.ofMillis(90))
        assertEquals(6, task.runs)

        task.destroyTask()
        task.join(2000)
        assertFalse(task.isAlive)
    }
}
