// Stand-in for com.twilio.voice.CancelledCallInvite (Twilio Voice SDK, not served): the caller hung up
// before the invite was answered.
package com.twilio.voice;

public class CancelledCallInvite {

    private final String callSid;

    CancelledCallInvite(String callSid) {
        this.callSid = callSid;
    }

    public String getCallSid() {
        return callSid;
    }
}
