package com.bralevik.ccfree.config

class ConfigAccessor {

    fun getName(): String {
        return loadConfiguration().fileName
    }

    private var configuration: S3FileInfo? = null

    // Loads the configuration on first use and caches it
    private fun loadConfiguration(): S3FileInfo {
        if (configuration == null) {
            configuration = b.a.a.a.a_2.a() as S3FileInfo?
        }
        // Throws if the loader returned null; a null result is retried next call.
        return configuration as S3FileInfo
    }

}
