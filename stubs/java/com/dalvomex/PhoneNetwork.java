package com.dalvomex;

import org.json.JSONException;

import java.io.IOException;

/**
 * Stands in for the phone network handing things over to the backend (the server that can't be
 * had): texts, call recordings and voicemails from outside numbers, incoming calls, and the end
 * of connected or rejected calls. The
 * backend stores them for the user owning the called number and pushes to the app as FCM would.
 * Call on the main thread.
 */
public class PhoneNetwork {

    /**
     * An SMS from an outside number: stored for fetchUserMessages and a "message" push, unless
     * nobody here owns `to` or its owner blocked texts from `from`.
     */
    public static void receiveMessage(String from, String to, String body) {
        try {
            Backend.receiveMessage(from, to, body);
        } catch (JSONException e) {
            throw new Backend.Unavailable(e);
        }
    }

    /**
     * A call recording or voicemail for a user's number: the audio goes to the file store, a record
     * to fetchUserRecordings, then a "recording" push.
     */
    public static void receiveRecording(String from, String to, boolean voiceMail, byte[] audio) {
        try {
            Backend.receiveRecording(from, to, voiceMail, audio);
        } catch (JSONException | IOException e) {
            throw new Backend.Unavailable(e);
        }
    }

    /**
     * A call to a user's number: sets the owner's last_called_number, then an incoming-call push.
     * Returns the call's sid, or null when the call doesn't ring (nobody owns `to`, the owner
     * blocked calls from `from`, or the number is in airplane mode).
     */
    public static String incomingCall(String from, String to) {
        try {
            return Backend.incomingCall(from, to);
        } catch (JSONException e) {
            throw new Backend.Unavailable(e);
        }
    }

    /**
     * A connected call has ended (the voice service tells the server when and how long): the
     * backend charges the user's minutes or coins for it and bills it.
     */
    public static void callEnded(String callSid, String from, String to, int seconds) {
        try {
            Backend.callEnded(callSid, from, to, seconds);
        } catch (JSONException e) {
            throw new Backend.Unavailable(e);
        }
    }

    /**
     * The called user rejected the call before answering it: it stops ringing, and nothing is
     * charged or billed.
     */
    public static void callRejected(String callSid) {
        Backend.callRejected(callSid);
    }

    /**
     * The caller hung up before the call was answered: a cancel push for that call.
     */
    public static void cancelCall(String callSid) {
        try {
            Backend.cancelCall(callSid);
        } catch (JSONException e) {
            throw new Backend.Unavailable(e);
        }
    }
}
