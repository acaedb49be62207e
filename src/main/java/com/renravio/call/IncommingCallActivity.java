/*
 * Shows a full-screen alert for an incoming call from the number in the fromNumber extra. It rings
 * and/or vibrates according to saved preferences. The caller is looked up asynchronously, and an
 * unknown caller becomes a bare contact with just that number. Rejecting stops the alert, rejects
 * the call through TwilioPhoneManager, saves a missed-call record and closes. Accepting hands the
 * contact to CallDialogActivity. A cancellation notification closes the screen on its own, and the
 * observer is removed in onDestroy.
 */
package com.renravio.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renravio.call.Models.CallRecordingsModel;
import com.renravio.call.Models.ContactInsideApp;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.Tools.NotificationCenter;
import com.renravio.call.Tools.NotificationType;
import com.renravio.call.Tools.SoundPoolManager;
import com.renravio.call.TwilioPhone.TwilioPhoneManager;

import java.util.Date;

public class IncommingCallActivity extends AppCompatActivity implements View.OnClickListener{

    private String fromNumber;
    private TextView nameTxtView, subTxtView;
    private ImageButton rejectBtn, receiveBtn;
    /**
     * Finishes the activity when kIncommingCallBeCancelled is posted.
     */
    private BroadcastReceiver receiver; //for cancel
    /**
     * A bare contact with the caller's number until the database callback replaces it. Both button
     * actions read it.
     */
    private ContactInsideApp incommingCaller;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, so this order is required.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                ,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_incomming_alert);
        fromNumber = getIntent().getStringExtra("fromNumber");
        nameTxtView = findViewById(R.id.incomming_name_txtView);
        subTxtView = findViewById(R.id.incomming_subTxtView);
        rejectBtn = findViewById(R.id.incomming_hangup_btn);
        receiveBtn = findViewById(R.id.incomming_answer_btn);
        rejectBtn.setOnClickListener(this);
        receiveBtn.setOnClickListener(this);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                IncommingCallActivity.this.finish();
            }
        };
        // It is registered here and removed in onDestroy, so a closed alert is not finished again
        // by a later cancellation.
        NotificationCenter.addObserver(this,NotificationType.kIncommingCallBeCancelled, receiver);
        incommingCaller = new ContactInsideApp();
        incommingCaller.setContactPhonenumber(fromNumber);
        AppDatabase.sharedDatabase().contactInAppOfPhoneNumber(fromNumber, PhoneNumbersUtil.currentNumber(), PhoneNumbersUtil.currentEmail(), new AppDatabase.DBCallbackObject() {
            @Override
            public void onResponse(Object obj) {
                // The class must match exactly. Any other result, including null, falls back to a
                // new contact that holds only the raw number.
                if(obj != null && obj.getClass().equals(ContactInsideApp.class)){
                    incommingCaller = (ContactInsideApp) obj;
                }else {
                    incommingCaller = new ContactInsideApp();
                    incommingCaller.setContactPhonenumber(fromNumber);
                }
                nameTxtView.setText(incommingCaller.getContactNickname());

            }
        });
        subTxtView.setText("");
        playVoiceOrVibrate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationCenter.removeObserver(this, receiver);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.incomming_hangup_btn){
            rejectCallButtonAction();
        }else{
            acceptCallButonAction();
        }
    }

    private void rejectCallButtonAction() {
        subTxtView.setText(R.string.ingnore);
        SoundPoolManager.getInstance(this).stopVibrationAndSound();
        TwilioPhoneManager.getInstance(this).rejectIncommingCall();
        //save a missed call record
        CallRecordingsModel model = new CallRecordingsModel();
        model.setCalleeNumber(incommingCaller.formatedNumber());
        model.setEndTime(new Date());
        model.setBeingInComming(true);
        // Start time equals end time, so the missed call is stored with zero duration and marked
        // as incoming and not connected.
        model.setStartTime(model.getEndTime());
        model.setWasConnected(false);
        AppDatabase.sharedDatabase().saveRecord(model, PhoneNumbersUtil.currentNumber());
        NotificationCenter.postNotification(this, NotificationType.kRecenCallListUpdatedNotification, null);
        finish();
    }

    /**
     * The alert stops first so the sound does not keep playing under the call screen. The
     * "incomming" flag and the resolved contact are passed on for the call screen.
     */
    private void acceptCallButonAction() {
        subTxtView.setText(R.string.answer);
        SoundPoolManager.getInstance(this).stopVibrationAndSound();
        Intent intent = new Intent(this, CallDialogActivity.class);
        intent.putExtra("incomming", true);
        intent.putExtra("contact", incommingCaller);

        startActivity(intent);
        finish();
    }

    /**
     * Both preferences default to true, so with nothing saved the phone rings and vibrates.
     */
    private void playVoiceOrVibrate() {
        if (PhoneNumbersUtil.sharedPreferences().getBoolean("shouldRingKey", true)) {
            SoundPoolManager.getInstance(this).playSound();
        }
        if (PhoneNumbersUtil.sharedPreferences().getBoolean("shouldVibrate", true)) {
            SoundPoolManager.getInstance(this).playVibration();
        }
    }
}
