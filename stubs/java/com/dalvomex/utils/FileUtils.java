package com.dalvomex.utils;

import java.io.File;
import java.util.List;

/**
 * Stands in for the backend SDK's file helpers: deleting files and folders.
 */
public class FileUtils {

    public static void deleteFiles(List<File> files) {
        if (files == null) {
            return;
        }
        for (File file : files) {
            recursiveDelete(file);
        }
    }

    public static void recursiveDelete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                recursiveDelete(child);
            }
        }
        file.delete();
    }
}
