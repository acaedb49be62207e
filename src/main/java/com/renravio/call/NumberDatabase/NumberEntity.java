/*
 * Holds one row of a Room table whose primary key is the pair of email and localMaskNumber, and
 * exposes every column through plain getters and setters with no logic or checks. Room fills and
 * reads the private fields through these accessors, so a new persisted field needs a matching
 * getter and setter pair.
 */
package com.renravio.call.NumberDatabase;

import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

/**
 * Because the key is composite, two rows may share an email or a localMaskNumber but not both.
 * Inserting an existing pair collides with the stored row, and the outcome then depends on the
 * conflict strategy of whichever DAO writes it.
 */
@Entity(primaryKeys = {"email", "localMaskNumber"})
public class NumberEntity {

    // Room requires primary-key columns to be non-null, hence @NonNull on both key fields.
    @NonNull
    private String email;

    private String subProductId;
    // Int columns start at 0 on a fresh object, so a row saved without calling these setters
    // stores zeros rather than NULL.
    private int daysCount;
    private int imagesCount;
    // Each count field and its matching left field are set independently; no setter here keeps one
    // in step with the other or bounds it.
    private int leftDays;
    private int leftImages;
    private int leftMessages;
    private int leftMins;
    private int messagesCount;
    private int minsCount;
    private int status;
    private int subscriptionGroupId;
    private int voicemailTimeout;
    private String greetingFile;
    private String numberFriendlyName;

    @NonNull
    private String localMaskNumber;
    private String memo;
    private String nickName;
    // Defaults to false; Room stores the boolean as an integer column holding 0 or 1.
    private boolean recording;

    public String getEmail() {
        return email;
    }

    // Assigns without checking, so a null email can sit in the object even though the field is
    // annotated @NonNull.
    public void setEmail(String email) {
        this.email = email;
    }

    public String getGreetingFile() {
        return greetingFile;
    }

    public void setGreetingFile(String greetingFile) {
        this.greetingFile = greetingFile;
    }

    public String getLocalMaskNumber() {
        return localMaskNumber;
    }

    public void setLocalMaskNumber(String localMaskNumber) {
        this.localMaskNumber = localMaskNumber;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNumberFriendlyName() {
        return numberFriendlyName;
    }

    public void setNumberFriendlyName(String numberFriendlyName) {
        this.numberFriendlyName = numberFriendlyName;
    }

    public String getSubProductId() {
        return subProductId;
    }

    public void setSubProductId(String subProductId) {
        this.subProductId = subProductId;
    }

    public int getDaysCount() {
        return daysCount;
    }

    public void setDaysCount(int daysCount) {
        this.daysCount = daysCount;
    }

    public int getImagesCount() {
        return imagesCount;
    }

    public void setImagesCount(int imagesCount) {
        this.imagesCount = imagesCount;
    }

    public int getLeftDays() {
        return leftDays;
    }

    public void setLeftDays(int leftDays) {
        this.leftDays = leftDays;
    }

    public int getLeftImages() {
        return leftImages;
    }

    public void setLeftImages(int leftImages) {
        this.leftImages = leftImages;
    }

    public int getLeftMessages() {
        return leftMessages;
    }

    public void setLeftMessages(int leftMessages) {
        this.leftMessages = leftMessages;
    }

    public int getLeftMins() {
        return leftMins;
    }

    public void setLeftMins(int leftMins) {
        this.leftMins = leftMins;
    }

    public int getMessagesCount() {
        return messagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        this.messagesCount = messagesCount;
    }

    public int getMinsCount() {
        return minsCount;
    }

    public void setMinsCount(int minsCount) {
        this.minsCount = minsCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }
}
