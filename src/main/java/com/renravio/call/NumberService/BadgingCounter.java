package com.renravio.call.NumberService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renravio.call.Models.MessagingInfo;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.Tools.NotificationCenter;
import com.renravio.call.Tools.NotificationType;
import com.dalvomex.DalvoMex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Badge counts per local number, read synchronously by the tab bar and the number list. The
 * unread messages are counted again from the database when RecalucateBadge or
 * kHaveReceivedMessage2ReloadNotification is posted, then kBadgeValueDidChanged is posted.
 * Created at start by CallApplication, so it observes from the first screen on.
 */
public class BadgingCounter {

    private static BadgingCounter INSTANCE;

    /**
     * Replaced as a whole after each count.
     */
    private Map<String, Integer> messageBadges = new HashMap<>();

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            recount();
        }
    };

    private BadgingCounter() {
        Context context = DalvoMex.getApplicationContext();
        NotificationCenter.addObserver(context, NotificationType.RecalucateBadge, receiver);
        NotificationCenter.addObserver(context, NotificationType.kHaveReceivedMessage2ReloadNotification, receiver);
        recount();
    }

    public static BadgingCounter sharedManager() {
        if (INSTANCE == null) {
            INSTANCE = new BadgingCounter();
        }
        return INSTANCE;
    }

    private void recount() {
        AppDatabase.sharedDatabase().allUnreadMessaging(new AppDatabase.DBCallbackList() {
            @Override
            public void onResponse(List messages) {
                Map<String, Integer> counts = new HashMap<>();
                for (Object obj : PhoneNumbersUtil.nullToEmpty(messages)) {
                    String number = ((MessagingInfo) obj).getLocalMaskNumber();
                    Integer count = counts.get(number);
                    counts.put(number, count == null ? 1 : count + 1);
                }
                messageBadges = counts;
                NotificationCenter.postNotification(DalvoMex.getApplicationContext(), NotificationType.kBadgeValueDidChanged, null);
            }
        });
    }

    public int messageBadgingForNumber(String number) {
        Integer count = messageBadges.get(number);
        return count == null ? 0 : count;
    }

    /**
     * Always 0: call records keep no "seen" state, so there is nothing to count. Voicemails are
     * messages and count in messageBadgingForNumber.
     */
    public int callBadgingForNumber(String number) {
        return 0;
    }

    public int allBadgingForNumber(String number) {
        return messageBadgingForNumber(number) + callBadgingForNumber(number);
    }
}
