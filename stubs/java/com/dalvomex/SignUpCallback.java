package com.dalvomex;

import com.dalvomex.exception.MLException;

/**
 * Stands in for the backend SDK's sign-up callback: e is null on success. Called on the main
 * thread.
 */
public interface SignUpCallback {
    void done(MLException e);
}
