// Stand-in for com.twilio.voice.CallException (Twilio Voice SDK, not served): why a call failed.
package com.twilio.voice;

public class CallException extends Exception {

    public CallException(String message) {
        super(message);
    }
}
