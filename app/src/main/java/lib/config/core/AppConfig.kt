package lib.config.core

import android.app.Application
import lib.config.core.defaults.DefaultConfig

/**
 * The app's settings, set up once by App.onCreate.
 */
object AppConfig {
    lateinit var application: Application
        private set

    var config: DefaultConfig = DefaultConfig()

    fun setup(app: Application) {
        application = app
    }
}
