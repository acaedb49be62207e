package com.renravio.call.NumberService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.renravio.call.Models.MessagingInfo;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberDatabase.CallRecordEntity;
import com.renravio.call.Tools.NotificationCenter;
import com.renravio.call.Tools.NotificationType;
import com.dalvomex.DalvoMex;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Badge counts per local number, read synchronously by the tab bar and the number list. The
 * unread messages and the missed calls are counted again from the database when the notifications
 * named at the receiver are posted, then kBadgeValueDidChanged is posted.
 * Created at start by CallApplication, so it observes from the first screen on.
 */
public class BadgingCounter {

    private static BadgingCounter INSTANCE;

    /**
     * Replaced as a whole after each count.
     */
    private Map<String, Integer> messageBadges = new HashMap<>();
    private Map<String, Integer> callBadges = new HashMap<>();

    /**
     * A message reload recounts the messages, a call list update the missed calls, and
     * RecalucateBadge both.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equals(NotificationType.kRecenCallListUpdatedNotification.name())) {
                recountMessages();
            }
            if (!intent.getAction().equals(NotificationType.kHaveReceivedMessage2ReloadNotification.name())) {
                recountCalls();
            }
        }
    };

    private BadgingCounter() {
        Context context = DalvoMex.getApplicationContext();
        NotificationCenter.addObserver(context, NotificationType.RecalucateBadge, receiver);
        NotificationCenter.addObserver(context, NotificationType.kHaveReceivedMessage2ReloadNotification, receiver);
        NotificationCenter.addObserver(context, NotificationType.kRecenCallListUpdatedNotification, receiver);
        recountMessages();
        recountCalls();
    }

    public static BadgingCounter sharedManager() {
        if (INSTANCE == null) {
            INSTANCE = new BadgingCounter();
        }
        return INSTANCE;
    }

    private void recountMessages() {
        AppDatabase.sharedDatabase().allUnreadMessaging(new AppDatabase.DBCallbackList() {
            @Override
            public void onResponse(List messages) {
                Map<String, Integer> counts = new HashMap<>();
                for (Object message : PhoneNumbersUtil.nullToEmpty(messages)) {
                    countOne(counts, ((MessagingInfo) message).getLocalMaskNumber());
                }
                messageBadges = counts;
                NotificationCenter.postNotification(DalvoMex.getApplicationContext(), NotificationType.kBadgeValueDidChanged, null);
            }
        });
    }

    private void recountCalls() {
        new AsyncTask<Void, Void, Map<String, Integer>>() {
            @Override
            protected Map<String, Integer> doInBackground(Void... voids) {
                Map<String, Integer> counts = new HashMap<>();
                for (CallRecordEntity call : PhoneNumbersUtil.nullToEmpty(AppDatabase.sharedDatabase().callRecordDao().getAll())) {
                    if (call.isInComming() && !call.isHasConnect() && call.getEndTime() > callsSeenAt(call.getLocalMaskNumber())) {
                        countOne(counts, call.getLocalMaskNumber());
                    }
                }
                return counts;
            }

            @Override
            protected void onPostExecute(Map<String, Integer> counts) {
                callBadges = counts;
                NotificationCenter.postNotification(DalvoMex.getApplicationContext(), NotificationType.kBadgeValueDidChanged, null);
            }
        }.execute();
    }

    private static void countOne(Map<String, Integer> counts, String number) {
        Integer count = counts.get(number);
        counts.put(number, count == null ? 1 : count + 1);
    }

    private static long callsSeenAt(String number) {
        return PhoneNumbersUtil.sharedPreferences().getLong("callsSeenAt" + number, 0);
    }

    /**
     * The Recent calls tab was opened: the number's missed calls saved until now are seen.
     */
    public void clearCallBadgingForNumber(String number) {
        PhoneNumbersUtil.sharedPreferences().edit().putLong("callsSeenAt" + number, new Date().getTime()).apply();
        recountCalls();
    }

    public int messageBadgingForNumber(String number) {
        Integer count = messageBadges.get(number);
        return count == null ? 0 : count;
    }

    /**
     * The number's missed calls (incoming, not connected) saved since its Recent calls tab was
     * last opened. Voicemails are messages and count in messageBadgingForNumber.
     */
    public int callBadgingForNumber(String number) {
        Integer count = callBadges.get(number);
        return count == null ? 0 : count;
    }

    public int allBadgingForNumber(String number) {
        return messageBadgingForNumber(number) + callBadgingForNumber(number);
    }
}
