package com.dalvomex;

import java.io.File;
import java.util.List;

/**
 * Stands in for the backend SDK's cache interface, which FileCache implements. An entry is one
 * cached answer, found again by op, version, condition and tag.
 */
interface IMLCache {

    void clear();

    void remove(Entry entry);

    File writeEntry(Entry entry);

    void removeFiles(List<File> files);

    List<File> listFiles2(int maxFiles);

    Entry get(Entry entry, long maxAge);

    class Entry {
        String op;
        int version;
        String condition;
        String tag;
        String data;
        long createTime;
    }
}
