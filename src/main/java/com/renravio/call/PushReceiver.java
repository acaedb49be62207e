package com.renravio.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renravio.call.NumberService.OpenMessenger;
import com.renravio.call.NumberService.PhoneCallRecorder;
import com.renravio.call.TwilioPhone.TwilioPhoneManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives the pushes (com.google.android.c2dm.intent.RECEIVE, String extras): a call push goes to
 * TwilioPhoneManager, "type" "message" fetches the new messages, "type" "recording" the new call
 * recordings and voicemails.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            data.put(key, extras.getString(key));
        }
        if (TwilioPhoneManager.getInstance(context).handleMessage(data)) {
            return;
        }
        String type = data.get("type");
        if ("message".equals(type)) {
            OpenMessenger.fetchingUserMessages();
        } else if ("recording".equals(type)) {
            PhoneCallRecorder.sharedRecorder().fetchRecordedFile2Download();
        }
    }
}
