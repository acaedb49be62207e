package com.dalvomex;

import com.dalvomex.exception.MLException;

/**
 * Stands in for the backend SDK's file-save callback: e is null once the file is stored. Called
 * on the main thread.
 */
public interface SaveCallback {
    void done(MLException e);
}
