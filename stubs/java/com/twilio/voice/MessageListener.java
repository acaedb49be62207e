// Stand-in for com.twilio.voice.MessageListener (Twilio Voice SDK, not served): receives what
// Voice.handleMessage makes of a call push.
package com.twilio.voice;

public interface MessageListener {
    void onCallInvite(CallInvite callInvite);

    void onCancelledCallInvite(CancelledCallInvite cancelledCallInvite);
}
