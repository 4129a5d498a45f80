/*
 * Checks CrashGuard and the task dispatchers. It covers ForegroundTracker's count of started
 * activities and the uncaught-exception handler. That handler kills the process quietly when
 * nothing is in the foreground and otherwise defers to the handler installed before it. It also
 * covers where pool tasks and main-thread posts run, and the pool's capacity. The handler test
 * restores the default handler and the count it changed.
 */
package cn.com.lorrovia

import android.os.Looper
import android.os.Process
import app.crash.CrashGuard
import app.dispatch.MainThreadExecutor
import app.dispatch.ThreadPoolHelper
import cn.com.lorrovia.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowProcess
import java.util.concurrent.CountDownLatch
import java.util.concurrent.RejectedExecutionException

@RunWith(RobolectricTestRunner::class)
class CrashGuardAndPoolTest {

    @Test
    fun foregroundTrackerCountsStartedActivities() {
        val before = CrashGuard.ForegroundTracker.activeCount
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // setup() runs the activity through onResume, which raises the count by one.
        // pause().stop() lowers it again.
        assertEquals(before + 1, CrashGuard.ForegroundTracker.activeCount)
        controller.pause().stop()
        assertEquals(before, CrashGuard.ForegroundTracker.activeCount)
    }

    @Test
    fun uncaughtExceptionKillsQuietlyInTheBackgroundElseGoesToThePreviousHandler() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        val count = CrashGuard.ForegroundTracker.activeCount
        val seen = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> seen.add(e) }
        // The recording handler is set first, so install() keeps it as the handler to defer to.
        CrashGuard.install()
        val guard = Thread.getDefaultUncaughtExceptionHandler()!!
        val crash = IllegalStateException("boom")

        CrashGuard.ForegroundTracker.activeCount = 1
        guard.uncaughtException(Thread.currentThread(), crash)
        // With one activity counted, the crash is passed on and the process stays alive.
        assertEquals(listOf<Throwable>(crash), seen)
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))

        CrashGuard.ForegroundTracker.activeCount = 0
        guard.uncaughtException(Thread.currentThread(), crash)
        assertEquals(1, seen.size)
        // With no activity counted, the crash is not passed on and the process is killed.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        Thread.setDefaultUncaughtExceptionHandler(previous)
        CrashGuard.ForegroundTracker.activeCount = count
    }

    @Test
    fun tasksRunOnThePoolAndPostsOnMainAndAFullPoolRejects() {
        val threads = mutableListOf<Thread>()
        val ran = CountDownLatch(1)
        MainThreadExecutor.executeTask { threads.add(Thread.currentThread()); ran.countDown() }
        ran.await()
        MainThreadExecutor.postToMain { threads.add(Thread.currentThread()) }
        // postToMain only queues the task, which runs the next time the main looper is idled.
        assertEquals(1, threads.size)
        ShadowLooper.idleMainLooper()
        assertNotSame(Looper.getMainLooper().thread, threads[0])
        assertSame(Looper.getMainLooper().thread, threads[1])

        val pool = ThreadPoolHelper(1, 1, 1)
        val release = CountDownLatch(1)
        // Every task blocks on the latch, so the 129 tasks that are taken occupy the pool and its
        // queue, and the next one must be rejected.
        repeat(1 + 128) { pool.execute { release.await() } }
        try {
            pool.execute {}
            throw AssertionError("the 130th task was taken")
        } catch (e: RejectedExecutionException) {
        } finally {
            // Releasing the latch in finally lets the blocked threads end even if the assertion
            // fails.
            release.countDown()
        }
    }
}
