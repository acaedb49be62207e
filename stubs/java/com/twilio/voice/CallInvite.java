// Stand-in for com.twilio.voice.CallInvite (Twilio Voice SDK, not served; its native code can't run here):
// an incoming call offered by a push; Serializable because the app passes it in an Intent extra.
package com.twilio.voice;

import android.content.Context;

import com.dalvomex.PhoneNetwork;

import java.io.Serializable;

public class CallInvite implements Serializable {

    private final String from;
    private final String to;
    private final String callSid;

    CallInvite(String from, String to, String callSid) {
        this.from = from;
        this.to = to;
        this.callSid = callSid;
    }

    public String getFrom() {
        return from;
    }

    public String getCallSid() {
        return callSid;
    }

    /** Answers: the call connects on the main looper like a placed one. */
    public Call accept(Context context, Call.Listener listener) {
        Call call = new Call(callSid, from, to, listener);
        call.connect();
        return call;
    }

    /** Declines: the voice service ends the call at the network (the caller hears it end), uncharged. */
    public void reject(Context context) {
        PhoneNetwork.callRejected(callSid);
    }
}
