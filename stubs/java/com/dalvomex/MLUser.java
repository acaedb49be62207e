package com.dalvomex;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the backend SDK's user. The current user is kept in the SDK's preferences, so it
 * survives a restart until another user logs in.
 */
public class MLUser {

    private static final String PREFERENCES = "dalvomex";
    private static final String CURRENT_USER = "currentUser";

    String userName;
    String email;
    String password;
    String sessionToken;
    boolean anonymous;

    public MLUser() {
    }

    public static MLUser getCurrentUser() {
        String json = preferences().getString(CURRENT_USER, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            MLUser user = new MLUser();
            user.userName = object.getString("userName");
            user.sessionToken = object.getString("sessionToken");
            user.anonymous = object.getBoolean("anonymous");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }

    static void setCurrentUser(MLUser user) {
        JSONObject object = new JSONObject();
        try {
            object.put("userName", user.userName);
            object.put("sessionToken", user.sessionToken);
            object.put("anonymous", user.anonymous);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        preferences().edit().putString(CURRENT_USER, object.toString()).commit();
    }

    static SharedPreferences preferences() {
        return DalvoMex.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getSessionToken() {
        return sessionToken;
    }
}
