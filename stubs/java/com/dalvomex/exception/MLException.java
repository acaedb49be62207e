package com.dalvomex.exception;

/**
 * Stands in for the backend SDK's exception: a failed call. toString() is the plain message, as
 * the app shows it to the user.
 */
public class MLException extends Exception {

    public MLException(String message) {
        super(message);
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
