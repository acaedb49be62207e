package com.dalvomex;

import java.io.File;

/**
 * Stands in for the backend SDK's file: bytes or a local file to upload under a name. getUrl() is
 * null until MLFileManager has stored it, then "localhost:<port>/<path>" (no scheme).
 */
public class MLFile {

    final String name;
    final byte[] data;
    final File file;
    String url;

    public MLFile(String name, byte[] data) {
        this.name = name;
        this.data = data;
        this.file = null;
    }

    public MLFile(String name, File file) {
        this.name = name;
        this.data = null;
        this.file = file;
    }

    public String getUrl() {
        return url;
    }
}
