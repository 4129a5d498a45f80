package lib.config.core.defaults

/**
 * The servers ApiClient talks to. Runs and tests point them elsewhere (at this machine) by
 * setting AppConfig.config to a DefaultConfig with other URLs.
 */
open class DefaultConfig(
    val apiBaseUrl: String = "https://api.example/",
    val ffBaseUrl: String = "https://app.example/modules/ff/"
)
