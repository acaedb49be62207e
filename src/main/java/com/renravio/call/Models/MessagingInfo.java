/*
 * Besides holding per-type payload fields, the class does three jobs. It grades the gap between
 * its own time and the previous message's time to choose a timestamp style. It resolves the
 * recipient contact asynchronously, trying the app database first, then the phone's contacts, then
 * building a placeholder, and caches the result in toContact. It classifies text content as a
 * verification-code message by keyword matching. Callers must set time before grading the gap, and
 * set calleeNumber and localMaskNumber before resolving the contact.
 */
package com.renravio.call.Models;

import android.net.Uri;

import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.ContactLoader;
import com.renravio.call.NumberService.PhoneNumbersUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * One chat message of any kind: text, picture, location, video, fax, voicemail, invite or admin
 * push. Which fields are filled depends on messageType. Serializable, so every field must survive
 * serialization; the video's Uri is kept as its text for that.
 */
public class MessagingInfo implements Serializable {

    /**
     * Special message kinds use the distinct codes 100, 200 and 500, so they never collide with
     * the ordinary content types 0 to 4.
     */
    public static final int MessageTypePublic = 500; // admin 推送的 消息
    public static final int MessageTypeInvite = 200; // 邀请消息
    public static final int MessageTypeVoiceMail = 100; // 语音信息

    public static final int MessageTypePicture = 0;
    public static final int MessageTypeText = 1;
    public static final int MessageTypeLocation = 2;
    public static final int MessageTypeVideo = 3;
    public static final int MessageTypeFax = 4;

    /**
     * Send-side states use 0 to 3 and download-side states use 11 to 13, so a state value alone
     * tells which direction it belongs to.
     */
    public static final int MPNMessageStateSuccess = 0;
    public static final int MPNMessageStateSending = 1;
    public static final int MPNMessageStateSendFailed = 2;
    public static final int MPNMessageStateReadyForSend = 3;
    public static final int MPNMessageStateDownloading = 11;
    public static final int MPNMessageStateDownloadFailed = 12;
    public static final int MPNMessageStateReadyForDownload = 13;

    // MessageDistance 是用来判断使用哪种 UI 展示消息的显示时间
    public static final int MPNMessageDistanceVerySmallWithoutDate = 0;
    public static final int MPNMessageDistanceSmallWithoutDate = 1;
    public static final int MPNMessageDistanceNormal = 2;

    /**
     * This number and calleeNumber are the keys toContact(callback) passes to the database lookup.
     */
    private String localMaskNumber;
    private String calleeNumber;
    /**
     * Cache of the resolved recipient, filled by toContact(callback) or setToContact; it is null
     * until one of them runs.
     */
    private ContactInsideApp toContact;

    private String messageObjectIdOfServer; // 这个值是每一条消息在服务器上的 objectId。

    private boolean isTrailMessage; // 试用短信
    private int paid;

    private Date time;
    /**
     * Holds one of the MPNMessageDistance codes, set by configShouldShowDateWithPreviousTime.
     */
    private int distance;
    private int state;
    private int messageType;

    private byte[] mmsContent;

    private String smsContent;

    private byte[] add_thumb;
    private String add_latitude;
    private String add_longitude;
    private String add_name;
    private String add_vicinity;

    private byte[] videoThumb;
    private String videoLocalUri;
    private String vidLocalPath; // 视频存储在本地的 localPath
    private String vidLocalFullPath;
    private String vidThumbURL;
    private String videoURL;
    private int videoDuration;

    private String pubTitle;
    private String pubSubTitle;
    private String pubImageURL;
    private String pubContent;

    private String trailSMSContent; // 试用短信的内容

    private String faxFinalStatus;
    private String faxStatusObjectId;

    private String fileLocalPath; // 语音信息和文件存储在本地的 localPath
    private String fileRemotePath;
    private String fileLocalFullPath;
    private int pdf_pageNumber; // 文件图片的相关信息
    private byte[] pdf_thumb;

    private boolean ad_showInvite;
    private boolean wasSuccessed; // 是否成功，短信是否成功送达。
    private boolean beInComming; // true 代表收到的消息，false 代表自己发出的消息
    private boolean wasRead; // 正常状态为未读。

    private boolean extraSpace; // 显示额外空行
    private boolean showTips; // 显示 tips
    private boolean isPlayVoice = false;

    public boolean isPlayVoice() {
        return isPlayVoice;
    }

    public void setPlayVoice(boolean playVoice) {
        isPlayVoice = playVoice;
    }

    public MessagingInfo() {
    }

    /**
     * The text is parsed back into a Uri on every call, and a null stored value comes back as
     * null.
     */
    public Uri getVideoLocalUri() {
        return videoLocalUri == null ? null : Uri.parse(videoLocalUri);
    }

    public void setVideoLocalUri(Uri videoLocalUri) {
        this.videoLocalUri = videoLocalUri == null ? null : videoLocalUri.toString();
    }

    // 通过与上一条 messageInfo 对比
    public void configShouldShowDateWithPreviousTime(Date previousTime, boolean isfirstMessage) {
        // With no previous message, the full timestamp style is used.
        if (previousTime == null) {
            distance = MessagingInfo.MPNMessageDistanceNormal;
        } else {
            // The milliseconds are divided by 1000 before taking the absolute value, so the gap is
            // truncated toward zero. For example, 3999 ms gives 3 seconds, and either order of the
            // two times gives the same result.
            long secondsApart = Math.abs((time.getTime() - previousTime.getTime()) / 1000);

            // More than 300 seconds gives Normal, 4 to 300 gives Small, and 0 to 3 gives
            // VerySmall. For example, a 301 s gap is Normal, 300 s is Small and 3 s is VerySmall.
            if (secondsApart > 300) {
                distance = MessagingInfo.MPNMessageDistanceNormal;
            } else if (secondsApart > 3) {
                distance = MessagingInfo.MPNMessageDistanceSmallWithoutDate;
            } else {
                distance = MessagingInfo.MPNMessageDistanceVerySmallWithoutDate;
            }
        }
    }

    /**
     * Delivers the recipient contact through the callback. If a contact is already cached, it is
     * handed to the callback first, and the database lookup still runs and reports again. The
     * lookup result replaces the cache before the callback sees it.
     */
    public void toContact(final AppDatabase.DBCallbackObject callback) {
        if (toContact != null) {
            if (callback != null) {
                callback.onResponse(toContact);
            }
        }
        // The database match uses the callee number, this line's own masked number and the current
        // account email together.
        AppDatabase.sharedDatabase().contactInAppOfPhoneNumber(calleeNumber, localMaskNumber, PhoneNumbersUtil.currentEmail(), new AppDatabase.DBCallbackObject() {
            @Override
            public void onResponse(Object response) {
                ContactInsideApp contact = (ContactInsideApp) response;
                // When the database has no match, the phone's own contact list is tried with the
                // callee number alone.
                if (contact == null) {
                    contact = contactInPhoneForPhoneNumber(calleeNumber);
                }
                // As a last resort, a placeholder contact is built with just the callee number and
                // marked as not a friend, so the callback never receives null from this path.
                if (contact == null) {
                    contact = new ContactInsideApp();
                    contact.setContactPhonenumber(calleeNumber);
                    contact.setBeingFriendAlready(false);
                }
                toContact = contact;

                if (callback != null) {
                    callback.onResponse(toContact);
                }
            }
        });
    }

    public ContactInsideApp getToContact() {
        return toContact;
    }

    /**
     * Looks up the callee number in the device contacts through the shared ContactLoader.
     */
    private ContactInsideApp contactInPhoneForPhoneNumber(String phoneNumber) {
        return ContactLoader.sharedLoader().iPhoneContactForNumber(phoneNumber);
    }

    public void setToContact(ContactInsideApp toContact) {
        this.toContact = toContact;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public byte[] getMmsContent() {
        return mmsContent;
    }

    public void setMmsContent(byte[] mmsContent) {
        this.mmsContent = mmsContent;
    }

    public byte[] getAdd_thumb() {
        return add_thumb;
    }

    public void setAdd_thumb(byte[] add_thumb) {
        this.add_thumb = add_thumb;
    }

    public byte[] getPdf_thumb() {
        return pdf_thumb;
    }

    public void setPdf_thumb(byte[] pdf_thumb) {
        this.pdf_thumb = pdf_thumb;
    }

    public byte[] getVideoThumb() {
        return videoThumb;
    }

    public void setVideoThumb(byte[] videoThumb) {
        this.videoThumb = videoThumb;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getPaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }

    public int getPdf_pageNumber() {
        return pdf_pageNumber;
    }

    public void setPdf_pageNumber(int pdf_pageNumber) {
        this.pdf_pageNumber = pdf_pageNumber;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isWasSuccessed() {
        return wasSuccessed;
    }

    public void setWasSuccessed(boolean wasSuccessed) {
        this.wasSuccessed = wasSuccessed;
    }

    public boolean isBeInComming() {
        return beInComming;
    }

    public void setBeInComming(boolean beInComming) {
        this.beInComming = beInComming;
    }

    public boolean isWasRead() {
        return wasRead;
    }

    public void setWasRead(boolean wasRead) {
        this.wasRead = wasRead;
    }

    public boolean isAd_showInvite() {
        return ad_showInvite;
    }

    public void setAd_showInvite(boolean ad_showInvite) {
        this.ad_showInvite = ad_showInvite;
    }

    public boolean isShowTips() {
        return showTips;
    }

    public void setShowTips(boolean showTips) {
        this.showTips = showTips;
    }

    public boolean isExtraSpace() {
        return extraSpace;
    }

    public void setExtraSpace(boolean extraSpace) {
        this.extraSpace = extraSpace;
    }

    public boolean isTrailMessage() {
        return isTrailMessage;
    }

    public void setTrailMessage(boolean trailMessage) {
        isTrailMessage = trailMessage;
    }

    public String getLocalMaskNumber() {
        return localMaskNumber;
    }

    public void setLocalMaskNumber(String localMaskNumber) {
        this.localMaskNumber = localMaskNumber;
    }

    public String getCalleeNumber() {
        return calleeNumber;
    }

    public void setCalleeNumber(String calleeNumber) {
        this.calleeNumber = calleeNumber;
    }

    public String getSmsContent() {
        return smsContent;
    }

    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
    }

    public String getMessageObjectIdOfServer() {
        return messageObjectIdOfServer;
    }

    public void setMessageObjectIdOfServer(String messageObjectIdOfServer) {
        this.messageObjectIdOfServer = messageObjectIdOfServer;
    }

    public String getAdd_latitude() {
        return add_latitude;
    }

    public void setAdd_latitude(String add_latitude) {
        this.add_latitude = add_latitude;
    }

    public String getAdd_longitude() {
        return add_longitude;
    }

    public void setAdd_longitude(String add_longitude) {
        this.add_longitude = add_longitude;
    }

    public String getAdd_name() {
        return add_name;
    }

    public void setAdd_name(String add_name) {
        this.add_name = add_name;
    }

    public String getAdd_vicinity() {
        return add_vicinity;
    }

    public void setAdd_vicinity(String add_vicinity) {
        this.add_vicinity = add_vicinity;
    }

    public String getFileLocalPath() {
        return fileLocalPath;
    }

    public void setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
    }

    public String getFileRemotePath() {
        return fileRemotePath;
    }

    public void setFileRemotePath(String fileRemotePath) {
        this.fileRemotePath = fileRemotePath;
    }

    public String getFileLocalFullPath() {
        return fileLocalFullPath;
    }

    public void setFileLocalFullPath(String fileLocalFullPath) {
        this.fileLocalFullPath = fileLocalFullPath;
    }

    public String getFaxStatusObjectId() {
        return faxStatusObjectId;
    }

    public void setFaxStatusObjectId(String faxStatusObjectId) {
        this.faxStatusObjectId = faxStatusObjectId;
    }

    public String getFaxFinalStatus() {
        return faxFinalStatus;
    }

    public void setFaxFinalStatus(String faxFinalStatus) {
        this.faxFinalStatus = faxFinalStatus;
    }

    public String getTrailSMSContent() {
        return trailSMSContent;
    }

    public void setTrailSMSContent(String trailSMSContent) {
        this.trailSMSContent = trailSMSContent;
    }

    public String getPubTitle() {
        return pubTitle;
    }

    public void setPubTitle(String pubTitle) {
        this.pubTitle = pubTitle;
    }

    public String getPubSubTitle() {
        return pubSubTitle;
    }

    public void setPubSubTitle(String pubSubTitle) {
        this.pubSubTitle = pubSubTitle;
    }

    public String getPubImageURL() {
        return pubImageURL;
    }

    public void setPubImageURL(String pubImageURL) {
        this.pubImageURL = pubImageURL;
    }

    public String getPubContent() {
        return pubContent;
    }

    public void setPubContent(String pubContent) {
        this.pubContent = pubContent;
    }

    public String getVidThumbURL() {
        return vidThumbURL;
    }

    public void setVidThumbURL(String vidThumbURL) {
        this.vidThumbURL = vidThumbURL;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    public String getVidLocalPath() {
        return vidLocalPath;
    }

    public void setVidLocalPath(String vidLocalPath) {
        this.vidLocalPath = vidLocalPath;
    }

    public String getVidLocalFullPath() {
        return vidLocalFullPath;
    }

    public void setVidLocalFullPath(String vidLocalFullPath) {
        this.vidLocalFullPath = vidLocalFullPath;
    }


    /**
     * Decides whether smsContent reads like a verification-code message, in two passes. The first
     * pass looks for single keywords and the second for groups of words. smsContent must be
     * non-null, since it is lowercased directly.
     */
    public boolean isVerifyCode() {
        // The message is lowercased once and each key is lowercased before comparing, so matching
        // ignores case on both sides. For example, the key "CODE" matches "Your code is 1234".
        String smsContent = getSmsContent().toLowerCase();
        // First pass: any one of these keys appearing anywhere, even inside a longer word, marks
        // the message as a code. "code" also matches inside "encoded".
        String[] verifyKeys = new String[]{"验证码", "校验码", "安全码",
                "淘宝网", "阿里巴巴", "爱奇艺", "TenX", "PayPal", "Microsoft",
                "Uber", "CODE", "WhatsApp", "Telegram", "security", "HQ Trivia",
                 "KakaoTalk", "Alipay", "HiTalk", "Snapchat"};
        boolean isCode = false;
        for (String verifyKey : verifyKeys) {
            if (smsContent.contains(verifyKey.toLowerCase())) {
                isCode = true;
                break;
            }
        }
        // Second pass, run only when no single key matched: a group matches when every one of its
        // words appears somewhere in the message, in any order. For example, "Use 5521 as your
        // Google verification" fails the first pass but matches the Google/verification group.
        if (!isCode) {
            ArrayList<List<String>> list = new ArrayList<List<String>>();
            list.add(Arrays.asList("verify", "your", "account"));
            list.add(Arrays.asList("WeChat", "verification"));
            list.add(Arrays.asList("LIKE", "verification"));
            list.add(Arrays.asList("Venmo", "verification"));
            list.add(Arrays.asList("AOL", "verification"));
            list.add(Arrays.asList("eBay", "pin"));
            list.add(Arrays.asList("Google", "verification"));
            list.add(Arrays.asList("Zhihu", "verification"));
            list.add(Arrays.asList("zTrip", "Confirmation"));
            list.add(Arrays.asList("ATM", "verification"));
            list.add(Arrays.asList("Affirm", "verification"));
            list.add(Arrays.asList("Lyft", "code"));
            list.add(Arrays.asList("Nebula", "verification"));
            list.add(Arrays.asList("Telos", "code"));
            list.add(Arrays.asList("Vince's", "code"));
            list.add(Arrays.asList("GoDaddy", "verification"));
            list.add(Arrays.asList("Twilio", "code"));

            for (List<String> subList : list) {
                // Each group starts as a match and is cleared at the first missing word. The loop
                // stops at the first group that survives, so isCode ends true only if some group
                // had all of its words.
                isCode = true;
                for (String subStr : subList) {
                    if (!smsContent.contains(subStr.toLowerCase())) {
                        isCode = false;
                        break;
                    }
                }
                if (isCode) break;
            }
        }
        return isCode;
    }
}
