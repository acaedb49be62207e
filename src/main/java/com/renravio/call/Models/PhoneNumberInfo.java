/*
 * Holds one virtual phone number owned by an account: its quotas, remaining balances, status and
 * settings, plus helpers that derive display values from the number itself. The country is decided
 * from the number's prefix in a fixed order. +44 means Britain; otherwise a +1 number whose next
 * three digits are in JSONResourceLoader's Canadian area-code list means Canada; and everything
 * else falls back to the US. The flag, call-screen flag, side flag and ISO code methods all follow
 * that order. Count getters clamp negatives to zero, and the nickname falls back to an ordinal
 * name chosen by the group id.
 */
package com.renravio.call.Models;

import com.renravio.call.NumberService.JSONResourceLoader;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.R;

import java.io.Serializable;

public class PhoneNumberInfo implements Serializable {

    public static final int StatusNormal = 0; // 默认状态
    public static final int StatusRenew = 7; // 过期状态
    public static final int StatusInFreeeTrial = 8; // 还在 试用 状态的 电话
    public static final int StatusOccupy = 9; // 无限制被刷 Number
    public static final int StatusNumPool = 10; // 无限制被刷 NumPool

    private String email;
    private boolean recording;
    private String localMaskNumber;

    private String nickName;
    private String memo;
    private String subProductId;
    private String greetingFile;

    private int minsCount;
    private int messagesCount;
    private int daysCount;
    private int imagesCount;

    private int leftMins;
    private int leftMessages;
    private int leftDays;
    private int leftImages;

    private int subscriptionGroupId;// 号码的序号，决定默认昵称
    private int voicemailTimeout; // 语音信息保留的期限
    private int status;

    /**
     * localMaskNumber should be non-null, because every country helper calls startsWith on it
     * directly.
     */
    public PhoneNumberInfo(String email, String localMaskNumber) {
        this.email = email;
        this.localMaskNumber = localMaskNumber;
    }

    /**
     * Formatting is delegated entirely to PhoneNumbersUtil.
     */
    public String friendlyNumberName() {
        return PhoneNumbersUtil.formatFriendlyNumber(localMaskNumber);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public String getLocalMaskNumber() {
        return localMaskNumber;
    }

    public void setLocalMaskNumber(String localMaskNumber) {
        this.localMaskNumber = localMaskNumber;
    }

    /**
     * An explicitly set nickname, even an empty one, always wins. Otherwise the group id picks an
     * ordinal name: 0 or any negative gives "The First Number" and 2 gives "The Third Number". Ids
     * of 7 or more get an empty string.
     */
    public String getNickName() {
        if (nickName != null) {
            return nickName;
        }
        if (subscriptionGroupId <= 0) {
            return "The First Number";
        } else if (subscriptionGroupId == 1) {
            return "The Second Number";
        } else if (subscriptionGroupId == 2) {
            return "The Third Number";
        } else if (subscriptionGroupId == 3) {
            return "The Fourth Number";
        } else if (subscriptionGroupId == 4) {
            return "The Fifth Number";
        } else if (subscriptionGroupId == 5) {
            return "The Sixth Number";
        } else if (subscriptionGroupId == 6) {
            return "The Seventh Number";
        }
        return "";
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getSubProductId() {
        return subProductId;
    }

    public void setSubProductId(String subProductId) {
        this.subProductId = subProductId;
    }

    public String getGreetingFile() {
        return greetingFile;
    }

    public void setGreetingFile(String greetingFile) {
        this.greetingFile = greetingFile;
    }

    /**
     * Negative stored counts read as zero, while the setter keeps the raw value. For example, a
     * stored -5 is returned as 0. The other count and left-over getters below clamp the same way.
     */
    public int getMinsCount() {
        return Math.max(0, minsCount);
    }

    public void setMinsCount(int minsCount) {
        this.minsCount = minsCount;
    }

    public int getMessagesCount() {
        return Math.max(0, messagesCount);
    }

    public void setMessagesCount(int messagesCount) {
        this.messagesCount = messagesCount;
    }

    public int getDaysCount() {
        return Math.max(0, daysCount);
    }

    public void setDaysCount(int daysCount) {
        this.daysCount = daysCount;
    }

    public int getImagesCount() {
        return Math.max(0, imagesCount);
    }

    public void setImagesCount(int imagesCount) {
        this.imagesCount = imagesCount;
    }

    public int getLeftMins() {
        return Math.max(0, leftMins);
    }

    public void setLeftMins(int leftMins) {
        this.leftMins = leftMins;
    }

    public int getLeftMessages() {
        return Math.max(0, leftMessages);
    }

    public void setLeftMessages(int leftMessages) {
        this.leftMessages = leftMessages;
    }

    public int getLeftDays() {
        return Math.max(0, leftDays);
    }

    public void setLeftDays(int leftDays) {
        this.leftDays = leftDays;
    }

    public int getLeftImages() {
        return Math.max(0, leftImages);
    }

    public void setLeftImages(int leftImages) {
        this.leftImages = leftImages;
    }

    public int getSubscriptionGroupId() {
        return subscriptionGroupId;
    }

    public void setSubscriptionGroupId(int subscriptionGroupId) {
        this.subscriptionGroupId = subscriptionGroupId;
    }

    public int getVoicemailTimeout() {
        return voicemailTimeout;
    }

    public void setVoicemailTimeout(int voicemailTimeout) {
        this.voicemailTimeout = voicemailTimeout;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Britain is checked before Canada. Any number that is neither falls back to the US flag,
     * including numbers from other countries.
     */
    public int localFlag() {
        if (localMaskNumber.startsWith("+44")) {
            return R.mipmap.ic_uk;
        }
        if (isCanadaNumber(localMaskNumber)) {
            return R.mipmap.ic_ca;
        }
        return R.mipmap.ic_us;
    }

    public int localFlag2Call() {
        if (localMaskNumber.startsWith("+44")) {
            return R.mipmap.ic_2call_uk;
        }
        if (isCanadaNumber(localMaskNumber)) {
            return R.mipmap.ic_2call_ca;
        }
        return R.mipmap.ic_2call_us;
    }

    public int localFlagSide() {
        if (localMaskNumber.startsWith("+44")) {
            return R.mipmap.ic_side_uk;
        }
        if (isCanadaNumber(localMaskNumber)) {
            return R.mipmap.ic_side_ca;
        }
        return R.mipmap.ic_side_us;
    }

    public String localCountryCode() {
        if (localMaskNumber.startsWith("+44")) {
            return "GB";
        }
        if (isCanadaNumber(localMaskNumber)) {
            return "CA";
        }
        return "US";
    }

    /**
     * For a +1 number, characters 2 to 4 are taken as the area code. For example, "+14165550000"
     * yields "416", which is then looked up in the Canadian list. Strings shorter than 5
     * characters, or not starting with "+1", are never Canadian.
     */
    public static boolean isCanadaNumber(String phoneNumber) {
        if (phoneNumber.startsWith("+1")) {
            if (phoneNumber.length() < 5) {
                return false;
            }
            String areaCode = phoneNumber.substring(2, 5);
            if (JSONResourceLoader.sharedInstance().areaCodeCAList().contains(areaCode)) {
                return true;
            }
        }
        return false;
    }

}
