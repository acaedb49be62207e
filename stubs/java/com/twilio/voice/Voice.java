// Stand-in for com.twilio.voice.Voice (Twilio Voice SDK, not served; its native code can't run here):
// places a call that connects through its listener, and turns call push data into call invites.
package com.twilio.voice;

import android.content.Context;

import java.util.Map;
import java.util.UUID;

public class Voice {

    /** A call to params "To" from params "From"; it connects on the main looper, or fails with no token. */
    public static Call call(Context context, String accessToken, Map<String, String> params, Call.Listener listener) {
        Call call = new Call("CA" + UUID.randomUUID().toString().replace("-", ""), params.get("From"), params.get("To"), listener);
        if (accessToken == null || accessToken.isEmpty()) {
            call.fail(new CallException("Invalid access token"));
        } else {
            call.connect();
        }
        return call;
    }

    /** Hands a call or cancel push to the listener; false (and nothing called) for any other data. */
    public static boolean handleMessage(Map<String, String> data, MessageListener listener) {
        String type = data.get("twi_message_type");
        if ("twilio.voice.call".equals(type)) {
            listener.onCallInvite(new CallInvite(data.get("twi_from"), data.get("twi_to"), data.get("twi_call_sid")));
            return true;
        }
        if ("twilio.voice.cancel".equals(type)) {
            listener.onCancelledCallInvite(new CancelledCallInvite(data.get("twi_call_sid")));
            return true;
        }
        return false;
    }
}
