// Stand-in for com.twilio.voice.CancelledCallInvite (Twilio Voice SDK, not served): the caller hung up
// before the invite was answered.
package com.twilio.voice;

public class CancelledCallInvite {

    private final String from;
    private final String to;
    private final String callSid;

    CancelledCallInvite(String from, String to, String callSid) {
        this.from = from;
        this.to = to;
        this.callSid = callSid;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getCallSid() {
        return callSid;
    }
}
