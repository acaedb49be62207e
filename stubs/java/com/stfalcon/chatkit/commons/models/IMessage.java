// Stand-in for com.stfalcon.chatkit.commons.models.IMessage (the ChatKit library as the app extended it,
// not served): what ChatActivity reads of a message and what MessagesListAdapter draws.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();

    String getObjectId();

    /** 0 picture, 1 text, 3 video, 100 voicemail; any other value is drawn as text. */
    int getMessageType();

    /** 1, 3 and 11 in progress (sending or downloading), 2 and 12 failed. */
    int getMessageState();

    /** The picture, or the first frame of a video: encoded image bytes. */
    byte[] getMMSData();

    boolean getIsVerifyCode();

    boolean getIsTryNumber();

    /** Below 100 a verification code on a trial number stays locked. */
    int getMessagePaid();

    /** Sending or downloading progress, 0..100. */
    int getProgress();

    /** Length of a video in seconds, of a voicemail in milliseconds. */
    int getDuration();

    /** Whether the voicemail is playing. */
    boolean isPlay();
}
