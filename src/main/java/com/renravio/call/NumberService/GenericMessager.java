/*
 * Sends outgoing text, picture and video messages through cloud functions and downloads incoming
 * video messages, keeping each message's state in the local database and telling the UI through
 * local broadcasts. nowSendingMessage picks a path from the first message's type; pictures and
 * videos are uploaded as files first, and their URLs are then passed to the send call. Each send
 * path first calls prepareForSendingMessages to mark the messages as sending and broadcast
 * progress, then reads per-recipient reply codes and shows a toast for each. It marks each message
 * success or failure by whether its callee number came back as sent, broadcasts a finished event
 * and writes the states back. The single shared instance also holds a map of video downloads in
 * progress and an image byte array.
 */
package com.renravio.call.NumberService;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.renravio.call.Models.MessagingInfo;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.R;
import com.renravio.call.Tools.NotificationType;
import com.renravio.call.Tools.VideoMessenger;
import com.flurry.android.FlurryAgent;
import com.dalvomex.FunctionCallback;
import com.dalvomex.MLCloudManager;
import com.dalvomex.MLFile;
import com.dalvomex.MLFileManager;
import com.dalvomex.DalvoMex;
import com.dalvomex.ProgressCallback;
import com.dalvomex.SaveCallback;
import com.dalvomex.exception.MLException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenericMessager {
    /**
     * Image bytes held for callers through getCurrentImgData and setCurrentImgData; nothing else
     * in this class reads them.
     */
    private byte[] currentImgData;
    /**
     * Eagerly created single instance returned by sharedManager, so loadingMessages and
     * currentImgData are shared by all callers.
     */
    private static GenericMessager MANAGER = new GenericMessager();
    /**
     * Download managers for videos in progress, keyed by the message's server object id;
     * downloadingMessageVideo checks it so a second download of the same message is not started.
     */
    private Map<String, VideoMessenger> loadingMessages = new HashMap<>();
    public static GenericMessager sharedManager() {
        return MANAGER;
    }
    /**
     * Entry point for a batch of outgoing messages. The first message decides the path and the
     * test-number check, so a batch is expected to share one type and sender. A null or empty list
     * returns before any analytics event is logged, and location messages fall through with
     * nothing done.
     */
    public void nowSendingMessage(List<MessagingInfo> messages) {
        if (messages == null || messages.size() == 0) {
            return;
        }
        FlurryAgent.logEvent("NewMessageSend");
        MessagingInfo aMessage = messages.get(0);
        // Compares only the first message's callee with a fixed number; when it matches, text
        // messages go straight to sendSMSMessagesUsingTwilio instead of through
        // check2SendSMSMessages.
        boolean isTestMessage = aMessage.getCalleeNumber().equals("+00000000000");
        if (aMessage.getMessageType() == MessagingInfo.MessageTypeLocation) {
            //nothing now
        } else if (aMessage.getMessageType() == MessagingInfo.MessageTypeVideo) {
            uploadVideoInfoAndSendVideoMessages(messages);
        } else if (aMessage.getMessageType() == MessagingInfo.MessageTypeText
                || aMessage.getMessageType() == MessagingInfo.MessageTypePicture) {
            List<MessagingInfo> realSMSMessages = new ArrayList<>();
            List<MessagingInfo> realMMSMessages = new ArrayList<>();
            // Splits a text/picture batch by each message's own type, and messages of any other
            // type are dropped here. Example: [text, picture, text] gives two SMS and one MMS,
            // sent as two separate cloud calls.
            for (MessagingInfo message : messages) {
                if (message.getMessageType() == MessagingInfo.MessageTypePicture) {
                    realMMSMessages.add(message);
                }else if (message.getMessageType() == MessagingInfo.MessageTypeText) {
                    realSMSMessages.add(message);
                }

            }
            if (realSMSMessages.size() > 0) {
                if (isTestMessage) {
                    sendSMSMessagesUsingTwilio(realSMSMessages);
                } else {
                    check2SendSMSMessages(realSMSMessages);
                }
            }
            if (realMMSMessages.size() > 0) {
                uploadImageAndSendMMSMessages(realMMSMessages);
            }
        }
    }

    /**
     * Forwards straight to sendSMSMessagesUsingTwilio, the same method the test-number branch in
     * nowSendingMessage reaches.
     */
    private void check2SendSMSMessages(final List<MessagingInfo> messages) {
        //TODO: 检查该用户是否能发送短信
        sendSMSMessagesUsingTwilio(messages);
    }

    /**
     * Sends one body from the first message's sender to every callee number in a single cloud
     * call, then applies the per-recipient replies. Only the first message's sender and text are
     * used, so all messages in the list must share them. An empty list fails at messages.get(0)
     * inside prepareForSendingMessages.
     */
    private void sendSMSMessagesUsingTwilio(final List<MessagingInfo> messages) {
        List<String> toNumbers = prepareForSendingMessages(messages, 0);
        final MessagingInfo firstMsg = messages.get(0);
        String realFrom = firstMsg.getLocalMaskNumber();
        String content = firstMsg.getSmsContent();
        String realContent = content;
        // For an international callee the sender number is appended to the body: "Hi" becomes
        // "Hi\n Contact me on:" followed by the from number.
        if (PhoneNumbersUtil.isInternationalCall2Number(firstMsg.getCalleeNumber())) {
            realContent += "\n Contact me on:"+realFrom;
        }

        Map<String,Object> parameters = new HashMap<>();
        parameters.put("email", PhoneNumbersUtil.currentEmail());
        parameters.put("from", realFrom);
        parameters.put("toNumbers", toNumbers);
        parameters.put("mms", false);
        parameters.put("body", realContent);
        // The callback runs whether or not the call failed. When e is set or the result is not a
        // List, no reply is read, sentNumbers stays empty and every message ends as failed.
        MLCloudManager.callFunctionInBackground("twilioSendMessage", parameters, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, MLException e) {
                // Starts at MAX_VALUE so the first package_messages value always replaces it. If
                // it stays at MAX_VALUE, no reply carried a count and the database update below is
                // skipped. Example: replies with 12 and 9 leave 9.
                int minimalPackageMsgCount = Integer.MAX_VALUE;
                String currentLocalNumber = null;
                List<String> sentNumbers = new ArrayList<>();
                if (object instanceof List) {
                    List<Map> replies = PhoneNumbersUtil.nullToEmpty((List<Map>) object);
                    for (Map message : replies) {
                        // The cast unboxes the value directly, so each reply map must carry an
                        // integer "code".
                        int code = (int)message.get("code");
                        if (code == 200) {
                            FlurryAgent.logEvent("NewMessageSendSuccess");
                            currentLocalNumber = message.get("from").toString();
                            String toNumber = message.get("to").toString();
                            if (toNumber != null) {
                                sentNumbers.add(toNumber);
                            }
                            // Records in shared preferences, keyed by the sender number, that a
                            // send from this number has succeeded.
                            PhoneNumbersUtil.sharedPreferences().edit()
                                    .putBoolean(realFrom, true).commit();
                            Toast.makeText(DalvoMex.getApplicationContext(),
                                    R.string.send_successful, Toast.LENGTH_SHORT).show();
                        }else if (code == 202) {
                            //短信不够了，禁止发送 (他自身)
                            int leftMsgCount = (int)message.get("left");
                            // Compares the remaining count with the batch size to choose between
                            // the two package-shortage strings: with 5 left and 3 messages the
                            // first is shown, and with 2 left the second.
                            if (leftMsgCount > messages.size()) {
                                Toast.makeText(DalvoMex.getApplicationContext(),
                                        R.string.his_her_sms_package_is_not_enough, Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(DalvoMex.getApplicationContext(),
                                        R.string.sms_package_not_enough, Toast.LENGTH_SHORT).show();
                            }
                        }else if (code == 203) {
                            Toast.makeText(DalvoMex.getApplicationContext(), R.string.youdonthaveenougncoins, Toast.LENGTH_SHORT).show();
                        }else if (code == 206) {
                            Toast.makeText(DalvoMex.getApplicationContext(), R.string.blocked_by_him_her, Toast.LENGTH_SHORT).show();
                        }else if (code == 210) {
                            Toast.makeText(DalvoMex.getApplicationContext(), R.string.send_failed, Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(DalvoMex.getApplicationContext(), R.string.send_failed, Toast.LENGTH_SHORT).show();
                        }

                        //记录最小的短信包余量
                        if (message.containsKey("package_messages")) {
                            int packageMessages = (int)message.get("package_messages");
                            if (packageMessages < minimalPackageMsgCount) {
                                minimalPackageMsgCount = packageMessages;
                            }
                        }
                    }

                }

                //更新本地的短信包余量
                if (minimalPackageMsgCount < Integer.MAX_VALUE && currentLocalNumber != null) {
                    AppDatabase.sharedDatabase().updateLeftMessageCount(currentLocalNumber, minimalPackageMsgCount);
                }

                //确定并更新本地消息队列数据
                for (MessagingInfo message : PhoneNumbersUtil.nullToEmpty(messages)) {
                    if (sentNumbers.contains(message.getCalleeNumber())) {
                        message.setState(MessagingInfo.MPNMessageStateSuccess);
                    }else {
                        message.setState(MessagingInfo.MPNMessageStateSendFailed);
                    }
                }

                //post消息，告知消息传送完毕
                Intent broadcast = new Intent(NotificationType.kMessageStateFinished.name());
                broadcast.putExtra("id", firstMsg.getMessageObjectIdOfServer());
                broadcast.putExtra("state", firstMsg.getState());
                LocalBroadcastManager.getInstance(DalvoMex.getApplicationContext())
                        .sendBroadcast(broadcast);

                //将修改过后的消息列表写入本地数据库
                AppDatabase.sharedDatabase().updateMessagingState(messages);
            }
        });
    }

    /**
     * Uploads the first message's picture once, stores its URL in every message's SMS content and
     * then sends the batch as MMS. The upload starts only after prepareForSendingMessages has
     * marked the batch as sending at progress 0.
     */
    private void uploadImageAndSendMMSMessages(final List<MessagingInfo> messages) {
        final MessagingInfo firstMsg = messages.get(0);

        List<Object> messagingIDs = new ArrayList<>();
        for (MessagingInfo message : PhoneNumbersUtil.nullToEmpty(messages)) {
            messagingIDs.add(message.getMessageObjectIdOfServer());
        }

        prepareForSendingMessages(messages, 0);

        final MLFile imageFile = new MLFile("1.jpg", firstMsg.getMmsContent());
        MLFileManager.saveInBackground(imageFile, new SaveCallback() {
            @Override
            public void done(MLException e) {
                if (e == null) {
                    String imageURL = "https://"+imageFile.getUrl();

                    for (MessagingInfo message : PhoneNumbersUtil.nullToEmpty(messages)) {
                        //图片上传完成，将状态设置为发送中, 并把url存在消息内容中
                        message.setState(MessagingInfo.MPNMessageStateSending);
                        // sendMMSMessagesUsingTwilio reads the body from the first message's SMS
                        // content, so this must be set before check2SendMMSMessages runs.
                        message.setSmsContent(imageURL);
                    }
                    //数据库存储状态
                    AppDatabase.sharedDatabase().updateMessagingState(messages);
                    //发送消息
                    check2SendMMSMessages(messages);
                }else {
                    //消息发送失败, 通知界面，更新本地数据
                    updateMessageState(messages, MessagingInfo.MPNMessageStateSendFailed);
                    // The state read from firstMsg here is the failed state just set by
                    // updateMessageState.
                    Intent broadcast = new Intent(NotificationType.kMessageStateFinished.name());
                    broadcast.putExtra("id", firstMsg.getMessageObjectIdOfServer());
                    broadcast.putExtra("state", firstMsg.getState());
                    LocalBroadcastManager.getInstance(DalvoMex.getApplicationContext())
                            .sendBroadcast(broadcast);
                }
            }
        }, new ProgressCallback() {
            @Override
            public void done(int percent) {
                // Upload progress goes out with the first message's current state, which is
                // sending after prepareForSendingMessages, and the raw upload percent.
                Log.d("uploadImage", "***********" + String.valueOf(percent));
                //图片上传进度更新
                Intent broadcast = new Intent(NotificationType.kMessageStateUpdating.name());
                broadcast.putExtra("id", firstMsg.getMessageObjectIdOfServer());
                broadcast.putExtra("state", firstMsg.getState());
                broadcast.putExtra("progress", percent);
                LocalBroadcastManager.getInstance(DalvoMex.getApplicationContext())
                        .sendBroadcast(broadcast);
            }
        });
    }

    /**
     * Forwards straight to sendMMSMessagesUsingTwilio.
     */
    private void check2SendMMSMessages(final List<MessagingInfo> messages) {
        //TODO: 检查该用户是否能发送彩信
        sendMMSMessagesUsingTwilio(messages);
    }

    /**
     * Same flow as the SMS send, but with mms set to true and the image URL as the body. Progress
     * is broadcast as 100 because the upload is already done. Remaining picture counts come from
     * package_images and go to updateLeftPictureCount, and no sender flag is written to
     * preferences.
     */
    private void sendMMSMessagesUsingTwilio(final List<MessagingInfo> messages) {
        List<String> toNumbers = prepareForSendingMessages(messages, 100);
        final MessagingInfo firstMsg = messages.get(0);
        String localMaskNumber = firstMsg.getLocalMaskNumber();
        String content = firstMsg.getSmsContent();

        Map<String,Object> parameters = new HashMap<>();
        parameters.put("email", PhoneNumbersUtil.currentEmail());
        parameters.put("from", localMaskNumber);
        parameters.put("toNumbers", toNumbers);
        parameters.put("mms", true);
        parameters.put("body", content);
        MLCloudManager.callFunctionInBackground("twilioSendMessage", parameters, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, MLException e) {

                // Same minimum tracking as for SMS: the value stays at MAX_VALUE when no reply
                // carries package_images, and then nothing is stored.
                int minimalPackageMsgCount = Integer.MAX_VALUE;
                String currentLocalNumber = null;
                List<String> sentNumbers = new ArrayList<>();
                if (object instanceof List) {
                    List<Map> replies = PhoneNumbersUtil.nullToEmpty((List<Map>) object);
                    for (Map message : replies) {
                        int code = (int)message.get("code");
                        if (code == 200) {
                            FlurryAgent.logEvent("NewMessageSendSuccess");
                            currentLocalNumber = message.get("from").toString();
                            String toNumber = message.get("to").toString();
                            if (toNumber != null) {
                                sentNumbers.add(toNumber);
                            }
                            //发送成功
                            Toast.makeText(DalvoMex.getApplicationContext(),
                                    R.string.send_successful, Toast.LENGTH_SHORT).show();
                        }else if (code == 202) {
                            //图片不够了，禁止发送
                            Toast.makeText(DalvoMex.getApplicationContext(),
                                    R.string.image_package_not_enough,Toast.LENGTH_SHORT).show();
                        }else if (code == 203) {
                            Toast.makeText(DalvoMex.getApplicationContext(), R.string.youdonthaveenougncoins, Toast.LENGTH_SHORT).show();
                        }else if (code == 206) {
                            Toast.makeText(DalvoMex.getApplicationContext(), R.string.blocked_by_him_her, Toast.LENGTH_SHORT).show();
                        }else if (code == 210) {
                            Toast.makeText(DalvoMex.getApplicationContext(), R.string.send_failed, Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(DalvoMex.getApplicationContext(), R.string.send_failed, Toast.LENGTH_SHORT).show();
                        }

                        //记录最小的图片包余量
                        if (message.containsKey("package_images")) {
                            int packageImages = (int)message.get("package_images");
                            if (packageImages < minimalPackageMsgCount) {
                                minimalPackageMsgCount = packageImages;
                            }
                        }
                    }

                }

                //更新本地的图片包余量
                if (minimalPackageMsgCount < Integer.MAX_VALUE && currentLocalNumber != null) {
                    AppDatabase.sharedDatabase().updateLeftPictureCount(currentLocalNumber, minimalPackageMsgCount);
                }

                //确定并更新本地消息队列数据
                for (MessagingInfo message : PhoneNumbersUtil.nullToEmpty(messages)) {
                    if (sentNumbers.contains(message.getCalleeNumber())) {
                        message.setState(MessagingInfo.MPNMessageStateSuccess);
                    }else {
                        message.setState(MessagingInfo.MPNMessageStateSendFailed);
                    }
                }

                //post消息，告知消息传送完毕
                Intent broadcast = new Intent(NotificationType.kMessageStateFinished.name());
                broadcast.putExtra("id", firstMsg.getMessageObjectIdOfServer());
                broadcast.putExtra("state", firstMsg.getState());
                LocalBroadcastManager.getInstance(DalvoMex.getApplicationContext())
                        .sendBroadcast(broadcast);

                //将修改过后的消息列表写入本地数据库
                AppDatabase.sharedDatabase().updateMessagingState(messages);
            }
        });
    }

    /**
     * Uploads the thumbnail, then the video file, then sends; each step starts only from the
     * previous step's success callback. If either upload fails, every message is marked failed and
     * saved, and a finished event with the failed state is broadcast.
     */
    private void uploadVideoInfoAndSendVideoMessages(final List<MessagingInfo> messages) {
        final MessagingInfo firstMsg = messages.get(0);
        List<Object> messagingIDs = new ArrayList<>();
        for (MessagingInfo message : PhoneNumbersUtil.nullToEmpty(messages)) {
            messagingIDs.add(message.getMessageObjectIdOfServer());
        }
        //prepare
        prepareForSendingMessages(messages, 0);

        //第二步，上传缩略图
        final MLFile thumbImg = new MLFile("1.jpg", firstMsg.getVideoThumb());
        MLFileManager.saveInBackground(thumbImg, new SaveCallback() {
            @Override
            public void done(MLException e) {
                final String thumbLink = thumbImg.getUrl();
                // A missing URL counts as failure even when no exception was given.
                if (e == null && thumbImg.getUrl() != null) {
                    String videoLocalPath = firstMsg.getVidLocalPath();
                    // The video is read from the first message's local path, so all messages in
                    // the batch share one file.
                    final MLFile videoFile = new MLFile("1.mp4", new File(videoLocalPath));
                    //第三步，上传视频
                    MLFileManager.saveInBackground(videoFile, new SaveCallback() {
                        @Override
                        public void done(MLException e) {
                            if (e == null && videoFile.getUrl() != null) {
                                String videoURL = "https://" + videoFile.getUrl();

                                for (MessagingInfo message : PhoneNumbersUtil.nullToEmpty(messages)) {
                                    //视频上传完成，将状态设置为发送中, 并保存缩略图和视频的url
                                    message.setState(MessagingInfo.MPNMessageStateSending);
                                    message.setVidThumbURL("https://"+thumbLink);
                                    message.setVideoURL(videoURL);
                                }
                                //数据库存储状态
                                AppDatabase.sharedDatabase().updateMessagingState(messages);
                                //第四步，发送消息
                                check2SendVideoMessages(messages);

                            }else {
                                //消息发送失败, 通知界面，更新本地数据
                                Intent broadcast = new Intent(NotificationType.kMessageStateFinished.name());
                                updateMessageState(messages, MessagingInfo.MPNMessageStateSendFailed);
                                broadcast.putExtra("id", firstMsg.getMessageObjectIdOfServer());
                                broadcast.putExtra("state", MessagingInfo.MPNMessageStateSendFailed);
                                LocalBroadcastManager.getInstance(DalvoMex.getApplicationContext())
                                        .sendBroadcast(broadcast);
                            }
                        }
                    }, new ProgressCallback() {
                        @Override
                        public void done(int percent) {
                            //视频上传进度更新
                            int realProgress = (int)(0.85 * percent) + 15;
                            Intent broadcast = new Intent(NotificationType.kMessageStateUpdating.name());
                            broadcast.putExtra("id", firstMsg.getMessageObjectIdOfServer());
                            broadcast.putExtra("state", MessagingInfo.MPNMessageStateSending);
                            broadcast.putExtra("progress", realProgress);
                            LocalBroadcastManager.getInstance(DalvoMex.getApplicationContext())
                                    .sendBroadcast(broadcast);
                        }
                    });

                }else {
                    Intent broadcast = new Intent(NotificationType.kMessageStateFinished.name());
                    updateMessageState(messages, MessagingInfo.MPNMessageStateSendFailed);
                    broadcast.putExtra("id", firstMsg.getMessageObjectIdOfServer());
                    broadcast.putExtra("state", MessagingInfo.MPNMessageStateSendFailed);
                    LocalBroadcastManager.getInstance(DalvoMex.getApplicationContext())
                            .sendBroadcast(broadcast);
                }
            }
        }, new ProgressCallback() {
            @Override
            public void done(int percent) {
                //图片上传进度更新
                int realProgress = (int)(0.15 * percent);
                Intent broadcast = new Intent(NotificationType.kMessageStateUpdating.name());
                broadcast.putExtra("id", firstMsg.getMessageObjectIdOfServer());
                broadcast.putExtra("state", MessagingInfo.MPNMessageStateSending);
                broadcast.putExtra("progress", realProgress);
                LocalBroadcastManager.getInstance(DalvoMex.getApplicationContext())
                        .sendBroadcast(broadcast);
            }
        });
    }

    /**
     * Sets one state on every message and saves them in one database write; the upload failure
     * paths use it.
     */
    private void updateMessageState(List<MessagingInfo> messages, int state) {
        for (MessagingInfo info : PhoneNumbersUtil.nullToEmpty(messages)) {
            info.setState(state);
        }
        AppDatabase.sharedDatabase().updateMessagingState(messages);
    }

    /**
     * Forwards straight to sendVideoMessagesUsingTwilio.
     */
    private void check2SendVideoMessages(final List<MessagingInfo> messages) {
        //TODO: 检查该用户是否能发送视频
        sendVideoMessagesUsingTwilio(messages);
    }

    /**
     * Sends the video through a different cloud function, passing the thumbnail URL, video URL and
     * duration under the "name", "vicinity" and "longitude" keys, with type 3. Replies are handled
     * as in the SMS path, but no package counts are read or stored.
     */
    private void sendVideoMessagesUsingTwilio(final List<MessagingInfo> messages) {
        List<String> toNumbers = prepareForSendingMessages(messages, 100);
        final MessagingInfo firstMsg = messages.get(0);
        String localMaskNumber = firstMsg.getLocalMaskNumber();
        String durationStr = String.valueOf(firstMsg.getVideoDuration());
        String vidThumbURL = firstMsg.getVidThumbURL();
        String videoURL = firstMsg.getVideoURL();

        Map<String,Object> parameters = new HashMap<>();
        parameters.put("email", PhoneNumbersUtil.currentEmail());
        parameters.put("from", localMaskNumber);
        parameters.put("toNumbers", toNumbers);
        parameters.put("name", vidThumbURL);
        parameters.put("vicinity", videoURL);
        parameters.put("longitude", durationStr);
        parameters.put("type", 3);
        MLCloudManager.callFunctionInBackground("internalMessageToNumber", parameters, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, MLException e) {
                ArrayList<String> sentNumbers = new ArrayList<>();
                if (object instanceof List) {
                    List<Map> replies = PhoneNumbersUtil.nullToEmpty((ArrayList) object);
                    for (Map message : replies) {
                        int code = (int)message.get("code");
                        if (code == 200) {
                            FlurryAgent.logEvent("NewMessageSendSuccess");
                            String toNumber = message.get("to").toString();
                            if (toNumber != null) {
                                sentNumbers.add(toNumber);
                            }
                            Toast.makeText(DalvoMex.getApplicationContext(),
                                    R.string.send_successful, Toast.LENGTH_SHORT).show();
                        }else if (code == 202) {
                            Toast.makeText(DalvoMex.getApplicationContext(), R.string.package_not_enough
                                    ,Toast.LENGTH_SHORT).show();
                        }else if (code == 203) {
                            Toast.makeText(DalvoMex.getApplicationContext(), R.string.youdonthaveenougncoins, Toast.LENGTH_SHORT).show();
                        }else if (code == 206) {
                            Toast.makeText(DalvoMex.getApplicationContext(), R.string.blocked_by_him_her, Toast.LENGTH_SHORT).show();
                        }else if (code == 210) {
                            Toast.makeText(DalvoMex.getApplicationContext(), R.string.send_failed, Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(DalvoMex.getApplicationContext(), R.string.send_failed, Toast.LENGTH_SHORT).show();
                        }
                    }

                }

                //确定并更新本地消息队列数据
                for (MessagingInfo message : PhoneNumbersUtil.nullToEmpty(messages)) {
                    if (sentNumbers.contains(message.getCalleeNumber())) {
                        message.setState(MessagingInfo.MPNMessageStateSuccess);
                    }else {
                        message.setState(MessagingInfo.MPNMessageStateSendFailed);
                    }
                }

                //post消息，告知消息传送完毕
                Intent broadcast = new Intent(NotificationType.kMessageStateFinished.name());
                broadcast.putExtra("id", firstMsg.getMessageObjectIdOfServer());
                broadcast.putExtra("state", firstMsg.getState());
                LocalBroadcastManager.getInstance(DalvoMex.getApplicationContext())
                        .sendBroadcast(broadcast);

                //将修改过后的消息列表写入本地数据库
                AppDatabase.sharedDatabase().updateMessagingState(messages);
            }
        });
    }

    /**
     * Collects the non-empty callee numbers for the cloud call, marks every message as sending
     * (including those with empty numbers) and broadcasts one update for the first message with
     * the given progress. Callers pass 0 before uploads and 100 once content is ready.
     * messages.get(0) throws on an empty list, and a null callee number throws at length().
     */
    private List<String> prepareForSendingMessages(List<MessagingInfo> messages, int msgShowProgress) {
        List<String> phoneNumbers = new ArrayList<>();
        for (MessagingInfo message : PhoneNumbersUtil.nullToEmpty(messages)) {
            String number = message.getCalleeNumber();
            if (number.length() > 0) {
                phoneNumbers.add(number);
            }
            message.setState(MessagingInfo.MPNMessageStateSending);
        }
        Intent broadcast = new Intent(NotificationType.kMessageStateUpdating.name());
        broadcast.putExtra("id", messages.get(0).getMessageObjectIdOfServer());
        broadcast.putExtra("state", messages.get(0).getState());
        broadcast.putExtra("progress", msgShowProgress);
        LocalBroadcastManager.getInstance(DalvoMex.getApplicationContext())
                .sendBroadcast(broadcast);
        return phoneNumbers;
    }

    /**
     * Downloads a received video unless it already exists locally or is already being downloaded.
     * The message is marked downloading and saved before the download starts. Progress and
     * completion are broadcast per message id, and completion also broadcasts the whole message
     * for playback.
     */
    public void downloadingMessageVideo(MessagingInfo message) {
        if (message.getVidLocalPath() != null
                && new File(message.getVidLocalPath()).exists()) {
            //视频存在,直接返回
            return;
        }

        // The map stops duplicate downloads. An entry is removed when its download fails, so a
        // failed video can be downloaded again.
        if (loadingMessages.containsKey(message.getMessageObjectIdOfServer())) {
            return;
        }

        VideoMessenger manager = new VideoMessenger();
        // The state is saved before the download starts so the list shows downloading at once.
        message.setState(MessagingInfo.MPNMessageStateDownloading);
        List<MessagingInfo> messages = new ArrayList<>();
        messages.add(message);
        AppDatabase.sharedDatabase().updateMessagingState(messages);
        manager.downloadVideoMessage(message, new VideoMessenger.VideoMessengerListener() {
            @Override
            public void downloadProgress(int progress, MessagingInfo message) {
                //视频下载进度更新
                Intent broadcast = new Intent();
                broadcast.putExtra("id", message.getMessageObjectIdOfServer());
                broadcast.putExtra("state", MessagingInfo.MPNMessageStateDownloading);
                broadcast.putExtra("progress", progress);
                broadcast.setAction(NotificationType.kMessageStateUpdating.name());
                LocalBroadcastManager.getInstance(DalvoMex.getApplicationContext())
                        .sendBroadcast(broadcast);
            }

            @Override
            public void downloadComplete(boolean success, MessagingInfo message) {
                if (success) {
                    //视频下载成功
                    message.setState(MessagingInfo.MPNMessageStateSuccess);
                }else {
                    //视频下载失败
                    message.setState(MessagingInfo.MPNMessageStateDownloadFailed);
                    // On success the entry stays in the map, so later calls for this id return
                    // early at one of the two checks above.
                    loadingMessages.remove(message.getMessageObjectIdOfServer());
                }
                //更新数据库
                AppDatabase.sharedDatabase().updateVideoMessagingStatus(message);
                //更新列表显示
                Intent broadcast = new Intent(NotificationType.kMessageStateFinished.name());
                broadcast.putExtra("state", message.getState());
                broadcast.putExtra("id", message.getMessageObjectIdOfServer());
                LocalBroadcastManager.getInstance(DalvoMex.getApplicationContext())
                        .sendBroadcast(broadcast);
                //通知视频下载完成
                Intent playVideoIntent = new Intent();
                // The whole message goes in as an extra, which requires MessagingInfo to be
                // Serializable or Parcelable for this putExtra call to compile.
                playVideoIntent.putExtra("message", message);
                playVideoIntent.setAction(NotificationType.kVideoMessageDownloadFinished.name());
                LocalBroadcastManager.getInstance(DalvoMex.getApplicationContext())
                        .sendBroadcast(playVideoIntent);

            }
        });
        //存储管理者，
        loadingMessages.put(message.getMessageObjectIdOfServer(), manager);
    }

    public byte[] getCurrentImgData() {
        return currentImgData;
    }

    public void setCurrentImgData(byte[] imgData) {
        currentImgData = imgData;
    }
}
