/*
 * Builds a fixed registry of update-check file descriptors keyed by environment name, reached
 * through the single Companion instance. getDefaultEnvironment returns the key of the production
 * entry, so callers can pick that entry from getConfigs without naming it themselves.
 */
package com.bralevik.ccfree.config;

import java.util.HashMap;

public final class UpdateConfigs {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        private final S3FileInfo productionConfig() {
            S3FileInfo info = new S3FileInfo();
            info.fileName = "UpdateCheck_prod.json";
            return info;
        }

        private final S3FileInfo qaConfig() {
            S3FileInfo info = new S3FileInfo();
            info.fileName = "UpdateCheck_nonprod.json";
            return info;
        }

        /**
         * Each call builds a new map with new S3FileInfo objects for "production" and "qa", so
         * changes one caller makes to the result never reach later calls.
         */
        public final HashMap<String, S3FileInfo> getConfigs() {
            HashMap<String, S3FileInfo> configs = new HashMap<>();
            configs.put("production", productionConfig());
            configs.put("qa", qaConfig());
            return configs;
        }

        public final String getDefaultEnvironment() {
            return "production";
        }

        public final String getName() {
            return "UpdateConfigs";
        }

        public final int getVersion() {
            return 1;
        }
    }
}
