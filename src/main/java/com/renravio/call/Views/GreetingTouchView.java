package com.renravio.call.Views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.media.MediaRecorder;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renravio.call.R;

import java.io.File;

/**
 * Press and hold the button to record a greeting from the microphone; releasing it saves the
 * recording as "<epoch millis>.mp3" in the configured folder and tells the listener.
 */
public class GreetingTouchView extends ConstraintLayout implements View.OnTouchListener {
    private TextView statusTxtView;
    private Button recordBtn;
    private String dirPath;
    private RecorderListener recorderListener;
    private MediaRecorder recorder;
    /**
     * File being recorded; null when not recording.
     */
    private String recordingPath;

    public GreetingTouchView(Context context) {
        this(context, null);
    }

    public GreetingTouchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GreetingTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_greeting_touch, this);
        statusTxtView = findViewById(R.id.greeting_touch_status);
        recordBtn = findViewById(R.id.greeting_touch_btn);
        recordBtn.setOnTouchListener(this);
    }

    /**
     * Recordings go into dirPath, which must exist. Nothing in the app shows what the flag means
     * (its one caller passes false), so it is not used.
     */
    public void configListenerAndGreetingFilePath(String dirPath, boolean flag, RecorderListener listener) {
        this.dirPath = dirPath;
        this.recorderListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopRecording();
                break;
        }
        // The button still handles the touch, so it shows as pressed while held.
        return false;
    }

    private void startRecording() {
        if (dirPath == null || recorder != null) {
            return;
        }
        recordingPath = dirPath + File.separator + System.currentTimeMillis() + ".mp3";
        // AAC in an MPEG-4 container; the players read the content, not the ".mp3" in the name.
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordingPath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // E.g. no microphone permission: nothing is recorded.
            e.printStackTrace();
            recorder.release();
            recorder = null;
            new File(recordingPath).delete();
            recordingPath = null;
            return;
        }
        statusTxtView.setText(R.string.recording_now);
        recordBtn.setText(R.string.release_to_save);
        ViewCompat.setBackgroundTintList(recordBtn, ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.red)));
    }

    /**
     * Ends a recording in progress and hands its path to the listener; does nothing when not
     * recording. A recording too short to hold any audio is deleted and not reported.
     */
    public void stopRecording() {
        if (recorder == null) {
            return;
        }
        String path = recordingPath;
        boolean saved = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            saved = false;
            new File(path).delete();
        }
        recorder.release();
        recorder = null;
        recordingPath = null;
        statusTxtView.setText(R.string.greeting_touch_hint);
        recordBtn.setText(R.string.hold_to_record);
        ViewCompat.setBackgroundTintList(recordBtn, null);
        if (saved && recorderListener != null) {
            recorderListener.didFinishRecording(path);
        }
    }

    public interface RecorderListener {
        void didFinishRecording(String path);
    }
}
