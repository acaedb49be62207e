package com.dalvomex.utils;

import java.io.File;

/**
 * Stands in for the backend SDK's file handle factory: a handle for an absolute file, and a
 * handle whose folder operations (the ones the cache runs on it) run one at a time.
 */
public class FileHandles {

    public static FileHandle absolute(File file) {
        return new FileHandle(file);
    }

    public static FileHandle synchronizedHandle(final FileHandle handle) {
        return new FileHandle(handle.getFile()) {
            @Override
            public synchronized boolean mkDirs() {
                return handle.mkDirs();
            }

            @Override
            public synchronized void deleteChildren() {
                handle.deleteChildren();
            }
        };
    }
}
