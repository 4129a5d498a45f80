package logging.core

import timber.log.Timber

/**
 * The app's logger, over Timber: nothing is printed until a Tree is planted.
 */
object Logger {
    fun e(message: String) = Timber.e(message)

    fun log(message: String) = Timber.d(message)
}
