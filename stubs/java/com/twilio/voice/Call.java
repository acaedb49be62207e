// Stand-in for com.twilio.voice.Call (Twilio Voice SDK, not served; its native code can't run here): a
// call whose connect, failure and hang-up reach its listener on the main looper. When a connected call
// is hung up, the voice service tells the app's server how long it ran (the backend stand-in's
// PhoneNetwork.callEnded), as Twilio's status callback would.
package com.twilio.voice;

import android.os.Handler;
import android.os.Looper;

import com.dalvomex.PhoneNetwork;

public class Call {

    public interface Listener {
        void onConnectFailure(Call call, CallException e);

        void onConnected(Call call);

        void onDisconnected(Call call, CallException e);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String sid;
    private final String from;
    private final String to;
    private final Listener listener;
    private final StringBuilder sentDigits = new StringBuilder();
    private boolean muted;
    private boolean disconnected;
    private long connectedAt;

    Call(String sid, String from, String to, Listener listener) {
        this.sid = sid;
        this.from = from;
        this.to = to;
        this.listener = listener;
    }

    void connect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disconnected) {
                    connectedAt = System.currentTimeMillis();
                    listener.onConnected(Call.this);
                }
            }
        });
    }

    void fail(final CallException e) {
        disconnected = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnectFailure(Call.this, e);
            }
        });
    }

    public void disconnect() {
        if (disconnected) {
            return;
        }
        disconnected = true;
        if (connectedAt > 0) {
            PhoneNetwork.callEnded(sid, from, to, (int) ((System.currentTimeMillis() - connectedAt) / 1000));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDisconnected(Call.this, null);
            }
        });
    }

    public void mute(boolean mute) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }

    public void sendDigits(String digits) {
        sentDigits.append(digits);
    }
}
