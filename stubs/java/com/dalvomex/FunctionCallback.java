package com.dalvomex;

import com.dalvomex.exception.MLException;

/**
 * Stands in for the backend SDK's cloud-function callback: the function's result, or the error
 * (then the result is null). Called on the main thread.
 */
public interface FunctionCallback<T> {
    void done(T t, MLException e);
}
