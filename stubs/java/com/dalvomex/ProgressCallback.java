package com.dalvomex;

/**
 * Stands in for the backend SDK's upload-progress callback: percent goes from 0 to 100. Called on
 * the main thread.
 */
public interface ProgressCallback {
    void done(int percent);
}
