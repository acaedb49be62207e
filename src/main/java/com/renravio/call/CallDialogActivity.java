/*
 * Runs a full-screen voice-call screen for the contact passed in the intent, either answering an
 * incoming call or dialing out. onCreate reads the extras, binds the views and works out the rate,
 * then a permission chain (record audio, then external storage) leads to startCallDialog, which
 * hands control to TwilioPhoneManager through a listener. Once connected, a one-second Timer
 * counts seconds, refreshes the label and checks the balance, hanging up when it nearly runs out.
 * Every ending path goes through saveCallRecordWithSuccessFlag, which charges the call, stores one
 * record and posts a notification.
 */
package com.renravio.call;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renravio.call.Models.CallRecordingsModel;
import com.renravio.call.Models.ContactInsideApp;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.CloudNumberService;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.NumberService.UpdateAccountingHelper;
import com.renravio.call.Tools.NotificationCenter;
import com.renravio.call.Tools.NotificationType;
import com.renravio.call.TwilioPhone.TwilioPhoneManager;
import com.renravio.call.Views.KeyboardNum;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CallDialogActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read from the "incomming" extra; true means the call is answered rather than dialed, and
     * such calls never take the coin-charging path.
     */
    private boolean incommingCalling = false;
    /**
     * Empty until the service reports the number an incoming call reached; readers treat empty as
     * unknown and fall back to PhoneNumbersUtil.currentNumber().
     */
    private String calledNumber = "";
    private ContactInsideApp contactToCall;
    private TextView toNumberedTxtView, callStatusTxtView, rateTxtView;
    private ImageButton hangupBtn;
    private ImageButton clouderBtn, micBtn;
    private View topBtnContaienr;
    private KeyboardNum keypadView;
    private Button hiddenKeyboardBtn;
    /**
     * Coins charged per started minute; stays 0 for domestic calls and is reset to 0 for incoming
     * ones after the time limit is computed.
     */
    private int diamondsPerMin = 0;
    private int maximunCallTimeInter;
    private boolean isInternationalCall;
    /**
     * Created only when the call connects; hang-up and disconnect cancel it so no tick runs after
     * the call ends.
     */
    private Timer timer;
    /**
     * Seconds since the call connected, incremented by the timer task; it drives the time label,
     * the balance check and the record's start time.
     */
    private int callingInterval = 0;
    /**
     * Set on the first save so the several ending paths (hang-up, failure, disconnect, onDestroy)
     * store only one record per screen.
     */
    private boolean recordBeSaved = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this must stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_call_dialog);

        // Every later step dereferences contactToCall, so the intent must carry a "contact" extra.
        contactToCall = (ContactInsideApp) getIntent().getSerializableExtra("contact");
        incommingCalling = getIntent().getBooleanExtra("incomming", false);

        configSubviews();
        // Runs after configSubviews because updateCallRateInfo writes to rateTxtView.
        calculateInternationCallRate();

        toNumberedTxtView.setText(contactToCall.contactFriendlyNumber());
        if(incommingCalling){
            callStatusTxtView.setText(R.string.readly_to_call);
        } else {
            callStatusTxtView.setText("00:00");
        }
        // The call itself is only placed or answered once both permissions are held.
        checkRecordPermissionThenMakeCall();
    }

    private void checkRecordPermissionThenMakeCall() {
        // Below Android M dangerous permissions are granted at install time, so the audio check is
        // skipped there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED) {
                checkWRITE_EXTERNALPermissionThenMakeCall();
            } else {
                if (shouldShowRequestPermissionRationale(android.Manifest.permission.RECORD_AUDIO)) {
                    Toast.makeText(this, R.string.app_required_access, Toast.LENGTH_SHORT).show();
                }
                // Request code 1 is matched in onRequestPermissionsResult, which continues the
                // chain with the storage check.
                requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO}, 1);
            }

        } else {
            checkWRITE_EXTERNALPermissionThenMakeCall();
        }
    }

    private void checkWRITE_EXTERNALPermissionThenMakeCall(){
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            startCallDialog();
        } else {
            // Request code 2 leads to startCallDialog once granted.
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
        }
    }

    private void startCallDialog(){
        TwilioPhoneManager phoneManager = TwilioPhoneManager.getInstance(this);
        // The listener is registered before accepting or dialing so its callbacks start the timer
        // and save the record.
        phoneManager.setListener(phoneManagerListener());

        if(incommingCalling){
            phoneManager.acceptIncommingCall();
            // The reply may arrive at any time during the call; a null reply leaves calledNumber
            // empty so the fallback number is used.
            CloudNumberService.calledNumberByIncommingCall(new CloudNumberService.APICallbackString() {
                @Override
                public void onResponse(String number) {
                    if (number != null) {
                        calledNumber = number;
                    }
                }
            });
        }else {
            phoneManager.startCallingPhone(contactToCall.formatedNumber());
        }
    }

    private void calculateInternationCallRate(){
        isInternationalCall = PhoneNumbersUtil.isInternationalCall2Number(contactToCall.formatedNumber());
        if (isInternationalCall) {
            // The price is scaled by 200 and rounded up, e.g. a price of 0.013 gives 2.6, so 3
            // coins per minute.
            diamondsPerMin = (int) Math.ceil(200 * PhoneNumbersUtil.voicePriceToNumber(contactToCall.formatedNumber()));
            AppDatabase.sharedDatabase().coinsCountForCurrentUser(new AppDatabase.DBCallbackObject() {
                @Override
                public void onResponse(Object obj) {
                    int coin = ((Integer) obj).intValue();
                    if (diamondsPerMin > 0) {
                        // Whole minutes the balance covers, e.g. 100 coins at 3 per minute gives
                        // 33; skipped when the rate is 0 to avoid dividing by zero.
                        maximunCallTimeInter = coin / diamondsPerMin;
                    }
                    // Incoming calls are not charged, so the rate is cleared only after the limit
                    // above has been computed.
                    if(incommingCalling){
                        diamondsPerMin = 0;
                    }
                    updateCallRateInfo();
                }
            });
        } else {
            updateCallRateInfo();
        }
    }

    private void updateCallRateInfo(){
        // The rate label is shown only for outgoing international calls and is removed from the
        // layout otherwise.
        if (isInternationalCall && !incommingCalling) {
            rateTxtView.setText(String.format("rate: %s %s", diamondsPerMin, getString(R.string.coins_min)));
        } else {
            rateTxtView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An empty result array is treated as a denial, just like an explicit refusal.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkWRITE_EXTERNALPermissionThenMakeCall();
            } else {
                showNeedPermission(1);
            }
        } else if(requestCode == 2){
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCallDialog();
            } else {
                showNeedPermission(2);
            }
        }
    }

    /**
     * Type 1 explains the audio permission, any other value the storage one; the dialog cannot be
     * cancelled, so its only button closes the screen.
     */
    private void showNeedPermission(int type){
        String alertMsg = type == 1 ? getString(R.string.app_required_access_to_audio_to_make_call)
                  :  getString(R.string.need_write_external_storage);
        AlertDialog.Builder builder = new AlertDialog.Builder(CallDialogActivity.this);
        builder.setTitle(R.string.oop);
        builder.setMessage(alertMsg);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Binds the views and routes all buttons to onClick; the DTMF keypad and its hide button start
     * hidden.
     */
    private void configSubviews(){
        hangupBtn = (ImageButton) findViewById(R.id.hangup_btn);
        toNumberedTxtView = (TextView) findViewById(R.id.dialog_num_txtView);
        callStatusTxtView = (TextView) findViewById(R.id.dialog_time_txtView);
        rateTxtView = (TextView) findViewById(R.id.dialog_rate_txtView);
        hiddenKeyboardBtn = (Button) findViewById(R.id.dialog_hidden_btn);
        topBtnContaienr = findViewById(R.id.top_btn_container);
        clouderBtn = (ImageButton) findViewById(R.id.dialog_btn_clouder);
        micBtn = (ImageButton) findViewById(R.id.dialog_btn_mic);
        keypadView = (KeyboardNum) findViewById(R.id.dialog_keyboard_container);
        ImageButton keyPadBtn = (ImageButton) findViewById(R.id.dialog_btn_keypad);

        keyPadBtn.setOnClickListener(this);
        hangupBtn.setOnClickListener(this);
        hiddenKeyboardBtn.setOnClickListener(this);
        clouderBtn.setOnClickListener(this);
        micBtn.setOnClickListener(this);

        keypadView.setNumberBoardListener(keypadListener());
        keypadView.setVisibility(View.GONE);
        keypadView.configUIStyleForDTMFKeyPad();

        hiddenKeyboardBtn.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hangup_btn: {
                hangeupAction();
            }
            break;
            case R.id.dialog_btn_keypad: {
                showKeypad();
            }
            break;
            case R.id.dialog_hidden_btn: {
                hiddenKeyPad();
            }
            break;
            case R.id.dialog_btn_clouder: {
                // Toggles the button state and swaps the icon to match the new selection.
                clouderBtn.setSelected(!clouderBtn.isSelected());
                TwilioPhoneManager.getInstance(this).speakerEnable(clouderBtn.isSelected());
                if(clouderBtn.isSelected()) {
                    clouderBtn.setImageResource(R.mipmap.ic_speakerphones_ep_selected);
                }else {
                    clouderBtn.setImageResource(R.mipmap.ic_speakerphones_ep);
                }
            }
            break;
            case R.id.dialog_btn_mic: {
                // Toggles the button state and swaps the icon to match the new selection.
                micBtn.setSelected(!micBtn.isSelected());
                TwilioPhoneManager.getInstance(this).muteEnable(micBtn.isSelected());
                if (micBtn.isSelected()) {
                    micBtn.setImageResource(R.mipmap.ic_recorder_ep_selected);
                }else {
                    micBtn.setImageResource(R.mipmap.ic_recorder_ep);
                }
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the screen also hangs up and saves; recordBeSaved keeps this from writing a
        // second record.
        hangeupAction();
    }

    /**
     * The keypad replaces the top button row; hiddenKeyPad below restores it.
     */
    private void showKeypad() {
        keypadView.setVisibility(View.VISIBLE);
        hiddenKeyboardBtn.setVisibility(View.VISIBLE);
        topBtnContaienr.setVisibility(View.GONE);
    }

    private void hiddenKeyPad() {
        keypadView.setVisibility(View.GONE);
        hiddenKeyboardBtn.setVisibility(View.GONE);
        topBtnContaienr.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the timer first so no further tick can trigger another hang-up, then saves the record,
     * ends the call and closes the screen.
     */
    private void hangeupAction() {
        hangupBtn.setVisibility(View.INVISIBLE);
        callStatusTxtView.setText(R.string.hang_up);
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        // A call still reported as connected at hang-up is saved as connected and charged;
        // otherwise it is saved as unconnected.
        if (!TwilioPhoneManager.getInstance(this).isConnected()) {
            //no response : user hang up
            saveCallRecordWithSuccessFlag(false);
        } else {
            saveCallRecordWithSuccessFlag(true);
        }
        TwilioPhoneManager.getInstance(this).hangupPhone();
        this.finish();
    }

    private KeyboardNum.NumberBoardListener keypadListener() {
        return new KeyboardNum.NumberBoardListener() {
            @Override
            public void didClickedNumber(String contentText) {
                Log.d("", "dtmf str = "+contentText);
                // Each key pressed on the keypad is sent to the call as a DTMF tone.
                TwilioPhoneManager.getInstance(CallDialogActivity.this).sendDTMF(contentText);
            }
        };
    }

    private TwilioPhoneManager.TPhoneManagerListener phoneManagerListener(){
        return new TwilioPhoneManager.TPhoneManagerListener() {
            @Override
            public void phoneManagerIsConnecting() {

            }

            @Override
            public void phoneManagerDidConnected() {
                // Resets the label and counter so the first tick, one second later, shows 00:01.
                callStatusTxtView.setText("00:00");
                callingInterval = 0;
                timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        updatingCallTime();
                    }
                };
                // The first run is delayed one second, then it repeats every second.
                timer.schedule(task,1000,1000);
            }

            @Override
            public void phoneManagerConnectFailure() {
                // A failed connection saves an unconnected record, whose start time equals its end
                // time.
                saveCallRecordWithSuccessFlag(false);
                finish();
            }

            @Override
            public void phoneManagerDidDisConnect() {
                // A normal disconnect saves a connected record using the seconds counted so far.
                saveCallRecordWithSuccessFlag(true);
                if (timer != null) {
                    timer.cancel();
                }
                finish();
            }
        };
    }

    /**
     * Runs on the Timer thread once a second: counts the second, updates the label and checks
     * whether the balance still covers the call.
     */
    private void updatingCallTime() {
        callingInterval ++;
        final String callTime = callTimeFormatStringWithTimeInterval(callingInterval);
        // View changes must happen on the UI thread, so the text update is posted to the view.
        callStatusTxtView.post(new Runnable() {
            @Override
            public void run() {
                callStatusTxtView.setText(callTime);
            }
        });

        // This local copy shadows the field; it prefers the number reported for an incoming call
        // and otherwise falls back to the current number.
        String calledNumber = this.calledNumber.length() > 0 ? this.calledNumber : PhoneNumbersUtil.currentNumber();

        // Outgoing international calls are checked against the coin balance; all other calls are
        // checked against the minutes left on the number.
        if (isInternationalCall && !incommingCalling) {
            AppDatabase.sharedDatabase().coinsCountForCurrentUser(new AppDatabase.DBCallbackObject() {
                @Override
                public void onResponse(Object obj) {
                    int coins = ((Integer) obj).intValue();
                    double ratio = callingInterval / 60.0;
                    // The cost is rounded up, e.g. 90 s at 3 coins per minute is 1.5 × 3 = 4.5,
                    // rounded up to 5; with 9 coins, 9 − 5 = 4 is under 5, so the call is ended.
                    int costedCoins = (int)Math.ceil(ratio * diamondsPerMin);
                    if(coins - costedCoins < 5){//余额不足，挂断实现
                        timer.cancel();
                        hangeupAction();
                    }
                }
            });
        } else {
            AppDatabase.sharedDatabase().leftMinsOfMaskedNumber(calledNumber, new AppDatabase.DBCallbackObject() {
                @Override
                public void onResponse(Object obj) {
                    // The stored value times 60 gives seconds, e.g. 2 gives 120; at 116 s elapsed,
                    // 120 − 116 = 4 is under 5, so the call is ended.
                    int leftMinutes = ((Integer) obj).intValue() * 60;
                    if(leftMinutes - callingInterval < 5){
                        timer.cancel();
                        hangeupAction();
                    }
                }
            });
        }
    }

    /**
     * Formats seconds as zero-padded minutes and seconds, e.g. 125 becomes "02:05".
     */
    private String callTimeFormatStringWithTimeInterval(int timeInterval) {
        int min = timeInterval / 60;
        int sec = timeInterval % 60;
        return String.format("%02d:%02d", min , sec);
    }

    /**
     * Charges the call, then stores it in the recent-call list; it runs only once per screen
     * because of recordBeSaved.
     */
    private void saveCallRecordWithSuccessFlag(boolean wasConnedted){
        if(recordBeSaved){
            return;
        }
        recordBeSaved = true;
        // The record and minute updates are keyed by the current number, replaced for an incoming
        // call by the number the service reported.
        String calledNumber = PhoneNumbersUtil.currentNumber();
        if (incommingCalling) {
            if (this.calledNumber.length() > 0) {
                calledNumber = this.calledNumber;
            }
        }
        String calleeNumber = contactToCall.formatedNumber();
        if (wasConnedted) {
            if (isInternationalCall && !incommingCalling) {
                UpdateAccountingHelper.updateAccountDiamondsInBackground();
            } else {
                AppDatabase.sharedDatabase().updateLeftMinsOfMaskedNumber(calledNumber, callingInterval);
            }
        }
        CallRecordingsModel record = new CallRecordingsModel();
        record.setCalleeNumber(calleeNumber);
        record.setEndTime(new Date());
        record.setBeingInComming(incommingCalling);
        if (wasConnedted) {
            // The start time is now minus the counted seconds, e.g. 90 s puts it 90000 ms before
            // the end; the L suffix keeps the multiplication in long arithmetic.
            record.setStartTime(new Date(new Date().getTime() - callingInterval * 1000L));
        } else {
            record.setStartTime(record.getEndTime());
        }
        record.setWasConnected(wasConnedted);
        AppDatabase.sharedDatabase().saveRecord(record, calledNumber);
        // Announces the change so screens that list recent calls can refresh.
        NotificationCenter.postNotification(this, NotificationType.kRecenCallListUpdatedNotification, null);
    }
}
