/*
 * Wraps the default uncaught-exception handler. When no activity is started, a crash kills the
 * process quietly; otherwise the crash goes to the previous handler. ForegroundTracker supplies
 * the started-activity count. The count changes only in its lifecycle callbacks, so it has to be
 * registered as lifecycle callbacks to track anything.
 */
package app.crash

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Process
import logging.core.Logger

/**
 * For avoiding crash occurring in background
 */
object CrashGuard {

    /**
     * The handler that is default at call time becomes the fallback for foreground crashes.
     */
    fun install() {
        // crash in background. just kill the process.
        Thread.setDefaultUncaughtExceptionHandler(BackgroundExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()))
    }

    private class BackgroundExceptionHandler(private val defaultHandler: Thread.UncaughtExceptionHandler?) :
        Thread.UncaughtExceptionHandler {
        override fun uncaughtException(t: Thread, e: Throwable) {
            e.printStackTrace()
            // A count of 0 means every started activity has stopped. For example, start A (1),
            // start B (2), stop A (1), stop B (0). The process is then killed instead of passing
            // the crash on.
            if (ForegroundTracker.activeCount == 0) {
                Logger.log("isBackground just kill the process without annoying users")
                Process.killProcess(Process.myPid())
            } else {
                defaultHandler!!.uncaughtException(t, e)
            }
        }
    }

    /**
     * 记录当前 foreground activity 状态：0，无 activity
     */
    object ForegroundTracker : Application.ActivityLifecycleCallbacks {
        /**
         * Starts at 0, rises on each onActivityStarted and falls on each onActivityStopped. The
         * other callbacks leave it unchanged.
         */
        var activeCount = 0
        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityStarted(activity: Activity) {
            activeCount++
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityStopped(activity: Activity) {
            activeCount--
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }
    }
}
