package com.dalvomex.utils;

/**
 * Stands in for the backend SDK's utilities; only the separator used in cache file names.
 */
public class MLUtils {

    public enum Separator {
        WAVE("~");

        private final String value;

        Separator(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }
}
