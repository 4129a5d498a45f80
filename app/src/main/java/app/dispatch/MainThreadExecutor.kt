/*
 * Offers two dispatch paths. The pool executor runs tasks on worker threads; it is taken once from
 * ThreadPoolManager when this object first loads. A Handler on the main Looper queues work onto
 * the main thread.
 */
package app.dispatch

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ThreadPoolExecutor

object MainThreadExecutor {

    private var handler: Handler = Handler(Looper.getMainLooper())

    private val executor: ThreadPoolExecutor = ThreadPoolManager.getHelper().getExecutor()

    fun getExecutor(): ThreadPoolExecutor {
        return executor
    }

    fun executeTask(runnable: Runnable) {
        executor.execute(runnable)
    }

    fun executeFunction(f: () -> Unit) {
        executor.execute(FunctionRunnable(f))
    }

    fun postToMain(runnable: Runnable) {
        handler.post(runnable)
    }

    fun postFunctionToMain(f: () -> Unit) {
        handler.post(FunctionRunnable(f))
    }
}
