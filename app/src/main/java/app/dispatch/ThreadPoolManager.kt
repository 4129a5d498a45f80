/*
 * Holds one process-wide ThreadPoolHelper, created lazily under a class lock and sized from the
 * CPU count.
 */
package app.dispatch

object ThreadPoolManager {

    private var threadPool: ThreadPoolHelper? = null

    private val cpuCount = Runtime.getRuntime().availableProcessors()

    private val corePoolSize = cpuCount + 1

    /**
     * With 8 processors the pool has 9 core threads and at most 17, and extra idle threads are
     * dropped after 10 seconds.
     */
    private val maximumPoolSize = cpuCount * 2 + 1

    private const val keepAliveTime = 10L

    private fun createHelper(): ThreadPoolHelper {
        return ThreadPoolHelper(corePoolSize, maximumPoolSize, keepAliveTime)
    }

    fun getHelper(): ThreadPoolHelper {
        if (threadPool == null) {
            synchronized(ThreadPoolManager::class.java) {
                if (threadPool == null) {
                    threadPool = createHelper()
                }
            }
        }
        return threadPool!!
    }
}
