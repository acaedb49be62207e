package com.renravio.call.Tools;

import android.media.MediaPlayer;

import com.renravio.call.Models.MessagingInfo;

/**
 * One shared player for the voice messages of the chat screen. It plays the message's local file
 * and, when playing ends or is paused, clears the message's playVoice flag and tells the listener.
 */
public class AudioPlayer {
    private static AudioPlayer PLAYER = new AudioPlayer();
    /**
     * The message playing or paused last; null before the first play and after release.
     */
    public MessagingInfo msgInfo;
    private MediaPlayer mediaPlayer;
    private AudioPlayerCompleteListener completeListener;

    public static AudioPlayer sharePlayer() {
        return PLAYER;
    }

    public void setCompleteListener(AudioPlayerCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public boolean isPlay() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Pauses the playing message, if any; playing the same message again goes on from there.
     */
    public void pause() {
        if (isPlay()) {
            mediaPlayer.pause();
            stopped();
        }
    }

    /**
     * Goes on with a paused message, else starts the message's file from the beginning. A file
     * that can't be played leaves nothing playing.
     */
    public void play(MessagingInfo info) {
        if (mediaPlayer != null && info.equals(msgInfo)) {
            mediaPlayer.start();
            return;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        msgInfo = info;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopped();
            }
        });
        try {
            mediaPlayer.setDataSource(info.getFileLocalPath());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Frees the player and forgets the message and the listener; the shared player can play again
     * afterwards.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        msgInfo = null;
        completeListener = null;
    }

    private void stopped() {
        msgInfo.setPlayVoice(false);
        if (completeListener != null) {
            completeListener.onPlayCompletion(msgInfo);
        }
    }

    public interface AudioPlayerCompleteListener {
        void onPlayCompletion(MessagingInfo msgInfo);
    }
}
