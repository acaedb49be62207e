package com.dalvomex;

/**
 * Stands in for the backend SDK's anonymous-user helper: a new anonymous user made by the
 * in-process Backend, and whether a user is anonymous.
 */
public class MLAnonymousUtils {

    public static boolean isLinked(MLUser user) {
        return user != null && user.anonymous;
    }

    public static void loginInBackground(LogInCallback callback) {
        MLUser user = Backend.logInAnonymously();
        MLUser.setCurrentUser(user);
        MLUserManager.postLogIn(callback, user, null);
    }
}
