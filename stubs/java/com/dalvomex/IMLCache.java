package com.dalvomex;

import java.io.File;

/**
 * Stands in for the backend SDK's cache interface, which FileCache implements. An entry is one
 * cached answer, found again by op, version, condition and tag.
 */
interface IMLCache {

    File writeEntry(Entry entry);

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
