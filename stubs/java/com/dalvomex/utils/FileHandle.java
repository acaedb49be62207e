package com.dalvomex.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stands in for the backend SDK's file handle: one file or folder, with operations that report
 * failure by their result instead of throwing. Made through FileHandles.
 */
public class FileHandle {

    private final File file;

    FileHandle(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public boolean mkDirs() {
        return file.mkdirs();
    }

    public void deleteChildren() {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                FileUtils.recursiveDelete(child);
            }
        }
    }

    public boolean createNewFile() {
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public boolean tryWriteString(String text) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The whole file as UTF-8 text, or null when it can't be read.
     */
    public String tryReadString() {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
