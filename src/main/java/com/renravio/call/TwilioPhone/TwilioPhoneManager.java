package com.renravio.call.TwilioPhone;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.renravio.call.MainActivity;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.Tools.NotificationCenter;
import com.renravio.call.Tools.NotificationType;
import com.renravio.call.Tools.SoundPoolManager;
import com.dalvomex.FunctionCallback;
import com.dalvomex.MLCloudManager;
import com.dalvomex.exception.MLException;
import com.twilio.voice.Call;
import com.twilio.voice.CallException;
import com.twilio.voice.CallInvite;
import com.twilio.voice.CancelledCallInvite;
import com.twilio.voice.MessageListener;
import com.twilio.voice.Voice;

import java.util.HashMap;
import java.util.Map;

/**
 * The one voice call of the app over Twilio Voice: places a call to a number or answers the
 * configured incoming invite, reports its progress to the listener, and turns call pushes into
 * the incoming-call screen. The access token comes from the cloud function "twilioAccessToken".
 */
public class TwilioPhoneManager {

    private static TwilioPhoneManager INSTANCE;

    private Context context;
    private AudioManager audioManager;
    private TPhoneManagerListener listener;
    private String accessToken;
    private CallInvite callInvite;
    private Call activeCall;
    /**
     * True from onConnected until the call disconnects or fails.
     */
    private boolean connected = false;

    private TwilioPhoneManager(Context context) {
        this.context = context.getApplicationContext();
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static TwilioPhoneManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new TwilioPhoneManager(context);
        }
        return INSTANCE;
    }

    public void setListener(TPhoneManagerListener listener) {
        this.listener = listener;
    }

    /**
     * Binds the phone to the account now signed in: a token of an earlier account is dropped, so
     * the next call uses one fetched for this account (updateCapabilityToken, or the call itself).
     */
    public void connectTwilioPhone() {
        accessToken = null;
    }

    public void updateCapabilityToken() {
        requestAccessToken(null);
    }

    private void requestAccessToken(final Runnable then) {
        Map params = new HashMap();
        params.put("email", PhoneNumbersUtil.currentEmail());
        params.put("number", PhoneNumbersUtil.currentNumber());
        MLCloudManager.callFunctionInBackground("twilioAccessToken", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, MLException e) {
                if (map != null && (int) map.get("code") == 200) {
                    accessToken = (String) map.get("token");
                } else {
                    Log.d("TwilioPhoneManager", "twilioAccessToken failed");
                }
                if (then != null) {
                    then.run();
                }
            }
        });
    }

    public void configCallInvite(CallInvite callInvite) {
        this.callInvite = callInvite;
    }

    /**
     * Calls the E.164 number from the current number; without a token one is fetched first.
     */
    public void startCallingPhone(final String e164Number) {
        if (accessToken == null) {
            requestAccessToken(new Runnable() {
                @Override
                public void run() {
                    callPhone(e164Number);
                }
            });
        } else {
            callPhone(e164Number);
        }
    }

    private void callPhone(String e164Number) {
        Map<String, String> params = new HashMap<>();
        params.put("To", e164Number);
        params.put("From", PhoneNumbersUtil.currentNumber());
        if (listener != null) {
            listener.phoneManagerIsConnecting();
        }
        activeCall = Voice.call(context, accessToken, params, callListener());
    }

    /**
     * Answers the configured invite; when there is none (it was cancelled) the connection fails.
     */
    public void acceptIncommingCall() {
        if (callInvite == null) {
            if (listener != null) {
                listener.phoneManagerConnectFailure();
            }
            return;
        }
        if (listener != null) {
            listener.phoneManagerIsConnecting();
        }
        activeCall = callInvite.accept(context, callListener());
        callInvite = null;
    }

    public void rejectIncommingCall() {
        if (callInvite != null) {
            callInvite.reject(context);
            callInvite = null;
        }
    }

    /**
     * Ends the call; an invite not yet answered is rejected.
     */
    public void hangupPhone() {
        if (activeCall != null) {
            activeCall.disconnect();
            activeCall = null;
        } else {
            rejectIncommingCall();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void muteEnable(boolean mute) {
        if (activeCall != null) {
            activeCall.mute(mute);
        }
    }

    public void speakerEnable(boolean speakerOn) {
        audioManager.setSpeakerphoneOn(speakerOn);
    }

    public void sendDTMF(String digits) {
        if (activeCall != null) {
            activeCall.sendDigits(digits);
        }
    }

    /**
     * Hands a push's data to Twilio Voice. An invite opens MainActivity with ACTION_INCOMING_CALL,
     * which configures it and shows the incoming-call screen; a cancel stops the ringing and posts
     * kIncommingCallBeCancelled. Returns false when the data is no call push.
     */
    public boolean handleMessage(Map<String, String> data) {
        return Voice.handleMessage(data, new MessageListener() {
            @Override
            public void onCallInvite(CallInvite invite) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.setAction("ACTION_INCOMING_CALL");
                intent.putExtra("fromNumber", invite.getFrom());
                intent.putExtra("INCOMING_CALL_INVITE", invite);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            @Override
            public void onCancelledCallInvite(CancelledCallInvite cancelledCallInvite) {
                if (callInvite != null && callInvite.getCallSid().equals(cancelledCallInvite.getCallSid())) {
                    callInvite = null;
                }
                SoundPoolManager.getInstance(context).stopVibrationAndSound();
                NotificationCenter.postNotification(context, NotificationType.kIncommingCallBeCancelled, null);
            }
        });
    }

    private Call.Listener callListener() {
        return new Call.Listener() {
            @Override
            public void onConnectFailure(Call call, CallException e) {
                Log.d("TwilioPhoneManager", "connect failure " + e);
                connected = false;
                if (call == activeCall) {
                    activeCall = null;
                }
                if (listener != null) {
                    listener.phoneManagerConnectFailure();
                }
            }

            @Override
            public void onConnected(Call call) {
                connected = true;
                if (listener != null) {
                    listener.phoneManagerDidConnected();
                }
            }

            @Override
            public void onDisconnected(Call call, CallException e) {
                connected = false;
                if (call == activeCall) {
                    activeCall = null;
                }
                if (listener != null) {
                    listener.phoneManagerDidDisConnect();
                }
            }
        };
    }

    public interface TPhoneManagerListener {
        void phoneManagerIsConnecting();

        void phoneManagerDidConnected();

        void phoneManagerConnectFailure();

        void phoneManagerDidDisConnect();
    }
}
