package com.bralevik.ccfree.config

class ConfigAccessor {

    fun getName(): String {
        return loadConfiguration().fileName
    }

    private var configuration: Configuration? = null

    // Loads the configuration on first use and caches it
    private fun loadConfiguration(): Configuration {
        if (configuration == null) {
            configuration = b.a.a.a.a_2.a() as Configuration?
        }
        // Throws if the loader returned null; a null result is retried next call.
        return configuration as Configuration
    }

}
