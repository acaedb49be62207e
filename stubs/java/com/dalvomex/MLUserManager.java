package com.dalvomex;

import com.dalvomex.exception.MLException;

/**
 * Stands in for the backend SDK's user manager: sign-up, log-in with a password, and log-in with a
 * session token, answered by the in-process Backend. The answer is computed at once and the
 * callback posted to the main thread.
 */
public class MLUserManager {

    /**
     * Sign-up does not make the new user current. When the current user is anonymous, its
     * numbers, coins and contacts move to the new account.
     */
    public static void signUpInBackground(final MLUser user, final SignUpCallback callback) {
        MLException error = null;
        try {
            MLUser current = MLUser.getCurrentUser();
            Backend.signUp(user.userName, user.password,
                    current != null && current.anonymous ? current.userName : null);
        } catch (MLException e) {
            error = e;
        }
        final MLException finalError = error;
        DalvoMex.post(new Runnable() {
            @Override
            public void run() {
                callback.done(finalError);
            }
        });
    }

    public static void logInInBackground(String username, String password, LogInCallback callback) {
        MLUser user = null;
        MLException error = null;
        try {
            user = Backend.logIn(username, password);
            MLUser.setCurrentUser(user);
        } catch (MLException e) {
            error = e;
        }
        postLogIn(callback, user, error);
    }

    public static void becomeInBackground(String sessionToken, LogInCallback callback) {
        MLUser user = null;
        MLException error = null;
        try {
            user = Backend.become(sessionToken);
            MLUser.setCurrentUser(user);
        } catch (MLException e) {
            error = e;
        }
        postLogIn(callback, user, error);
    }

    static void postLogIn(final LogInCallback callback, final MLUser user, final MLException error) {
        DalvoMex.post(new Runnable() {
            @Override
            public void run() {
                callback.done(user, error);
            }
        });
    }
}
