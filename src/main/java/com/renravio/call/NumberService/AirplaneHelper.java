package com.renravio.call.NumberService;

import android.content.Context;
import android.content.SharedPreferences;

import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.Tools.NotificationCenter;
import com.renravio.call.Tools.NotificationType;
import com.dalvomex.DalvoMex;
import com.dalvomex.FunctionCallback;
import com.dalvomex.MLCloudManager;
import com.dalvomex.exception.MLException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Airplane mode and the automatic replies to calls and messages of each of the user's numbers. The
 * server keeps them (cloud function "airplaneMode", echoed in the userInfo numbers); a copy is kept
 * in preferences so screens can read it synchronously.
 */
public class AirplaneHelper {

    private static final String kAirplane = "_airplane";
    private static final String kCallReply = "_callReply";
    private static final String kMessageReply = "_messageReply";

    private static SharedPreferences preferences() {
        return DalvoMex.getApplicationContext().getSharedPreferences("AirplaneModeInfo", Context.MODE_PRIVATE);
    }

    /**
     * Takes over the settings of every number in the userInfo reply; a missing reply text is
     * removed, a missing airplane flag counts as off.
     */
    public static void storeNumberInfos(List<Map> numbers) {
        SharedPreferences.Editor editor = preferences().edit();
        for (Map info : PhoneNumbersUtil.nullToEmpty(numbers)) {
            String number = (String) info.get("number");
            Boolean airplane = (Boolean) info.get("airplane");
            editor.putBoolean(number + kAirplane, airplane != null && airplane);
            editor.putString(number + kCallReply, (String) info.get("callReply"));
            editor.putString(number + kMessageReply, (String) info.get("messageReply"));
        }
        editor.commit();
    }

    /**
     * The reply text spoken to callers, "" when none is set.
     */
    public static String autoReplyToCallForNumber(String number) {
        return preferences().getString(number + kCallReply, "");
    }

    /**
     * The reply text sent back to messages, "" when none is set.
     */
    public static String autoReplyToMessageForNumber(String number) {
        return preferences().getString(number + kMessageReply, "");
    }

    public static boolean beAirPlanOnForNumber(String number) {
        return preferences().getBoolean(number + kAirplane, false);
    }

    /**
     * Sets airplane mode for the number on the server. A null greeting URL or reply text keeps the
     * current one; an empty greeting URL goes back to the official greeting. On success the
     * settings are stored locally, then the callback runs and kAirPlanInfoDidChanged is posted.
     */
    public static void changeAirplaneMode(final boolean on, final String greetingFileUrl, final String callReplyText, final String messageReplyText, final String number, final CloudNumberService.APICallbackMap callback) {
        Map params = new HashMap();
        params.put("email", PhoneNumbersUtil.currentEmail());
        params.put("number", number);
        params.put("airplane", on);
        if (greetingFileUrl != null) {
            params.put("greetingFile", greetingFileUrl);
        }
        if (callReplyText != null) {
            params.put("callReply", callReplyText);
        }
        if (messageReplyText != null) {
            params.put("messageReply", messageReplyText);
        }
        MLCloudManager.callFunctionInBackground("airplaneMode", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, MLException e) {
                boolean isSucess = (map != null && (int) map.get("code") == 200) ? true : false;
                if (isSucess) {
                    SharedPreferences.Editor editor = preferences().edit();
                    editor.putBoolean(number + kAirplane, on);
                    if (callReplyText != null) {
                        editor.putString(number + kCallReply, callReplyText);
                    }
                    if (messageReplyText != null) {
                        editor.putString(number + kMessageReply, messageReplyText);
                    }
                    editor.commit();
                    if (greetingFileUrl != null) {
                        AppDatabase.sharedDatabase().updateGratingFilr(number, greetingFileUrl);
                    }
                }
                if (callback != null) {
                    callback.onResponse(isSucess, map, e);
                }
                if (isSucess) {
                    NotificationCenter.postNotification(DalvoMex.getApplicationContext(), NotificationType.kAirPlanInfoDidChanged, null);
                }
            }
        });
    }
}
