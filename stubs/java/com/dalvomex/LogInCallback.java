package com.dalvomex;

import com.dalvomex.exception.MLException;

/**
 * Stands in for the backend SDK's log-in callback: the user on success (e null), or null and the
 * error. Called on the main thread.
 */
public interface LogInCallback {
    void done(MLUser user, MLException e);
}
