/*
 * Handles two kinds of server messages: private messages for the user's own numbers, and public
 * announcements. fetchingUserMessages collects the mask numbers stored locally for the current
 * email and asks CloudNumberService for their messages. It then saves the answer through
 * AppDatabase and acknowledges it to the server. pullOpenMessages calls the publicMessages cloud
 * function and keeps the announcements only in the static pubMessages list. Their read flags are
 * persisted in the ReadedPublicMsg preferences map, keyed by server objectId. publicMessages and
 * openMessagesForPreview return only what the latest successful pull stored.
 */
package com.renravio.call.NumberService;

import android.util.Log;

import com.renravio.call.Models.MessagingInfo;
import com.renravio.call.Models.PhoneNumberInfo;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.Tools.NotificationCenter;
import com.renravio.call.Tools.NotificationType;
import com.dalvomex.FunctionCallback;
import com.dalvomex.MLCloudManager;
import com.dalvomex.DalvoMex;
import com.dalvomex.exception.MLException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class purpose: 系统公告消息相关
 */
public class OpenMessenger {
    /**
     * Announcements from the last successful pull, replaced as a whole each time, and empty until
     * one succeeds. The same objects are handed to callers, so marking them read in
     * openMessagesForPreview also changes what publicMessages returns.
     */
    private static List<MessagingInfo> pubMessages = new ArrayList<>();
    /**
     * Blocks overlapping private-message fetches. It is set before the database query and cleared
     * only when the cloud callback runs, so any call made in between returns at once.
     */
    private static boolean isFetchingMessage = false;

    /**
     * 获取私信信息，并报告目标服务器，确认已接收私信
     */
    public static void fetchingUserMessages() {
        if (isFetchingMessage) {
            return;
        }
        isFetchingMessage = true;
        AppDatabase.sharedDatabase().userNumbersWithEmail(PhoneNumbersUtil.currentEmail(), new AppDatabase.DBCallbackList() {
            @Override
            public void onResponse(List userNumerList) {
                List<String> numberList = new ArrayList<>();
                // Numbers without a local mask number are skipped, so the cloud query gets only
                // non-empty mask numbers, possibly none at all.
                for (Object obj : PhoneNumbersUtil.nullToEmpty(userNumerList)) {
                    PhoneNumberInfo info = (PhoneNumberInfo) obj;
                    String maskNumber = info.getLocalMaskNumber();
                    if (maskNumber != null && maskNumber.length() > 0) {
                        numberList.add(maskNumber);
                    }
                }

                CloudNumberService.fetchUserMessagesForNumbers(numberList, new CloudNumberService.APICallbackList() {
                    @Override
                    public void onResponse(List messageList) {
                        isFetchingMessage = false;
                        // A null or empty answer is neither saved nor reported to the server.
                        if (messageList != null && messageList.size() > 0) {
                            AppDatabase.sharedDatabase().saveMessaging(messageList, true, null);
                            CloudNumberService.reportFetchedMessages(messageList);
                        }
                    }
                });
            }
        });
    }

    /**
     * 拉公告数据
     */
    public static void pullOpenMessages() {
        String email = PhoneNumbersUtil.currentEmail();
        // Without a signed-in user name nothing is requested, and the cached announcements stay as
        // they are.
        if (email == null || email.length() <= 0) {
            return;
        }
        String locale = PhoneNumbersUtil.mlInstallationLocale();

        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        // Asks for the first page of 50 announcements, starting at offset 0, for the installation
        // locale ("us" when unset).
        params.put("skip", 0);
        params.put("limit", 50);
        params.put("version", "1.0");
        params.put("locale", locale);
        MLCloudManager.callFunctionInBackground("publicMessages", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap hashMap, MLException error) {
                if (hashMap != null && (Integer) hashMap.get("code") == 200) {
                    List dicts = (List) hashMap.get("result");
                    List messages = new ArrayList();
                    // Read flags written by openMessagesForPreview, keyed by server objectId; the
                    // map is empty when nothing has been saved yet.
                    Map<String, Object> readedInfo = PhoneNumbersUtil.loadMapFromPreferences("ReadedPublicMsg");
                    for (Object obj : PhoneNumbersUtil.nullToEmpty(dicts)) {
                        Map dic = (Map) obj;
                        MessagingInfo msg = new MessagingInfo();
                        String dtString = (String) dic.get("createdAt");
                        // A missing or malformed createdAt becomes the current time, following
                        // dateWithString.
                        Date time = PhoneNumbersUtil.dateWithString(dtString);
                        msg.setLocalMaskNumber("");
                        msg.setTime(time);
                        String objid = (String) dic.get("objectId");
                        msg.setMessageObjectIdOfServer(objid);
                        msg.setCalleeNumber("+00000000000");
                        msg.setMessageType(MessagingInfo.MessageTypePublic);
                        String title = (String) dic.get("title");
                        msg.setPubTitle(title);
                        String subtitle = (String) dic.get("subTitle");
                        msg.setPubSubTitle(subtitle);
                        String url = (String) dic.get("thumbnailUrl");
                        msg.setPubImageURL(url);
                        String content = (String) dic.get("content");
                        msg.setPubContent(content);
                        msg.setSmsContent(content);
                        msg.setBeInComming(true);
                        msg.setWasSuccessed(true);

                        Object readObj = readedInfo.get(objid);
                        // Only an entry stored as boolean true counts as read, so an announcement
                        // first seen in this pull starts unread.
                        if (readObj != null && (boolean) readObj) {
                            msg.setWasRead(true);
                        } else {
                            msg.setWasRead(false);
                        }
                        messages.add(msg);
                    }
                    // The list is replaced even when the answer is empty, which clears earlier
                    // announcements, but the reload notification is posted only when some arrived.
                    pubMessages = messages;
                    if (messages.size() > 0) {
                        NotificationCenter.postNotification(DalvoMex.getApplicationContext(), NotificationType.kHaveReceivedMessage2ReloadNotification, null);
                    }

                } else {
                    Log.d("OpenMessenger", "pullOpenMessages error");
                }
            }
        });
    }

    /**
     * 返回系统公告数据
     * @return 系统公告列表
     */
    public static List<MessagingInfo> publicMessages() {
        return pubMessages;
    }

    /**
     * 返回系统公告数据，必要时将其标记为已读
     * @param isNeedMarkRead 为false时将全部公告标记为已读
     * @return 系统公告数据列表
     */
    public static List<MessagingInfo> openMessagesForPreview(boolean isNeedMarkRead) {
        if (isNeedMarkRead == false) {
            // Every cached announcement is marked read both in memory and in the preferences map.
            // The ids are merged with those saved earlier, so announcements missing from later
            // pulls keep their flags.
            Map<String, Object> readedInfo = PhoneNumbersUtil.loadMapFromPreferences("ReadedPublicMsg");
            if (readedInfo == null) {
                readedInfo = new HashMap<>();
            }
            for (MessagingInfo m : pubMessages) {
                m.setWasRead(true);
                readedInfo.put(m.getMessageObjectIdOfServer(), true);
            }
            PhoneNumbersUtil.saveMapToPreferences("ReadedPublicMsg", readedInfo);
        }
        return pubMessages;
    }
}
