package com.renravio.call.Chat;

import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.Date;

/**
 * One message as the chat list shows it, built from a MessagingInfo; the id is the message's
 * server object id.
 */
public class Message implements IMessage {
    private String id;
    private ChatUser user;
    private String text;
    private Date createdAt;
    /**
     * Sending or downloading progress, 0..100.
     */
    public int progress;
    /**
     * The MessagingInfo state: 1, 3 and 11 in progress, 2 and 12 failed.
     */
    public int state;
    /**
     * 0 picture, 1 text, 3 video, 100 voicemail.
     */
    public int messageType;
    public String objectId;
    private int duration;
    private int paid;
    private byte[] mmsData;
    private String videoPath;
    private boolean verifyCode;
    private boolean play;

    public Message(String id, ChatUser user, String text, Date createdAt) {
        this.id = id;
        this.user = user;
        this.text = text;
        this.createdAt = createdAt;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public ChatUser getUser() {
        return user;
    }

    public ChatUser getChatUser() {
        return user;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public String getObjectId() {
        return objectId;
    }

    @Override
    public int getMessageType() {
        return messageType;
    }

    @Override
    public int getMessageState() {
        return state;
    }

    @Override
    public byte[] getMMSData() {
        return mmsData;
    }

    public void setMmsData(byte[] mmsData) {
        this.mmsData = mmsData;
    }

    @Override
    public boolean getIsVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(boolean verifyCode) {
        this.verifyCode = verifyCode;
    }

    /**
     * The same rule as the message list uses.
     */
    @Override
    public boolean getIsTryNumber() {
        return PhoneNumbersUtil.isTryNumber();
    }

    @Override
    public int getMessagePaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    @Override
    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }
}
