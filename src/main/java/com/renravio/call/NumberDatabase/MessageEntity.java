/*
 * Holds one stored message as a table row keyed by messageObjectId, with many optional text,
 * number and byte-array columns alongside its type, state, time and flag columns. Room reads and
 * writes each column through the matching getter and setter, and MessageDao's queries filter on
 * localMaskNumber, calleeNumber, messageType, state, time, hasRead, smsContent and mmsContent.
 * Indexes are declared on time, smsContent and calleeNumber.
 */
package com.renravio.call.NumberDatabase;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity(indices = {@Index(value = {"time"}),@Index(value = {"smsContent"}),@Index(value = {"calleeNumber"})})
public class MessageEntity {
    // Primary key, which must be non-null. It is set only through the constructor and has no
    // setter, so it stays fixed for the object's life. insertAll with REPLACE overwrites any
    // stored row that has the same key.
    @PrimaryKey @NonNull private String messageObjectId;
    private String localMaskNumber;
    private String calleeNumber;
    // MessageDao filters on this value; 0, 1 and 200 appear in its queries.
    private int messageType;
    // Each byte[] field maps to a BLOB column and may be null.
    private byte[] add_thumb;
    private String add_latitude;
    private String add_longitude;
    private String add_name;
    private String add_vicinity;
    private String smsContent;

    private float videoDuration;
    // findAllMMSWithoutData selects type 0 rows where this is NULL and smsContent is not.
    private byte[] mmsContent;
    private String videoURL;
    private String vidThumbURL;
    private String vidLocalPath;
    private String fileRemotePath;
    private String fileLocalPath;
    private byte[] videoThumb;
    private byte[] pdf_thumb;
    private int pdf_pageNumber;


    private String faxStatusObjectId;
    private String faxFinalStatus;
    private boolean hasSuccessed;
    // resetSendingOrDownloadingMessageState rewrites this column in bulk for every row whose value
    // is in its list.
    private int state;

    // Orders conversation queries, ascending in findAllByNumberPare and descending in
    // findAllByNumberNonInvite; the time index matches that ordering.
    private long time;
    // Stored as 0 or 1; findAllUnreadMessages selects the rows where it is 0, that is false.
    private boolean hasRead;
    private boolean isInComming;

    private int paid;
    private boolean showTips;
    private boolean ad_showInvite;

    // The only constructor takes the key, so Room builds each row it reads through it and then
    // fills every other field through its setter.
    public MessageEntity(@NonNull String messageObjectId) {
        this.messageObjectId = messageObjectId;
    }

    public byte[] getPdf_thumb() {
        return pdf_thumb;
    }

    public void setPdf_thumb(byte[] pdf_thumb) {
        this.pdf_thumb = pdf_thumb;
    }

    public boolean isAd_showInvite() {
        return ad_showInvite;
    }

    public void setAd_showInvite(boolean ad_showInvite) {
        this.ad_showInvite = ad_showInvite;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public boolean isHasSuccessed() {
        return hasSuccessed;
    }

    public void setHasSuccessed(boolean hasSuccessed) {
        this.hasSuccessed = hasSuccessed;
    }

    public boolean isInComming() {
        return isInComming;
    }

    public void setInComming(boolean inComming) {
        isInComming = inComming;
    }

    public boolean isShowTips() {
        return showTips;
    }

    public void setShowTips(boolean showTips) {
        this.showTips = showTips;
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

    public String getCalleeNumber() {
        return calleeNumber;
    }

    public void setCalleeNumber(String calleeNumber) {
        this.calleeNumber = calleeNumber;
    }

    public String getFaxFinalStatus() {
        return faxFinalStatus;
    }

    public void setFaxFinalStatus(String faxFinalStatus) {
        this.faxFinalStatus = faxFinalStatus;
    }

    public String getFaxStatusObjectId() {
        return faxStatusObjectId;
    }

    public void setFaxStatusObjectId(String faxStatusObjectId) {
        this.faxStatusObjectId = faxStatusObjectId;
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

    public String getLocalMaskNumber() {
        return localMaskNumber;
    }

    public void setLocalMaskNumber(String localMaskNumber) {
        this.localMaskNumber = localMaskNumber;
    }

    public String getMessageObjectId() {
        return messageObjectId;
    }

    public String getSmsContent() {
        return smsContent;
    }

    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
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

    public String getVidThumbURL() {
        return vidThumbURL;
    }

    public void setVidThumbURL(String vidThumbURL) {
        this.vidThumbURL = vidThumbURL;
    }

    public byte[] getAdd_thumb() {
        return add_thumb;
    }

    public void setAdd_thumb(byte[] add_thumb) {
        this.add_thumb = add_thumb;
    }

    public byte[] getMmsContent() {
        return mmsContent;
    }

    public void setMmsContent(byte[] mmsContent) {
        this.mmsContent = mmsContent;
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(float videoDuration) {
        this.videoDuration = videoDuration;
    }
}
