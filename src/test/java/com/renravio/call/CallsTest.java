/*
 * Drives the calling screens end to end under Robolectric. Each test signs Ann in with her own
 * number, sets coins and seconds at the backend through account or editBackend, and opens the
 * keypad tab. It then dials, places or receives a call. Outgoing calls go from the keypad's call
 * button, or from MakeCallHelper.checkContactThenMakeCall for a contact, to CallDialogActivity;
 * incoming calls are pushed through PhoneNetwork and land on the incoming-call screen. Results are
 * read back from views, toasts and dialogs, the Twilio manager's active call, the app's database
 * and the backend's JSON state, mostly by polling, since balances and records are loaded and saved
 * in the background.
 */
package com.renravio.call;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.dalvomex.PhoneNetwork;
import com.renravio.call.BuyNumbers.SelectingCountryActivity;
import com.renravio.call.Models.CallRecordingsModel;
import com.renravio.call.Models.ContactInsideApp;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.NumberService.UpdateAccountingHelper;
import com.renravio.call.Tools.MakeCallHelper;
import com.renravio.call.TwilioPhone.TwilioPhoneManager;
import com.twilio.voice.Call;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Keypad and calls: dialing on the keypad, placing a call through the checks of MakeCallHelper to the
 * call screen, the in-call controls, and answering or rejecting a call the phone network hands over.
 */
public class CallsTest extends AppTestBase {

    /**
     * Ann's sign-in address, also her key under the backend's users object, where her coin balance
     * is kept.
     */
    private static final String ANN = "ann@example.com";
    /**
     * Ann's own number: the key under the backend's numbers object that holds package_seconds, and
     * the number calls are made from, so dialing its digits under +1 is refused as calling
     * oneself.
     */
    private static final String ME = "+14155550100";
    /**
     * The caller of the incoming-call tests, which the saved record keeps as its callee number.
     */
    private static final String BOB = "+14155550199";

    /** Job 19: digits are formatted as typed, delete removes one, a chosen country brings its prefix and rate. */
    @Test
    public void keypadFormatsDigitsAndTakesTheChosenCountry() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        // 12000 seconds is 200 minutes, which the header shows next to the 100 coins.
        account(100, 12000);
        MainActivity main = keypad();
        assertTrue(texts(main).containsAll(Arrays.asList("200 \n mins left", "100 \n coins left", "+1")));
        dial(main, "4155550123");
        // Ten digits under +1 are shown in the (415) 555-0123 form.
        assertEquals("(415) 555-0123", text(main, R.id.input_num_txtView));
        // Delete drops only the last digit, and the rest keeps its partial formatting.
        main.findViewById(R.id.deleteNumButton).performClick();
        assertEquals("(415) 555-012", text(main, R.id.input_num_txtView));

        // The country button opens SelectingCountryActivity for a result, and the chosen row goes
        // back to the keypad through returnResult.
        main.findViewById(R.id.country_btn).performClick();
        Activity countries = followStarted();
        assertEquals(SelectingCountryActivity.class, countries.getClass());
        clickRow(countries, "Germany");
        returnResult(main, countries);
        assertEquals("+49", text(main, R.id.country_btn));
        // Changing country clears the digits typed so far.
        assertEquals("", text(main, R.id.input_num_txtView));
        // The rate line arrives later, hence the wait: 100 coins at 4 coins a minute gives 25
        // minutes.
        waitForText(main, "4 coins/min, 25 mins left");
    }

    /** Job 19: a phone set to a country the first short list lacked (the Netherlands) opens the keypad with its prefix. */
    @Test
    @Config(qualifiers = "nl-rNL")
    public void keypadOpensInTheNetherlands() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        // With a Dutch locale the country button starts at +31 before any choice is made.
        assertEquals("+31", text(keypad(), R.id.country_btn));
    }

    /** Job 20: a domestic call from the keypad connects, counts, and its minutes are charged when it ends. */
    @Test
    public void outgoingCallConnectsCountsAndIsCharged() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        MainActivity main = keypad();
        // callFromKeypad asserts that CallDialogActivity opened, so a check that refuses the call
        // fails the test here.
        final Activity call = callFromKeypad(main, "4155550123");
        assertTrue(texts(call).containsAll(Arrays.asList("+1 415-555-0123", "00:00")));
        // Waiting until 00:02 makes the call last over 1500 ms, which the saved start and end
        // times must then show.
        waitForText(call, "00:02");
        call.findViewById(R.id.hangup_btn).performClick();
        assertTrue(call.isFinishing());
        // savedRecord waits for the single record of Ann's number.
        CallRecordingsModel record = savedRecord(ME);
        assertEquals("+14155550123", record.getCalleeNumber());
        assertTrue(record.isWasConnected() && !record.isBeingInComming());
        assertTrue(record.getEndTime().getTime() - record.getStartTime().getTime() > 1500);
        // A call of about two seconds is charged as a whole minute: 200 minutes become 199, and
        // 12000 seconds at the backend become 11940.
        assertEquals(199, leftMinutes(ME));
        assertEquals(12000 - 60, backend().getJSONObject("numbers").getJSONObject(ME).getInt("package_seconds"));

        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_tel);
        waitForText(main, "+1 415-555-0123");
    }

    /** The checks before a call: each stops it with its message. */
    @Test
    public void callChecksStopTheCallWithTheirMessage() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        // 5 coins is under the 10 an international call needs, while 12000 seconds still allow
        // domestic calls.
        account(5, 12000);
        MainActivity main = keypad();
        // With nothing typed, the call is refused with the invalid-number message.
        main.findViewById(R.id.call_button).performClick();
        assertEquals(main.getString(R.string.phone_number_is_invalid), ShadowToast.getTextOfLatestToast());
        // The toast shadow is reset so the next check reads a fresh toast.
        ShadowToast.reset();
        dial(main, "1");
        main.findViewById(R.id.call_button).performClick();
        assertEquals("Phone number is invalid", ShadowToast.getTextOfLatestToast());
        // The emergency number has its own refusal message instead of being dialed.
        dial(main, "911");
        main.findViewById(R.id.call_button).performClick();
        waitForText(main, "Our app doesn't support phones call towards 911. If necessary, please use your real number to make such calls.");
        dial(main, "4155550100");
        main.findViewById(R.id.call_button).performClick();
        waitForText(main, "You can't call yourself");
        // A German contact goes through the helper directly; it is international, so the coin
        // minimum applies.
        MakeCallHelper.checkContactThenMakeCall(contact("+4930123456"), main);
        waitForText(main, "You don't have enough coins to make International calls(at least 10 coins). Please get more coins first.");
        // With 0 seconds left, a valid domestic number is still refused.
        account(5, 0);
        dial(main, "4155550123");
        main.findViewById(R.id.call_button).performClick();
        waitForText(main, "Call time run out. Please purchase more now!");
        // None of the refused calls may have started a screen.
        assertNull(followStarted());
    }

    /** With no number of one's own there is nothing to call from. */
    @Test
    public void callNeedsANumber() throws Exception {
        // null leaves Ann without a number of her own, so the check stops the call before any
        // screen opens.
        signedInWithNumber(ANN, "secret1", null);
        MainActivity main = keypad();
        dial(main, "4155550123");
        main.findViewById(R.id.call_button).performClick();
        waitForText(main, "No 2Call Number yet. Please buy one first.");
        assertNull(followStarted());
    }

    /** Job 21: speaker and mute each follow their own button, the keypad sends DTMF, hang up closes. */
    @Test
    public void inCallControlsWork() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        Activity call = callFromKeypad(keypad(), "4155550123");
        // Waiting for 00:01 makes sure the call is connected before its controls are used.
        waitForText(call, "00:01");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The Twilio call is taken from TwilioPhoneManager so that mute can be checked on the call
        // itself.
        Call twilioCall = activeCall();
        // Speaker and mic are pressed in turn to show that each toggles only its own state.
        call.findViewById(R.id.dialog_btn_clouder).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        assertFalse(twilioCall.isMuted());
        call.findViewById(R.id.dialog_btn_mic).performClick();
        assertTrue(twilioCall.isMuted());
        assertTrue(audio.isSpeakerphoneOn());
        call.findViewById(R.id.dialog_btn_clouder).performClick();
        assertFalse(audio.isSpeakerphoneOn());
        assertTrue(twilioCall.isMuted());

        // The in-call keypad replaces the top row of buttons while it is shown.
        View keypad = call.findViewById(R.id.dialog_keyboard_container);
        call.findViewById(R.id.dialog_btn_keypad).performClick();
        assertEquals(View.VISIBLE, keypad.getVisibility());
        assertEquals(View.GONE, call.findViewById(R.id.top_btn_container).getVisibility());
        // Each key sends its tone to the active call, and the digits are read back from the call's
        // sentDigits field.
        keypad.findViewWithTag("1").performClick();
        keypad.findViewWithTag("#").performClick();
        assertEquals("1#", field(twilioCall, "sentDigits").toString());
        // The hide button brings the top row back.
        call.findViewById(R.id.dialog_hidden_btn).performClick();
        assertEquals(View.GONE, keypad.getVisibility());
        assertEquals(View.VISIBLE, call.findViewById(R.id.top_btn_container).getVisibility());

        call.findViewById(R.id.hangup_btn).performClick();
        assertTrue(call.isFinishing());
        // After hang up the manager holds no active call.
        assertNull(activeCall());
    }

    /** The microphone refused: the call screen says why and closes without placing the call. */
    @Test
    public void refusedMicrophoneClosesTheCallScreen() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        // Denying RECORD_AUDIO makes the call screen request it, as the next assertion checks.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Activity call = callFromKeypad(keypad(), "4155550123");
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(call).getLastRequestedPermission().requestedPermissions[0]);
        // The refusal is delivered by hand with request code 1, as Robolectric does not answer
        // permission requests itself.
        call.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(call.getString(R.string.app_required_access_to_audio_to_make_call),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button of the explanation dialog closes the screen with no call placed.
        press(DialogInterface.BUTTON_NEGATIVE, dialog);
        assertTrue(call.isFinishing());
        assertNull(activeCall());
    }

    /** Job 22: the pushed call rings with the caller's name; Answer connects and charges the called number. */
    @Test
    public void incomingCallRingsAndAnswerConnects() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        // Bob is saved in Ann's in-app contacts, so the alert can show his name instead of his
        // number.
        appContacts(ANN, ME, "Bob Stone", BOB);
        final Activity alert = incomingCall(BOB, ME);
        waitForText(alert, "Bob Stone");
        final Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Sound and vibration start after the screen opens, so both are polled for.
        final SoundPool sounds = ringtone();
        waitUntil("ringing and vibrating", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(sounds).wasResourcePlayed(R.raw.incomming_call) && shadowOf(vibrator).isVibrating();
            }
        }, 5000);

        // Answer finishes the alert and starts CallDialogActivity for the same call.
        alert.findViewById(R.id.incomming_answer_btn).performClick();
        assertTrue(alert.isFinishing());
        Activity call = followStarted();
        assertEquals(CallDialogActivity.class, call.getClass());
        waitForText(call, "00:02");
        call.findViewById(R.id.hangup_btn).performClick();
        CallRecordingsModel record = savedRecord(ME);
        // For an incoming call the stored callee is the caller, Bob, while the called number,
        // Ann's, pays: 200 minutes become 199.
        assertTrue(record.isBeingInComming() && record.isWasConnected());
        assertEquals(BOB, record.getCalleeNumber());
        assertEquals(199, leftMinutes(ME));
        assertEquals(12000 - 60, backend().getJSONObject("numbers").getJSONObject(ME).getInt("package_seconds"));
    }

    /** Job 23: Reject closes the screen, stops the alert and saves a missed call; the alert follows the settings. */
    @Test
    public void rejectedCallIsSavedAsMissed() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        // shouldRingKey set to false keeps the vibration but leaves the ringtone silent, as
        // checked below.
        PhoneNumbersUtil.sharedPreferences().edit().putBoolean("shouldRingKey", false).apply();
        Activity alert = incomingCall(BOB, ME);
        final Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        SoundPool sounds = ringtone();
        waitUntil("vibrating", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(vibrator).isVibrating();
            }
        }, 5000);
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.incomming_call));
        // Reject finishes the alert and cancels the vibration.
        alert.findViewById(R.id.incomming_hangup_btn).performClick();
        assertTrue(alert.isFinishing());
        assertTrue(shadowOf(vibrator).isCancelled());
        CallRecordingsModel record = savedRecord(ME);
        assertTrue(record.isBeingInComming() && !record.isWasConnected());
        // A call that never connected is saved with equal start and end times, and no minute is
        // charged.
        assertEquals(record.getStartTime(), record.getEndTime());
        assertEquals(BOB, record.getCalleeNumber());
        assertEquals(200, leftMinutes(ME));
        assertEquals(0, backend().getJSONObject("calls").length()); // ended at the network
    }

    /** A call rejected before the database names its caller is still saved as missed, under the caller's number. */
    @Test
    public void callRejectedBeforeItsCallerIsNamed() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        PhoneNetwork.incomingCall(BOB, ME);
        idle();
        // The first activity started for the pushed call is passed over; the next one is the
        // alert.
        followStarted();
        // AsyncTasks started while the executor is overridden are only held, so the caller's name
        // lookup cannot finish before Reject is pressed.
        final List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                held.add(task);
            }
        });
        followStarted().findViewById(R.id.incomming_hangup_btn).performClick();
        // The executor is restored before the held tasks run on the real thread pool.
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : held) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        }
        // The missed call is still saved, with Bob's number as its callee.
        assertEquals(BOB, savedRecord(ME).getCalleeNumber());
    }

    /** The caller hangs up before the call is answered: the alert stops and its screen closes. */
    @Test
    public void callerHangingUpClosesTheAlert() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        // The returned call SID is what PhoneNetwork.cancelCall needs to hang up as the caller.
        String callSid = PhoneNetwork.incomingCall(BOB, ME);
        idle();
        // As in the test above, the first started activity is passed over.
        followStarted();
        Activity alert = followStarted();
        assertEquals(IncommingCallActivity.class, alert.getClass());
        final Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        waitUntil("vibrating", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(vibrator).isVibrating();
            }
        }, 10000);
        // idle then lets the cancellation reach the alert before it is checked.
        PhoneNetwork.cancelCall(callSid);
        idle();
        assertTrue(alert.isFinishing());
        assertTrue(shadowOf(vibrator).isCancelled());
    }

    /** B7: an international call costs coins at the backend, and the app's balance is refreshed after it. */
    @Test
    public void internationalCallCostsCoinsAndRefreshesTheBalance() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        // 50 coins clears the 10-coin minimum for the international call.
        account(50, 12000);
        MainActivity main = keypad();
        MakeCallHelper.checkContactThenMakeCall(contact("+4930123456"), main);
        Activity call = callScreen();
        // The call screen shows the German rate of 4 coins a minute.
        waitForText(call, "rate: 4 coins/min");
        waitForText(call, "00:02");
        call.findViewById(R.id.hangup_btn).performClick();
        // The backend charges the coins, and the app's balance changes only once it is refreshed,
        // so the database is polled until it reads 49, one below the 50 set.
        waitUntil("the balance refreshed", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return coins() == 49;
            }
        }, 5000);
        assertEquals(49, backend().getJSONObject("users").getJSONObject(ANN).getInt("coin"));
        // The international call takes no minutes from Ann's number.
        assertEquals(200, leftMinutes(ME));
    }

    /** A dial code that several countries share counts as its main country: +1 773 is the US, 10 coins at least. */
    @Test
    public void aSharedDialCodeCountsAsItsMainCountry() throws Exception {
        // Ann's own number is British, so a +1 call from the keypad is international.
        signedInWithNumber(ANN, "secret1", "+447700900142");
        // Only the coins are set, to 50, which is above the 10-coin minimum, and resync then
        // copies them to the device.
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                state.getJSONObject("users").getJSONObject(ANN).put("coin", 50);
            }
        });
        resync();
        // 7735550123 under the keypad's +1 gives +1 773; callFromKeypad fails unless the call
        // screen opens.
        callFromKeypad(keypad(), "7735550123");
    }

    /** The timer ends a call when the called number's minutes or the coins left run out. */
    @Test
    public void callHangsUpWhenMinutesOrCoinsRunOut() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        // a second number of Ann's with no minutes left is called: the call is ended at the first tick
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                // The entry is copied through its JSON text so the new number gets its own object,
                // and editing it leaves Ann's first number untouched.
                JSONObject second = new JSONObject(state.getJSONObject("numbers").getJSONObject(ME).toString());
                state.getJSONObject("numbers").put("+14155550111", second.put("number", "+14155550111")
                        .put("objectId", "num14155550111").put("package_seconds", 0));
            }
        });
        // 10 coins is exactly the international minimum, so the later international call may still
        // start.
        account(10, 12000);
        // The call comes in on the second number, whose zero seconds end it at the first timer
        // tick after Answer.
        Activity alert = incomingCall(BOB, "+14155550111");
        alert.findViewById(R.id.incomming_answer_btn).performClick();
        waitUntil("the call ended", finished(followStarted()), 5000);
        // The second number's record must be saved, while the first number's minutes stay at 200.
        savedRecord("+14155550111");
        assertEquals(200, leftMinutes(ME));

        // the coins fall to 5 during an international call (spent elsewhere): the next tick ends it
        MakeCallHelper.checkContactThenMakeCall(contact("+4930123456"), keypad());
        Activity outgoing = callScreen();
        waitForText(outgoing, "00:01");
        // Changing the coins at the backend alone is not enough; updateAccountDiamondsInBackground
        // brings the 5 to the device, and the next tick ends the call.
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                state.getJSONObject("users").getJSONObject(ANN).put("coin", 5);
            }
        });
        UpdateAccountingHelper.updateAccountDiamondsInBackground();
        waitUntil("the call ended", finished(outgoing), 5000);
    }

    // ---------------------------------------------------------------- helpers

    /** Sets Ann's coins and her number's seconds at the backend and syncs them to the device. */
    private void account(final int coins, final int seconds) throws Exception {
        // Both values are written at the backend first, and resync copies them to the device,
        // where the keypad header and the call checks read them.
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                state.getJSONObject("users").getJSONObject(ANN).put("coin", coins);
                state.getJSONObject("numbers").getJSONObject(ME).put("package_seconds", seconds);
            }
        });
        resync();
    }

    private MainActivity keypad() throws Exception {
        final MainActivity main = mainActivity();
        selectTab(main, R.id.tab_keyboard);
        // The header's minutes and coins are filled in after the tab opens, so waiting for both
        // keeps later assertions from reading empty text.
        waitUntil("the keypad's header", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(main, R.id.mins_left).length() > 0 && text(main, R.id.coins_left).length() > 0;
            }
        }, 5000);
        return main;
    }

    private void dial(Activity activity, String digits) {
        // Each key of the on-screen keypad is found by its tag, which is the digit character
        // itself.
        View keypad = activity.findViewById(R.id.keyboard_num_container);
        for (char digit : digits.toCharArray()) {
            keypad.findViewWithTag(String.valueOf(digit)).performClick();
        }
    }

    private Activity callFromKeypad(MainActivity main, String digits) throws Exception {
        dial(main, digits);
        main.findViewById(R.id.call_button).performClick();
        return callScreen();
    }

    /** The call screen the checks let open. */
    private Activity callScreen() throws Exception {
        // waitForStarted gives the next started activity; any screen other than CallDialogActivity
        // fails the class check.
        Activity call = waitForStarted();
        assertEquals(CallDialogActivity.class, call.getClass());
        return call;
    }

    /**
     * A contact that carries only a phone number, which is all these tests pass to
     * checkContactThenMakeCall.
     */
    private static ContactInsideApp contact(String number) {
        ContactInsideApp contact = new ContactInsideApp();
        contact.setContactPhonenumber(number);
        return contact;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Call activeCall() throws Exception {
        // The manager's activeCall field is read directly, so null means no call is in progress.
        return (Call) field(TwilioPhoneManager.getInstance(app), "activeCall");
    }

    // the app's database is read off the main thread, as the app does

    private static int leftMinutes(final String number) throws Exception {
        return database(new Callable<Integer>() {
            @Override
            public Integer call() {
                // getLeftMins gives the minutes the number has left, and the model must exist for
                // that number.
                return AppDatabase.sharedDatabase().maskedNumberModelWithNumber(number).getLeftMins();
            }
        });
    }

    private static int coins() throws Exception {
        return database(new Callable<Integer>() {
            @Override
            public Integer call() {
                // The coin balance as the device last synced it, which the international-call test
                // polls until the refresh arrives.
                return AppDatabase.sharedDatabase().coinsCountForCurrentUser();
            }
        });
    }

    /** The one call saved for the number (the charge is stored before it). */
    private CallRecordingsModel savedRecord(final String number) throws Exception {
        // Exactly one record is waited for, so a duplicate save keeps the wait going until it
        // fails.
        waitUntil("the call saved", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return records(number).size() == 1;
            }
        }, 5000);
        return records(number).get(0);
    }
}
