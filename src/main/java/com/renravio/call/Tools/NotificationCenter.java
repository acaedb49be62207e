package com.renravio.call.Tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Map;

/**
 * App-wide notifications over LocalBroadcastManager: the action of each broadcast is the
 * NotificationType's name(), so receivers registered here also get what GenericMessager sends
 * with LocalBroadcastManager directly.
 */
public class NotificationCenter {

    /**
     * Registers the receiver for one type; call it once per type for a receiver that observes
     * several.
     */
    public static void addObserver(Context context, NotificationType type, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(type.name()));
    }

    /**
     * Unregisters the receiver from every type it was added for.
     */
    public static void removeObserver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Each userInfo entry becomes a String extra of the same name; userInfo may be null.
     */
    public static void postNotification(Context context, NotificationType type, Map<String, String> userInfo) {
        Intent intent = new Intent(type.name());
        if (userInfo != null) {
            for (Map.Entry<String, String> entry : userInfo.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
