/*
 * Lazily builds one ThreadPoolExecutor per helper from the sizes it is given, and routes execute
 * and remove through it. The executor is created on first use under a lock on the class object,
 * which all helpers share.
 */
package app.dispatch

import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class ThreadPoolHelper(
    private val corePoolSize: Int,
    private val maximumPoolSize: Int,
    private val keepAliveTime: Long
) {

    private var executor: ThreadPoolExecutor? = null

    private fun createExecutor(): ThreadPoolExecutor {
        // The queue holds at most 128 waiting tasks, and the pool grows past its core size only
        // once the queue is full. AbortPolicy then throws RejectedExecutionException if all
        // maximum threads are busy.
        val workQueue = LinkedBlockingDeque<Runnable>(128)
        val threadFactory = Executors.defaultThreadFactory()
        val handler = ThreadPoolExecutor.AbortPolicy()
        return ThreadPoolExecutor(
            corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS,
            workQueue, threadFactory, handler
        )
    }

    fun execute(task: Runnable) {
        getExecutor().execute(task)
    }

    fun remove(task: Runnable): Boolean {
        return getExecutor().remove(task)
    }

    fun getExecutor(): ThreadPoolExecutor {
        if (executor == null) {
            synchronized(ThreadPoolHelper::class.java) {
                if (executor == null) {
                    executor = createExecutor()
                }
            }
        }
        return executor!!
    }
}
