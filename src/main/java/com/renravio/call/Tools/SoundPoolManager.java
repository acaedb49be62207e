/*
 * Plays the incoming-call ring and vibration as repeating patterns that are stopped together. One
 * lazily built instance loads the ring sound once. playSound and playVibration each start a Timer
 * that fires every 2800 ms, and each tick checks its flag, so clearing a flag in
 * stopVibrationAndSound ends the repeat. A play request made before the sound finishes loading is
 * remembered and started by the load callback. After release, the next getInstance builds a fresh
 * instance.
 */
package com.renravio.call.Tools;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;

import com.renravio.call.R;

import java.util.Timer;
import java.util.TimerTask;

public class SoundPoolManager {

    private boolean playing = false;
    private boolean loaded = false;
    private boolean playingCalled = false;
    private boolean isVirating = false;
    private float volume;
    private float actualVolume;
    private float maxVolume;
    private SoundPool soundPool;
    private AudioManager audioManager;
    private int ringingStreamId;
    private Timer soundTimer;
    private Timer vibratorTimer;

    private Vibrator vibrator;
    private int incommingCallSoundId;
    private static SoundPoolManager instance;

    private SoundPoolManager(Context cntx) {
        audioManager = (AudioManager) cntx.getSystemService(Context.AUDIO_SERVICE);
        actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Volume is fixed here as the music stream's level over its maximum, so 7 of 15 gives
        // about 0.47, and it is not re-read later.
        volume = actualVolume / maxVolume;

        vibrator = (Vibrator) cntx.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.LOLLIPOP) {
            // One stream at most, so a new play of the ring takes the place of any still sounding.
            soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
                // Starts the ring that playSound could not start while the sample was still
                // loading.
                if (playingCalled) {
                    SoundPoolManager.this.playSound();
                    playingCalled = false;
                }
            }
        });
        incommingCallSoundId = soundPool.load(cntx, R.raw.incomming_call, 1);
    }

    public static SoundPoolManager getInstance(Context context) {
        if (instance==null) {
            instance = new SoundPoolManager(context);
        }
        return instance;
    }

    public void playSound() {
        if (loaded && !playing) {
            playing = true;
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    doPlayIncommingSound();
                }
            };
            soundTimer  = new Timer();
            // Fires at once and then every 2.8 s on the timer's thread, replaying the sample at
            // each tick.
            soundTimer.schedule( timerTask, 0, 2800 );
        }else {
            playingCalled = true;
        }
    }

    public void playVibration() {
        if (vibrator.hasVibrator() && !isVirating) {
            isVirating = true;
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    doOneVibration();
                }
            };
            vibratorTimer  = new Timer();
            vibratorTimer.schedule( timerTask, 0, 2800 );
        }
    }

    private void doPlayIncommingSound() {
        if (playing) {
            ringingStreamId = soundPool.play(incommingCallSoundId, volume, volume, 1, 0, 1.0f);
        }else {
            // The flag was cleared elsewhere, so the timer cancels itself on its next tick.
            if (soundTimer != null) {
                soundTimer.cancel();
                soundTimer = null;
            }
        }
    }

    private void doOneVibration() {
        if (isVirating) {
            // A one-second buzz per 2.8 s tick leaves 1.8 s of quiet between buzzes.
            vibrator.vibrate(1000);
        }else {
            if (vibratorTimer!=null) {
                vibratorTimer.cancel();
                vibratorTimer = null;
            }
        }
    }

    private void stopRinging() {
        if (playing ) {
            soundPool.stop(ringingStreamId);
            playing = false;
            if (soundTimer != null) {
                soundTimer.cancel();
                soundTimer = null;
            }
        }
    }

    public void stopVibrationAndSound() {
        stopRinging();

        isVirating = false;
        // Cancel also cuts a buzz already in progress, instead of letting its second run out.
        vibrator.cancel();
        if (vibratorTimer != null) {
            vibratorTimer.cancel();
            vibratorTimer = null;
        }
    }

    public  void release() {
        if (soundPool!=null) {
            soundPool.unload(incommingCallSoundId);
            soundPool.release();
            soundPool = null;
        }
        // Clearing the static makes the next getInstance build a new manager, which reloads the
        // sound and re-reads the volume. This object's pool is gone, so it must not be played
        // again.
        instance = null;
    }

}
