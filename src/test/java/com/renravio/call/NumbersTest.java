/*
 * Robolectric tests that drive the Numbers tab, the settings screen of a number and the screens it
 * opens, and the download of call recordings and voicemails. Each test seeds the fake backend
 * through editBackend and resync, or through PhoneNetwork, then opens screens by clicking and
 * following the started activity. It then checks three places: the views, the backend JSON from
 * backend(), and the device records from numberInfo, the database or shared preferences. Work that
 * runs off the main thread is awaited with waitUntil and small Callable builders, or flushed with
 * idle. Before each test, every media file reports a three-second length.
 */
package com.renravio.call;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Switch;

import com.dalvomex.PhoneNetwork;
import com.renravio.call.Adapter.NumberConfigAdapter;
import com.renravio.call.Models.MessagingInfo;
import com.renravio.call.Models.SettingsItem;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.CloudNumberService;
import com.renravio.call.NumberService.Constant;
import com.renravio.call.NumberService.PhoneCallRecorder;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.Views.GreetingTouchView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 11: my numbers and the settings of a number (jobs 31 to 35, 37 to 39) from the Numbers tab and
 * the screens it opens, and the download of recordings and voicemails (B9).
 */
public class NumbersTest extends AppTestBase {

    /**
     * The account every test signs in with and the phone numbers used throughout: ME is the user's
     * first number, WORK is an optional second one, and BOB and CARL are outside parties.
     */
    private static final String ANN = "ann@example.com";
    private static final String ME = "+14155550100";
    private static final String WORK = "+14155550111";
    private static final String BOB = "+14155550199";
    private static final String CARL = "+14155550177";

    /**
     * Runs before each test, so every MediaPlayer the shadow creates reports the same length. This
     * is why each listed recording reads "(00:03)" and why a four-second idle lets playback end.
     */
    @Before
    public void threeSecondRecordings() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // A duration of 3000 ms with no preparation delay, so a player is ready as soon as
                // it is prepared.
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
    }

    // ---------------------------------------------------------------- job 31

    @Test
    public void myNumbersShowWhatIsLeftAndTheTappedOneBecomesTheDefaultOfEveryTab() throws Exception {
        // ME is the first number; secondNumber adds WORK and gives the user 150 coins.
        signedInWithNumber(ANN, "secret1", ME);
        secondNumber(WORK, "Work", 150);
        // Each number gets one unread text, so each row's unread badge should read "1".
        PhoneNetwork.receiveMessage(BOB, WORK, "Hi work");
        PhoneNetwork.receiveMessage(CARL, ME, "Hi Ann");
        MainActivity main = numbersTab();
        final RecyclerView list = numbers(main);
        // The rows fill in asynchronously, so this waits until both rows exist, both show the
        // unread count and the second shows the coin balance.
        waitUntil("the coins and the unread text", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 2 && texts(list.getChildAt(0)).contains("1")
                        && texts(list.getChildAt(1)).contains("1") && texts(list.getChildAt(1)).contains("150\ncoins");
            }
        }, 5000);

        // Row texts run in this order: nickname, formatted number, unread count, the More button,
        // then what is left of minutes, SMS and MMS, and coins. WORK's 600 package seconds show as
        // 600 / 60 = "10\nmins". Coins are stored on the user, not on the number, so both rows
        // show the same 150.
        assertEquals(Arrays.asList("The First Number", "+1 415-555-0100", "1", "More", "200\nmins", "300\nSMS", "30\nMMS",
                "150\ncoins"), texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("Work", "+1 415-555-0111", "1", "More", "10\nmins", "40\nSMS", "5\nMMS", "150\ncoins"),
                texts(list.getChildAt(1)));
        // Only the row of the current number shows the default mark; the others are INVISIBLE
        // rather than GONE.
        assertEquals(Arrays.asList(View.VISIBLE, View.INVISIBLE), marks(list));
        // The Messages tab lists only the threads of the current number, so WORK's text stays
        // hidden.
        selectTab(main, R.id.tab_message);
        waitForText(main, "Hi Ann");
        assertFalse(texts(main).contains("Hi work"));

        selectTab(main, R.id.tab_number);
        // Switching tabs rebuilds the list, so this waits for both rows again before tapping one.
        waitUntil("the numbers again", count(numbers(main), 2), 5000);
        // Tapping a row changes the current number on the device and the default_mask_number on
        // the backend, and moves the mark. The Messages tab then switches to WORK's threads.
        numbers(main).getChildAt(1).performClick();
        idle();
        assertEquals(WORK, PhoneNumbersUtil.currentNumber());
        assertEquals(WORK, backend().getJSONObject("users").getJSONObject(ANN).getString("default_mask_number"));
        assertEquals(Arrays.asList(View.INVISIBLE, View.VISIBLE), marks(numbers(main)));
        selectTab(main, R.id.tab_message);
        waitForText(main, "Hi work");
        assertFalse(texts(main).contains("Hi Ann"));
    }

    @Test
    public void aDefaultNumberNoLongerHeldGivesWayToTheFirst() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        // Zero coins here; the coins play no part in this test.
        secondNumber(WORK, "Work", 0);
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                // The backend names WORK as the default, while its package_expiration leaves the
                // number no longer held, as the single row after the resync shows.
                state.getJSONObject("users").getJSONObject(ANN).put("default_mask_number", WORK);
                state.getJSONObject("numbers").getJSONObject(WORK).put("package_expiration", 1000);
            }
        });
        resync();

        RecyclerView list = numbers(numbersTab());
        // The expired number is dropped from the list. The remaining one takes the mark, and the
        // app sets it as the default both locally and on the backend.
        assertEquals(1, list.getChildCount());
        assertEquals(View.VISIBLE, (int) marks(list).get(0));
        assertEquals(ME, PhoneNumbersUtil.currentNumber());
        assertEquals(ME, backend().getJSONObject("users").getJSONObject(ANN).getString("default_mask_number"));
    }

    @Test
    public void withoutNumbersTheAddRowOpensThePackagesAndTheGearTheSettings() throws Exception {
        // A user with no number, so the list holds only the add row.
        signedInWithNumber(ANN, "secret1", null);
        MainActivity main = numbersTab();

        numbers(main).getChildAt(0).performClick();
        // The add row opens the package picker with group 0. The fallback of -1 makes a missing
        // extra fail the check.
        Intent packages = shadowOf(app).getNextStartedActivity();
        assertEquals(ToSelectPackActivity.class.getName(), packages.getComponent().getClassName());
        assertEquals(0, packages.getIntExtra("group", -1));
        // The gear menu item opens the general settings.
        shadowOf(main).clickMenuItem(R.id.number_setting);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- job 32

    @Test
    public void aRenameAndNotesReachTheServerTheDeviceAndTheSettings() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        NumberConfigActivity config = settings();

        // The Rename row opens an AlertDialog whose EditText starts with the current nickname.
        row(config, R.string.rename).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = find(dialog.getWindow().getDecorView(), EditText.class);
        assertEquals("The First Number", name.getText().toString());
        name.setText("Office");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row is rebuilt only after the server answers, so this waits for the new name to
        // appear.
        waitUntil("the new name", shows(row(config, R.string.rename), "Office"), 5000);
        RecyclerView list = (RecyclerView) config.findViewById(R.id.number_config_recycler);
        for (int i = 0; i < list.getChildCount(); i++) { // the rebuilt rows show an arrow where they have one
            // Each laid-out child is matched to its SettingsItem by adapter position, not by child
            // index, because the list may be scrolled. The check passes when a row whose item has
            // an arrow resource shows an arrow with nonzero width, and a row without one does not.
            // The item title serves as the failure message.
            SettingsItem item = ((NumberConfigAdapter) list.getAdapter()).getList().get(list.getChildAdapterPosition(list.getChildAt(i)));
            assertEquals(item.getTitle(), item.getArrowResId() != 0, list.getChildAt(i).findViewById(R.id.arrow_icon).getWidth() > 0);
        }
        // The new name must reach both the backend record and the device's copy of the number.
        assertEquals("Office", number().getString("nickName"));
        assertEquals("Office", numberInfo(ME).getNickName());

        // The Notes row opens a memo screen whose done menu item saves the text and closes it.
        row(config, R.string.notes).performClick();
        final Activity notes = followStarted();
        ((EditText) notes.findViewById(R.id.number_memo_edittext)).setText("For work calls");
        shadowOf(notes).clickMenuItem(R.id.contact_done);
        waitUntil("the notes saved", finished(notes), 5000);
        assertEquals("For work calls", number().getString("memo"));
        assertEquals("For work calls", numberInfo(ME).getMemo());
        // Reopening the notes shows the saved memo, so the screen reads the stored value.
        row(config, R.string.notes).performClick();
        assertEquals("For work calls", ((EditText) followStarted().findViewById(R.id.number_memo_edittext)).getText().toString());
    }

    // ---------------------------------------------------------------- job 33

    @Test
    public void airplaneModeStopsCallsUntilTurnedOff() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        NumberConfigActivity config = settings();

        // Each click toggles the backend airplane flag. While the flag is on, the simulated
        // network delivers no incoming call, so incomingCall returns null.
        airplaneSwitch(config).performClick();
        idle();
        assertTrue(number().getBoolean("airplane"));
        assertNull(PhoneNetwork.incomingCall(BOB, ME));
        assertTrue(airplaneSwitch(config).isChecked());

        // A second click clears the flag and unchecks the switch.
        airplaneSwitch(config).performClick();
        idle();
        assertFalse(number().getBoolean("airplane"));
        assertFalse(airplaneSwitch(config).isChecked());
    }

    @Test
    public void aFailedAirplaneChangeSaysFailedAndPutsTheSwitchBack() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        NumberConfigActivity config = settings();
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                // Handing the number to another owner on the backend makes the airplane update
                // fail for this user.
                state.getJSONObject("numbers").getJSONObject(ME).put("owner", "someone@example.com");
            }
        });

        // The switch flips at once, before the request finishes, which the check before idle
        // confirms.
        Switch toggle = airplaneSwitch(config);
        toggle.performClick();
        assertTrue(toggle.isChecked());
        // Once the failure comes back, a "Failed" toast shows, the switch is reset, and the
        // backend record never gets an airplane key.
        idle();
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(airplaneSwitch(config).isChecked());
        assertFalse(number().has("airplane"));
    }

    // ---------------------------------------------------------------- job 34

    @Test
    public void aRecordedGreetingIsPlayedChosenAndUploadedAsTheCallReply() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        NumberConfigActivity config = settings();
        // The call auto-reply row opens CallAutoReplyActivity for this number.
        row(config, R.string.autoreplytocall).performClick();
        final CallAutoReplyActivity reply = (CallAutoReplyActivity) followStarted();
        String first = record(reply, R.id.greeting_touchview, "first");
        idleFor(1000);
        String second = record(reply, R.id.greeting_touchview, "second");
        RecyclerView list = (RecyclerView) reply.findViewById(R.id.autoreply_recyclerview);
        // The official text reply always comes first; its text part is empty until written. Below
        // it come the two recordings, each three seconds long from the metadata that record
        // registers.
        assertEquals(Arrays.asList("Official\n", "Voice audio (00:03)", "Voice audio (00:03)"), titles(list));

        // The play button toggles between the stop and play icons as playback starts and stops.
        list.getChildAt(1).findViewById(R.id.autoreply_play_button).performClick();
        idle();
        assertEquals(R.mipmap.btn_stop_normal, image(list.getChildAt(1), R.id.autoreply_play_button));
        list.getChildAt(1).findViewById(R.id.autoreply_play_button).performClick();
        idle();
        assertEquals(R.mipmap.btn_play_normal, image(list.getChildAt(1), R.id.autoreply_play_button));
        // Tapping a row selects it, and the selection mark leaves the official row.
        list.getChildAt(2).performClick();
        idle();
        assertEquals(R.mipmap.ic_slected_ep, image(list.getChildAt(2), R.id.autoreply_selectImg));
        assertEquals(R.mipmap.contact_normal, image(list.getChildAt(0), R.id.autoreply_selectImg));
        // Swiping the first recording deletes its file and its row, which leaves the official
        // reply and the second recording.
        swipeDelete(list.getChildAt(1));
        assertFalse(new File(first).exists());
        assertEquals(2, list.getChildCount());

        // Done uploads the chosen recording as the greeting and turns on the number's airplane
        // flag. It also stores the local path under a preference key made from the number.
        shadowOf(reply).clickMenuItem(R.id.contact_done);
        waitUntil("the greeting set", finished(reply), 5000);
        String url = number().getString("greetingFile");
        // The stored file behind the backend URL holds exactly the bytes written for the second
        // recording.
        assertArrayEquals("second".getBytes(), Files.readAllBytes(storedFile(url).toPath()));
        assertTrue(number().getBoolean("airplane"));
        waitUntil("the greeting on the device", greeting(ME, url), 5000);
        assertEquals(second, PhoneNumbersUtil.sharedPreferences().getString("AutoReplyCall_filePath_" + ME, null));
    }

    @Test
    public void doneWithNoGreetingChosenAsksForOne() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        // Opened directly with the number extra instead of through the settings screen.
        CallAutoReplyActivity reply = start(CallAutoReplyActivity.class,
                new Intent(app, CallAutoReplyActivity.class).putExtra("number", ME));
        record(reply, R.id.greeting_touchview, "greeting");
        RecyclerView list = (RecyclerView) reply.findViewById(R.id.autoreply_recyclerview);
        // The recording is selected and then deleted, so nothing is selected when done is pressed.
        list.getChildAt(1).performClick();
        idle();
        swipeDelete(list.getChildAt(1));

        shadowOf(reply).clickMenuItem(R.id.contact_done);
        idle();
        // The error dialog shows its title, the message and a Cancel button. The screen stays open
        // and the backend is not touched.
        assertEquals(Arrays.asList("Error", reply.getString(R.string.you_should_selec_an_auto), "Cancel"),
                texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        assertFalse(reply.isFinishing());
        assertFalse(number().has("airplane"));
    }

    /** Each greeting player is released once another plays or it ends, and a recording without a length is listed. */
    @Test
    public void greetingPlayersAreReleasedAndAnUntimedRecordingIsListed() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        CallAutoReplyActivity reply = start(CallAutoReplyActivity.class,
                new Intent(app, CallAutoReplyActivity.class).putExtra("number", ME));
        String first = record(reply, R.id.greeting_touchview, "first");
        idleFor(1000);
        record(reply, R.id.greeting_touchview, "second");
        RecyclerView list = (RecyclerView) reply.findViewById(R.id.autoreply_recyclerview);
        list.getChildAt(1).findViewById(R.id.autoreply_play_button).performClick();
        // mPlayer is read by reflection to hold the player of the first row before the second row
        // starts playing.
        MediaPlayer player = (MediaPlayer) field(reply, "mPlayer");
        list.getChildAt(2).findViewById(R.id.autoreply_play_button).performClick();
        // Starting another greeting releases the previous player; END is the shadow's state after
        // release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        player = (MediaPlayer) field(reply, "mPlayer");
        // 4000 ms is longer than the 3000 ms every file reports, so the second player finishes and
        // is released too.
        idleFor(4000);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // A file is written next to the recordings, but no duration metadata is registered for it,
        // so it has no length.
        Files.write(new File(new File(first).getParentFile(), "1700.mp3").toPath(), "cut off".getBytes());
        // Resuming reloads the folder, and the untimed file is listed with a length of zero.
        resume(reply);
        assertEquals("Voice audio (00:00)", titles(list).get(1));
    }

    // ---------------------------------------------------------------- jobs 34 and 35: the official reply to calls

    @Test
    public void theOfficialReplySpeaksTheTextWrittenForIt() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        CallAutoReplyActivity reply = start(CallAutoReplyActivity.class,
                new Intent(app, CallAutoReplyActivity.class).putExtra("number", ME));
        RecyclerView list = (RecyclerView) reply.findViewById(R.id.autoreply_recyclerview);
        // On the official row, the play button opens a text screen instead of playing audio.
        list.getChildAt(0).findViewById(R.id.autoreply_play_button).performClick();
        final Activity compose = followStarted();
        assertEquals(reply.getString(R.string.auto_replay_english), compose.getTitle().toString());
        ((EditText) compose.findViewById(R.id.autoreply_edittext)).setText("Ann is away, leave a message");
        shadowOf(compose).clickMenuItem(R.id.contact_done);
        waitUntil("the text saved", finished(compose), 5000);

        // Resuming refreshes the official row, whose title becomes "Official" followed by the
        // saved text on a new line.
        resume(reply);
        assertEquals("Official\nAnn is away, leave a message", titles(list).get(0));
        // With the official reply chosen, done saves callReply, empties greetingFile and turns on
        // airplane.
        shadowOf(reply).clickMenuItem(R.id.contact_done);
        waitUntil("the official reply set", finished(reply), 5000);
        assertEquals("Ann is away, leave a message", number().getString("callReply"));
        assertEquals("", number().getString("greetingFile"));
        assertTrue(number().getBoolean("airplane"));
    }

    // ---------------------------------------------------------------- job 35

    @Test
    public void theReplyToMessagesIsSavedAndAnEmptyOneIgnored() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        NumberConfigActivity config = settings();
        row(config, R.string.autoreplytomessage).performClick();
        final Activity compose = followStarted();
        assertEquals(config.getString(R.string.auto_reply_to_message), compose.getTitle().toString());

        // Done with an empty text does nothing: the screen stays open and the backend is not
        // touched.
        shadowOf(compose).clickMenuItem(R.id.contact_done);
        idle();
        assertFalse(compose.isFinishing());
        assertFalse(number().has("airplane"));

        ((EditText) compose.findViewById(R.id.autoreply_edittext)).setText("Busy, I will text you later");
        shadowOf(compose).clickMenuItem(R.id.contact_done);
        waitUntil("the text saved", finished(compose), 5000);
        assertEquals("Busy, I will text you later", number().getString("messageReply"));
        assertTrue(number().getBoolean("airplane"));
        assertEquals(config.getString(R.string.autoreplytomessage) + "\nBusy, I will text you later",
                texts(row(config, R.string.autoreplytomessage)).get(0));
    }

    // ---------------------------------------------------------------- job 37

    @Test
    public void theVoicemailTermIsSetAndKeptOverTheNextSync() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        NumberConfigActivity config = settings();
        row(config, R.string.voiceemail).performClick();
        final Activity voicemail = followStarted();
        NumberPicker days = (NumberPicker) voicemail.findViewById(R.id.voicemail_timeout_picker);
        // The picker starts at the number's current term, 20.
        assertEquals(20, days.getValue());

        // Done saves the new term and closes the screen after a single idle, so it needs no wait.
        days.setValue(30);
        shadowOf(voicemail).clickMenuItem(R.id.contact_done);
        idle();
        assertTrue(voicemail.isFinishing());
        assertEquals(30, number().getInt("voicemailTimeout"));
        // The next sync keeps the value on the device rather than overwriting it.
        resync();
        assertEquals(30, numberInfo(ME).getVoicemailTimeout());
    }

    @Test
    public void aGreetingIsRecordedChosenUploadedAndKept() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        NumberConfigActivity config = settings();
        row(config, R.string.greetings).performClick();
        final Activity greetings = followStarted();
        // Done before any greeting is chosen opens a dialog; the second text in it is the
        // select-first message.
        shadowOf(greetings).clickMenuItem(R.id.contact_done);
        assertEquals(greetings.getString(R.string.select_greeting_first),
                texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(1));

        String path = record(greetings, R.id.voicemail_touchview, "greeting");
        RecyclerView list = (RecyclerView) greetings.findViewById(R.id.voicemail_recyclerview);
        // A new recording is listed with its three-second length and a "just now" time.
        assertEquals(Arrays.asList("Voice audio (00:03)", greetings.getString(R.string.just_now)), texts(list.getChildAt(0)));
        // This screen draws its icons as view backgrounds, so the checks read the background's
        // resource.
        list.getChildAt(0).findViewById(R.id.play_btn).performClick();
        idle();
        assertEquals(R.mipmap.btn_stop_normal, background(list.getChildAt(0), R.id.play_btn));
        list.getChildAt(0).performClick();
        idle();
        assertEquals(R.mipmap.ic_slected_ep, background(list.getChildAt(0), R.id.play_selected));
        shadowOf(greetings).clickMenuItem(R.id.contact_done);
        // Done uploads the chosen greeting and closes the screen; the upload is checked by the
        // stored bytes and by the device's greeting URL.
        waitUntil("the greeting uploaded", finished(greetings), 5000);
        String url = number().getString("greetingFile");
        assertArrayEquals("greeting".getBytes(), Files.readAllBytes(storedFile(url).toPath()));
        waitUntil("the greeting on the device", greeting(ME, url), 5000);

        // Reopening the screen keeps the uploaded greeting selected and keeps its local file.
        row(config, R.string.greetings).performClick();
        Activity again = followStarted();
        View kept = ((RecyclerView) again.findViewById(R.id.voicemail_recyclerview)).getChildAt(0);
        assertEquals(R.mipmap.ic_slected_ep, background(kept, R.id.play_selected));
        assertTrue(new File(path).exists());
    }

    // ---------------------------------------------------------------- job 38

    @Test
    public void billsShowUnderMonthCaptionsPageByPage() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                // One package purchase, whose buy_time is in seconds (day() / 1000). It records
                // 12000 seconds of calls, shown as 12000 / 60 = 200 minutes, and a price of 100
                // coins.
                JSONArray bills = new JSONArray().put(new JSONObject().put("phoneNumber", ME)
                        .put("buy_time", day(Calendar.MARCH, 2) / 1000).put("package_price", 100).put("tel", 12000)
                        .put("sms", 300).put("mms", 30));
                // Four call bills of 3 minutes on days 10 to 13; only the one on day 13 costs
                // coins (12).
                for (int i = 10; i < 14; i++) {
                    bills.put(new JSONObject().put("number", BOB).put("startMs", day(Calendar.MARCH, i)).put("minutes", 3)
                            .put("coins", i == 13 ? 12 : 0));
                }
                // Twenty message bills, one per day. Even days carry an SMS and odd days an MMS,
                // so the newest (day 20) reads "Messages" and day 19 reads "Pictures".
                for (int i = 1; i <= 20; i++) {
                    bills.put(new JSONObject().put("number", CARL).put("startMs", day(Calendar.APRIL, i))
                            .put(i % 2 == 0 ? "sms" : "mms", 1).put("coins", 0));
                }
                state.put("bills", new JSONObject().put(ME, bills));
            }
        });
        NumberConfigActivity config = settings();
        row(config, R.string.billingreceipts).performClick();
        Activity billing = followStarted();
        final RecyclerView list = (RecyclerView) billing.findViewById(R.id.billing_contents_recyclerview);
        // The first page holds the 20 newest bills plus one month caption, which gives 21 items.
        waitUntil("the first page", count(list, 21), 5000);
        assertEquals(Arrays.asList("April"), texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("+1 415-555-0177\n2024/04/20", "1 Messages"), texts(list.getChildAt(1)));
        assertEquals(Arrays.asList("+1 415-555-0177\n2024/04/19", "1 Pictures"), texts(list.getChildAt(2)));

        // Scrolling to the end loads the rest. The 21 items grow by the March caption, 4 calls and
        // the purchase, 21 + 6 = 27.
        list.scrollToPosition(20);
        waitUntil("the next page", count(list, 27), 5000);
        list.scrollToPosition(26);
        idle();
        assertEquals(Arrays.asList("March"), texts(list.findViewHolderForAdapterPosition(21).itemView));
        // A bill with coins shows them on a second line; the bill without coins shows minutes
        // only.
        assertEquals(Arrays.asList("+1 415-555-0199\n2024/03/13", "3 Minutes\n12 coins"),
                texts(list.findViewHolderForAdapterPosition(22).itemView));
        assertEquals(Arrays.asList("+1 415-555-0199\n2024/03/12", "3 Minutes"),
                texts(list.findViewHolderForAdapterPosition(23).itemView));
        // The purchase row shows the number as stored, unformatted, with the package minutes and
        // price.
        assertEquals(Arrays.asList(ME + "\n2024/03/02", "200 Minutes\n100 coins"),
                texts(list.findViewHolderForAdapterPosition(26).itemView));
        // Scrolling past the end loads no further page, so the count stays at 27.
        list.scrollBy(0, 100);
        idle();
        assertEquals(27, list.getAdapter().getItemCount());
    }

    // ---------------------------------------------------------------- job 39

    @Test
    public void aBlockedNumberIsUnblockedAfterConfirmation() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                // The backend already blocks CARL, with a fixed updatedAt that the row should show
                // as its date.
                state.put("blackList", new JSONArray().put(new JSONObject().put("email", ANN).put("number", ME)
                        .put("blocked_incomming", CARL).put("block_call", true).put("block_sms", true).put("block_mms", true)
                        .put("reason", "fraud").put("updatedAt", "2024-03-05T10:00:00.000+0000")));
            }
        });
        // The app blocks BOB itself, then pulls the full block list for the account onto the
        // device.
        CloudNumberService.blockNumber(BOB, "ads", null);
        idle();
        CloudNumberService.requestBlockListForEmail(ANN);
        idle();
        waitUntil("the black list on the device", blocked(BOB, true), 5000);
        NumberConfigActivity config = settings();
        row(config, R.string.blockednumbers).performClick();
        Activity blockedNumbers = followStarted();
        final RecyclerView list = (RecyclerView) blockedNumbers.findViewById(R.id.blocked_numbers_recyclerview);
        // BOB's entry was made during the test, so its row shows today's date in the same format.
        String today = android.text.format.DateFormat.format("yyyy/MM/dd", new java.util.Date()).toString();
        assertEquals(Arrays.asList("+1 415-555-0177", "2024/03/05"), texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("+1 415-555-0199", today), texts(list.getChildAt(1)));

        // Tapping an entry opens a confirm dialog with the title, the number, Cancel and Sure.
        list.getChildAt(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Unblock this number", "+1 415-555-0199", "Cancel", "Sure"), texts(dialog.getWindow().getDecorView()));
        // Cancel leaves both entries in place.
        press(DialogInterface.BUTTON_NEGATIVE, dialog);
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).performClick();
        // Sure removes the row at once. The device then unblocks BOB, and the backend entry stays
        // in place with block_sms set to false.
        press(DialogInterface.BUTTON_POSITIVE, ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("+1 415-555-0177", "2024/03/05"), texts(list.getChildAt(0)));
        assertEquals(1, list.getChildCount());
        waitUntil("the number unblocked on the device", blocked(BOB, false), 5000);
        assertFalse(backend().getJSONArray("blackList").getJSONObject(1).getBoolean("block_sms"));
    }

    // ---------------------------------------------------------------- B9

    @Test
    public void recordingsAreDownloadedAndVoicemailsBecomeMessages() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        // The boolean marks the recording as a voicemail (true) or a call recording (false).
        PhoneNetwork.receiveRecording(BOB, ME, true, "voicemail audio".getBytes());
        PhoneNetwork.receiveRecording(CARL, ME, false, "call audio".getBytes());
        // Each download is reported back by setting fetched on the backend record, so both flags
        // mean both files have arrived.
        waitUntil("both reported fetched", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONArray recordings = backend().getJSONArray("recordings");
                return recordings.getJSONObject(0).getBoolean("fetched") && recordings.getJSONObject(1).getBoolean("fetched");
            }
        }, 10000);

        assertArrayEquals("voicemail audio".getBytes(), Files.readAllBytes(downloaded(BOB).toPath()));
        assertArrayEquals("call audio".getBytes(), Files.readAllBytes(downloaded(CARL).toPath()));
        // Only the voicemail becomes a message. It is unread, points to its downloaded file and
        // has the three-second length from the media provider.
        List<MessagingInfo> messages = messages(ME);
        assertEquals(1, messages.size());
        MessagingInfo voicemail = messages.get(0);
        assertEquals(MessagingInfo.MessageTypeVoiceMail, voicemail.getMessageType());
        assertEquals(BOB, voicemail.getCalleeNumber());
        assertEquals(downloaded(BOB).getPath(), voicemail.getFileLocalPath());
        assertEquals(3000, voicemail.getVideoDuration());
        assertFalse(voicemail.isWasRead());
    }

    @Test
    public void aVoicemailTheFileStoreCannotSendYetIsDownloadedAtTheNextFetch() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        PhoneNetwork.receiveRecording(BOB, ME, true, "voicemail audio".getBytes());
        // The backend path is turned into a URL so storedFile can find the file behind it.
        // Renaming the file makes the store unable to serve it for now.
        File stored = storedFile("https://localhost/" + backend().getJSONArray("recordings").getJSONObject(0).getString("path"));
        File away = new File(stored.getPath() + ".away");
        assertTrue(stored.renameTo(away));
        // A second voicemail arrives and is fetched while the first still cannot be downloaded.
        PhoneNetwork.receiveRecording(CARL, ME, true, "call audio".getBytes());
        waitUntil("the other voicemail", fetched(1), 10000);
        settle();

        // With the file back in place, an explicit fetch downloads the voicemail that was missed.
        assertTrue(away.renameTo(stored));
        PhoneCallRecorder.sharedRecorder().fetchRecordedFile2Download();
        waitUntil("the voicemail", fetched(0), 10000);
        assertArrayEquals("voicemail audio".getBytes(), Files.readAllBytes(downloaded(BOB).toPath()));
    }

    @Test
    public void recordingReportedOffIsOffOnTheDevice() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                // The backend says recording is on, and the resync copies that to the device, as
                // the next check shows.
                state.getJSONObject("numbers").getJSONObject(ME).put("recording", true);
            }
        });
        resync();
        assertTrue(numberInfo(ME).isRecording());
        // Reads the device's recording flag for ME; it is passed to database so the read does not
        // run on the main thread.
        final Callable<Boolean> recording = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDatabase.sharedDatabase().maskedNumberModelWithNumber(ME).isRecording();
            }
        };
        database(new Callable<Void>() {
            @Override
            public Void call() { // it reads the database, so not on the main thread
                CloudNumberService.reportNumberDisablingRecordingIfNeeded();
                return null;
            }
        });
        // Both the backend and the device must end with recording off.
        waitUntil("recording off", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !number().getBoolean("recording") && !database(recording);
            }
        }, 5000);
    }

    // ---------------------------------------------------------------- helpers

    private MainActivity numbersTab() throws Exception {
        // Opens the main screen on the Numbers tab and waits until at least one row is laid out.
        MainActivity main = mainActivity();
        selectTab(main, R.id.tab_number);
        final RecyclerView list = numbers(main);
        waitUntil("the numbers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        }, 5000);
        return main;
    }

    private static RecyclerView numbers(Activity main) {
        return (RecyclerView) main.findViewById(R.id.number_recyclerview);
    }

    /** Whether each row shows the default-number mark. */
    private static List<Integer> marks(RecyclerView list) {
        // Collects the visibility of each laid-out row's default mark, in child order.
        List<Integer> marks = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            marks.add(list.getChildAt(i).findViewById(R.id.default_number_icon).getVisibility());
        }
        return marks;
    }

    /** A second number of the user at the backend, and the user's coins, synced as at the next sign-in. */
    private void secondNumber(final String number, final String nickName, final int coins) throws Exception {
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                JSONObject numbers = state.getJSONObject("numbers");
                // The second number starts as a copy of ME's backend record; the round trip
                // through a string keeps later puts off ME's record. The objectId drops the
                // leading '+', so "+14155550111" becomes "num14155550111".
                numbers.put(number, new JSONObject(numbers.getJSONObject(ME).toString()).put("number", number)
                        .put("objectId", "num" + number.substring(1)).put("subscriptionGroupId", 1).put("nickName", nickName)
                        .put("package_seconds", 600).put("package_messages", 40).put("package_images", 5));
                // Coins belong to the user, so every number row shows this amount.
                state.getJSONObject("users").getJSONObject(ANN).put("coin", coins);
            }
        });
        // The edit reaches the device only through a sync.
        resync();
    }

    /** The settings of the first number, opened with its More button. */
    private NumberConfigActivity settings() throws Exception {
        numbers(numbersTab()).getChildAt(0).findViewById(R.id.more_button).performClick();
        return (NumberConfigActivity) followStarted();
    }

    /** The settings row with the title, scrolled into view. */
    private View row(Activity config, int title) {
        // The adapter's list is searched instead of the children because the row may be off
        // screen. After scrolling, an idle lays it out so that a view holder exists for it.
        RecyclerView list = (RecyclerView) config.findViewById(R.id.number_config_recycler);
        List<SettingsItem> items = ((NumberConfigAdapter) list.getAdapter()).getList();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getTitle().equals(config.getString(title))) {
                list.scrollToPosition(i);
                idle();
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // Fails the test when no row has the title.
        throw new AssertionError("no row " + config.getString(title));
    }

    private Switch airplaneSwitch(Activity config) {
        return (Switch) row(config, R.string.airplancemode).findViewById(R.id.switch_widget);
    }

    /**
     * Holds the record button of the recorder view, as a finger would, and lets go. The recorder of the
     * test host writes no file, so the test puts the audio where the recorder was told to write it.
     */
    private String record(Activity screen, int recorderView, String audio) throws Exception {
        GreetingTouchView recorder = (GreetingTouchView) screen.findViewById(recorderView);
        View button = recorder.findViewById(R.id.greeting_touch_btn);
        // Both events share the same down time; the release comes 3000 ms later, as a held button
        // would.
        long down = android.os.SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // While the button is held, the view shows the recording and release-to-save texts.
        assertEquals(Arrays.asList(screen.getString(R.string.recording_now), screen.getString(R.string.release_to_save)),
                texts(recorder));
        // The recorder's output path is read from its private field through the shadow.
        String path = shadowOf((MediaRecorder) field(recorder, "recorder")).getOutputPath();
        Files.write(new File(path).toPath(), audio.getBytes());
        // Registering a 3000 ms duration for the path is what makes the list show "(00:03)".
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        button.dispatchTouchEvent(MotionEvent.obtain(down, down + 3000, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        return path;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Uses only the first text of each laid-out row.
            titles.add(texts(list.getChildAt(i)).get(0));
        }
        return titles;
    }

    private static int background(View row, int id) {
        // The drawable resource the background was created from, so it can be compared with
        // R.mipmap ids.
        return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static Callable<Boolean> count(final RecyclerView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True only when the adapter has the count, no updates are pending and at least
                // one row is laid out. This keeps the tests from reading children before the list
                // catches up.
                return list.getAdapter().getItemCount() == count && !list.hasPendingAdapterUpdates() && list.getChildCount() > 0;
            }
        };
    }

    /** Noon (UTC) of a day in 2024, in epoch milliseconds. */
    private static long day(int month, int day) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes every field, seconds and milliseconds included, so equal inputs always
        // give the same value. The month is the zero-based Calendar constant.
        calendar.clear();
        calendar.set(2024, month, day, 12, 0);
        return calendar.getTimeInMillis();
    }

    /** The backend's record of the user's first number. */
    private JSONObject number() throws Exception {
        return backend().getJSONObject("numbers").getJSONObject(ME);
    }

    /** The recording from the other party downloaded into the app's folder. */
    private static File downloaded(String from) {
        // Returns the first file in the folder whose name ends with the caller's number and
        // ".mp3"; if none matches, it fails.
        for (File file : new File(Constant.ROOT_DIR).listFiles()) {
            if (file.getName().endsWith(from + ".mp3")) {
                return file;
            }
        }
        throw new AssertionError("nothing downloaded from " + from);
    }

    /** Whether the backend's recording at the index was reported fetched. */
    private Callable<Boolean> fetched(final int index) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Reads the fetched flag of the backend recording at that index, in the order the
                // recordings arrived.
                return backend().getJSONArray("recordings").getJSONObject(index).getBoolean("fetched");
            }
        };
    }

    private Callable<Boolean> greeting(final String number, final String url) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // True once the device's record of the number holds the uploaded greeting URL.
                return url.equals(numberInfo(number).getGreetingFile());
            }
        };
    }

    private Callable<Boolean> blocked(final String blocked, final boolean yes) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Calls the two-argument blocked of the base class, which checks whether the
                // number is blocked against ME, and compares the result with the expected state.
                return blocked(blocked, ME) == yes;
            }
        };
    }
}
