/*
 * Robolectric tests that drive MainActivity's bottom tabs, the register banner, the Settings
 * screen's switches and rows, and crash capture, checking both the views and the fake backend's
 * JSON state. Each test signs in through the AppTestBase helpers, acts on views or sends traffic
 * through PhoneNetwork, then polls with waitUntil or settled until the screen or backend() reaches
 * the expected state. editBackend changes that backend state directly, to set up cases the app
 * cannot create itself. The private helpers at the end find a bottom tab by position, the banner
 * by its view type, and a Settings switch by its row title, and build the backend check for the
 * push-message-content flag.
 */
package com.renravio.call;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;

import com.dalvomex.Backend;
import com.dalvomex.PhoneNetwork;
import com.renravio.call.BuyNumbers.SelectingCountryActivity;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.NumberService.UpdateAccountingHelper;
import com.renravio.call.Views.NoAccountTipView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main tabs (screens, titles, unread badges, the register banner) and general Settings (ring, vibrate,
 * contacts country, push switches, support mail, terms and privacy), and crash capture.
 */
public class TabsSettingsTest extends AppTestBase {

    /**
     * ANN is also the key of the user's entry in the backend's users map, which the push-content
     * checks read and edit.
     */
    private static final String ANN = "ann@example.com";
    private static final String ME = "+14155550100";
    private static final String BOB = "+14155550199";

    // ---------------------------------------------------------------- job 2

    /** Job 2: each tab shows its screen and title; a message for the number shows on the message tab's badge. */
    @Test
    public void tabsSwitchScreensAndShowTheUnreadCount() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        final MainActivity main = mainActivity();
        // The three arrays are read together by index, so ids[i], titles[i] and screens[i] must
        // describe the same tab; they have to stay the same length and order.
        int[] ids = {R.id.tab_tel, R.id.tab_keyboard, R.id.tab_contact, R.id.tab_number, R.id.tab_message};
        int[] titles = {R.string.recent_calls, R.string.keypad, R.string.contact, R.string.number, R.string.message};
        Class<?>[] screens = {RecentCallsFragment.class, KeyboardFragment.class, ContactFragment.class,
                NumberFragment.class, MessageFragment.class};
        for (int i = 0; i < ids.length; i++) {
            selectTab(main, ids[i]);
            assertEquals(main.getString(titles[i]), main.getTitle().toString());
            // findFragmentById on home_container returns the fragment the selected tab has put on
            // screen.
            assertEquals(screens[i], main.getSupportFragmentManager().findFragmentById(R.id.home_container).getClass());
            // the contacts load in the background; leaving the tab before they are shown is a first-commit race
            if (screens[i] == ContactFragment.class) {
                final RecyclerView list = main.getSupportFragmentManager().findFragmentById(R.id.home_container)
                        .getView().findViewById(R.id.recyclerview);
                waitUntil("the contacts shown", new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        // A non-null adapter means the background load has finished and bound the
                        // contacts to the list.
                        return list.getAdapter() != null;
                    }
                }, 10000);
            }
        }

        // The message comes from BOB to the user's own number, so it should count as unread on
        // that number.
        PhoneNetwork.receiveMessage(BOB, ME, "Hello");
        waitUntil("the message badge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // tab(main, 0) is the message tab; once the message is counted, its texts are the
                // title followed by the badge count "1".
                return texts(tab(main, 0)).equals(Arrays.asList(main.getString(R.string.message), "1"));
            }
        }, 10000);
        // The recent-calls tab shows only its title here, so a message does not badge it.
        assertEquals(Arrays.asList(main.getString(R.string.recent_calls)), texts(tab(main, 1)));

        // a rejected call is a missed call: it badges the recent-calls tab until that tab is opened
        incomingCall(BOB, ME).findViewById(R.id.incomming_hangup_btn).performClick();
        // Hanging up the incoming-call screen rejects the call; the recent-calls badge must then
        // read "1".
        waitUntil("the call badge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(tab(main, 1)).equals(Arrays.asList(main.getString(R.string.recent_calls), "1"));
            }
        }, 10000);
        // Opening the recent-calls tab is what clears its badge; the wait checks that the badge
        // text disappears.
        selectTab(main, R.id.tab_tel);
        waitUntil("the call badge cleared", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(tab(main, 1)).equals(Arrays.asList(main.getString(R.string.recent_calls)));
            }
        }, 10000);
    }

    /** The badges count the unread messages of the current number only. */
    @Test
    public void badgesCountOnlyTheCurrentNumbersMessages() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        editBackend(new BackendEdit() { // a second number of Ann's
            @Override
            public void edit(JSONObject state) throws Exception {
                // Round-tripping ME's entry through toString gives an independent copy with the
                // same owner and fields. put returns the same JSONObject, so the chained calls
                // only change the number and objectId of the copy.
                JSONObject second = new JSONObject(state.getJSONObject("numbers").getJSONObject(ME).toString());
                state.getJSONObject("numbers").put("+14155550111", second.put("number", "+14155550111")
                        .put("objectId", "num14155550111"));
            }
        });
        // resync lets the app pick up the second number added at the backend.
        resync();
        final MainActivity main = mainActivity();
        // This message goes to the second number, so it must not add to the badge of the current
        // number ME.
        PhoneNetwork.receiveMessage(BOB, "+14155550111", "To the other number");
        PhoneNetwork.receiveMessage(BOB, ME, "One");
        PhoneNetwork.receiveMessage(BOB, ME, "Two");
        // The badge is checked only after the backend marks every message delivered, so the app
        // has fetched all three; a badge of "2", not "3", then shows the other number's message
        // was left out.
        waitUntil("the messages fetched", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONArray messages = backend().getJSONArray("messages");
                for (int i = 0; i < messages.length(); i++) {
                    if (!messages.getJSONObject(i).getBoolean("delivered")) {
                        return false;
                    }
                }
                return true;
            }
        }, 10000);
        settled("the message badge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(tab(main, 0)).equals(Arrays.asList(main.getString(R.string.message), "2"));
            }
        });
    }

    /** The banner: only an anonymous user with a number sees it, only over the message tab; Register and cancel. */
    @Test
    public void anonymousUserWithANumberSeesTheRegisterBanner() throws Exception {
        anonymousWithNumber(ME);
        MainActivity main = mainActivity();
        BottomNavigationView tabs = (BottomNavigationView) main.findViewById(R.id.navigation);
        // The banner's text is on screen right after launch, before any tab is chosen.
        assertTrue(texts(main).contains(main.getString(R.string.register_to_keep_your_number)));
        tabs.setSelectedItemId(R.id.tab_keyboard);
        // idle lets the tab switch run before banner() looks for the view.
        idle();
        assertNull(banner(main));
        tabs.setSelectedItemId(R.id.tab_message);
        idle();

        // Register opens LoginActivity in sign-up mode, with both isSignUp and toLevelUp set.
        banner(main).findViewById(R.id.registerBtn).performClick();
        Intent signUp = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signUp.getComponent().getClassName());
        assertTrue(signUp.getBooleanExtra("isSignUp", false) && signUp.getBooleanExtra("toLevelUp", false));

        // Cancel removes the banner. Switching tabs away and back, and resuming, must not bring it
        // back, so the dismissal is remembered.
        banner(main).findViewById(R.id.tip_cancel).performClick();
        assertNull(banner(main));
        tabs.setSelectedItemId(R.id.tab_number);
        tabs.setSelectedItemId(R.id.tab_message);
        resume(main);
        assertNull(banner(main));
    }

    /** No banner for a registered user, nor for an anonymous one without a number. */
    @Test
    public void theBannerNeedsAnAnonymousUserWithANumber() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        assertNull(banner(mainActivity()));

        // The same test then switches to an anonymous user with no number; that user must not see
        // the banner either.
        anonymous();
        assertNull(banner(mainActivity()));
    }

    // ---------------------------------------------------------------- job 44

    /** Job 44: ring and vibrate switched off in Settings: the incoming-call screen neither rings nor vibrates. */
    @Test
    public void ringAndVibrateSwitchesSilenceTheIncomingCall() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        SettingsActivity settings = start(SettingsActivity.class);
        // Both switches are only read here, not tapped: the test depends on ring and vibrate
        // already being off.
        assertFalse(toggle(settings, R.string.ring).isChecked());
        assertFalse(toggle(settings, R.string.vibrate).isChecked());

        incomingCall(BOB, ME);
        SoundPool sounds = ringtone();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // idleFor runs the looper's delayed work, the sleep gives real time to any other thread,
        // and the final idle runs what that work posted; only then can the test show that nothing
        // played.
        idleFor(3000);
        Thread.sleep(200);
        idle();
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.incomming_call));
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    /** Job 44: the contacts country chosen in Settings is kept and gives phone-book numbers its prefix. */
    @Test
    public void contactsCountryGivesPhoneBookNumbersItsPrefix() throws Exception {
        // Registers PhoneBook as the contacts provider, so the rows that person() adds are the
        // ones the app reads.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        person("Hans Weber", "30 1234567"); // saved without a country code
        signedInWithNumber(ANN, "secret1", ME);
        SettingsActivity settings = start(SettingsActivity.class);
        clickRow(settings, settings.getString(R.string.contacts_attribution));
        Activity countries = followStarted();
        assertEquals(SelectingCountryActivity.class, countries.getClass());
        clickRow(countries, "Germany");
        // returnResult hands the country screen's result back to Settings, which then stores the
        // choice.
        returnResult(settings, countries);
        assertEquals("DE", PhoneNumbersUtil.sharedPreferences().getString("selectedCountryCode", null));

        MainActivity main = mainActivity();
        selectTab(main, R.id.tab_contact);
        // With Germany chosen, the number "30 1234567", saved without a code, is shown as "+49 30
        // 1234567".
        waitForText(main, "+49 30 1234567");
    }

    /** Job 44: the push-message-content switch is stored at the backend, and later syncs keep the choice. */
    @Test
    public void pushMessageContentReachesTheBackend() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        SettingsActivity settings = start(SettingsActivity.class);
        // toggle taps the switch before returning, so checked here means this tap turned it on;
        // the backend must then receive true.
        assertTrue(toggle(settings, R.string.push_message_content).isChecked());
        waitUntil("the backend told", pushMessageContent(true), 5000);
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                // Removing the field at the backend means the next account sync has to write the
                // local choice back.
                state.getJSONObject("users").getJSONObject(ANN).remove("pushMessageContent");
            }
        });
        UpdateAccountingHelper.updateAccountingInBackground(false);
        waitUntil("the account sync", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return backend().getJSONObject("users").getJSONObject(ANN).has("pushMessageContent");
            }
        }, 5000);
        // The sync must restore true, the user's choice, not leave the field unset or reset it.
        assertTrue(pushMessageContent(true).call());

        // A new Settings screen starts in the stored on state, so this tap turns the switch off
        // and false must reach the backend.
        assertFalse(toggle(start(SettingsActivity.class), R.string.push_message_content).isChecked());
        waitUntil("the backend told", pushMessageContent(false), 5000);
    }

    /** With notifications blocked, both push switches show off and turning one on opens the app's system settings. */
    @Test
    public void blockedNotificationsSendTheUserToTheSystemSettings() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        // The shadow NotificationManager now reports notifications as blocked for the app.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        SettingsActivity settings = start(SettingsActivity.class);
        for (int title : new int[]{R.string.push_notification, R.string.push_message_content}) {
            assertFalse(switchOf(settings, title).isChecked());
            // With notifications blocked, a tap must open the app's page in system settings
            // instead of turning the switch on.
            toggle(settings, title);
            Intent system = shadowOf(app).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, system.getAction());
            assertEquals("package:" + app.getPackageName(), system.getDataString());
        }
        // No local PushMessageContent key is written, and the backend holds false, since
        // pushMessageContent(false) needs the field present.
        assertFalse(PhoneNumbersUtil.sharedPreferences().contains("PushMessageContent"));
        assertTrue(pushMessageContent(false).call());
    }

    // ---------------------------------------------------------------- job 45

    /** Job 45: Support writes a mail to support with the app's details; terms and privacy open their pages. */
    @Test
    public void supportMailTermsAndPrivacy() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        SettingsActivity settings = start(SettingsActivity.class);
        clickRow(settings, settings.getString(R.string.support));
        Intent mail = supportMail();
        // For a user with a number, the mail text ends with " Pro"; the next test expects " Free"
        // when there is no number.
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().endsWith(" Pro"));

        // Each pair holds a Settings row title and the asset URL that row must load in the web
        // screen.
        String[][] pages = {{settings.getString(R.string.terms_of_use), "file:///android_asset/2ndSIM Terms of Use.html"},
                {settings.getString(R.string.privacy_policy), "file:///android_asset/Privacy Policy.html"}};
        for (String[] page : pages) {
            clickRow(settings, page[0]);
            Activity web = followStarted();
            assertEquals(WebContentAcitivity.class, web.getClass());
            // The web screen takes the title of the row that opened it.
            assertEquals(page[0], web.getTitle().toString());
            assertEquals(page[1], shadowOf((WebView) web.findViewById(R.id.web_content_webview)).getLastLoadedUrl());
        }
    }

    /** The support mail tells a user without a number as "Free". */
    @Test
    public void supportMailTellsAUserWithoutANumberAsFree() throws Exception {
        signedInWithNumber(ANN, "secret1", null);
        SettingsActivity settings = start(SettingsActivity.class);
        clickRow(settings, settings.getString(R.string.support));
        Intent mail = supportMail();
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().endsWith(" Free"));
    }

    // ---------------------------------------------------------------- B10

    /**
     * B10: an exception nothing catches on a thread is recorded, and the same crash again is counted; the next start
     * sends the record to the backend and clears it, but keeps it while the backend can't take it.
     */
    @Test
    public void anUncaughtExceptionIsRecorded() throws Exception {
        // The same exception is thrown twice on a thread named "worker". join waits for each
        // thread to end, so the first crash is stored before the second one runs.
        for (int i = 0; i < 2; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("worker failed");
                }
            }, "worker");
            worker.start();
            worker.join();
        }
        Map<String, ?> records = app.getSharedPreferences("uncathException", Context.MODE_PRIVATE).getAll();
        // A single entry after two crashes shows the repeated crash was merged into the first
        // record instead of being added beside it.
        assertEquals(1, records.size());
        // Each stored value is a JSON string with the crash text, the count and the package name.
        JSONObject record = new JSONObject((String) records.values().iterator().next());
        assertEquals("java.lang.IllegalStateException: worker failed", record.getString("crashInfo"));
        assertEquals(2, record.getInt("crashCount"));
        assertEquals(app.getPackageName(), record.getString("packageName"));

        File state = new File(app.getFilesDir(), Backend.STATE_FILE);
        // Writing text that is not JSON into the backend's state file makes the upload on the next
        // start fail.
        Files.write(state.toPath(), "not json".getBytes(StandardCharsets.UTF_8)); // the backend can't answer
        restart();
        idle();
        // After the failed send, the stored crash record must be unchanged.
        assertEquals(records, app.getSharedPreferences("uncathException", Context.MODE_PRIVATE).getAll());
        // With the broken file gone, the backend can answer again, so the next restart sends the
        // record and clears it.
        state.delete();
        restart();
        idle();
        // The report that reaches the backend carries the merged count of 2.
        assertEquals(2, backend().getJSONArray("crashReports").getJSONObject(0).getInt("crashCount"));
        assertTrue(app.getSharedPreferences("uncathException", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    // ---------------------------------------------------------------- helpers

    /** The bottom tab at the index (0 messages, 1 recent calls). */
    private static ViewGroup tab(Activity main, int index) {
        BottomNavigationView tabs = (BottomNavigationView) main.findViewById(R.id.navigation);
        // The navigation view's first child holds the item views in menu order, so index picks the
        // tab at that position.
        return (ViewGroup) ((ViewGroup) tabs.getChildAt(0)).getChildAt(index);
    }

    private static View banner(Activity main) {
        // Only the direct children of R.id.container are searched for a NoAccountTipView; null
        // means no banner is shown.
        ViewGroup container = (ViewGroup) main.findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof NoAccountTipView) {
                return container.getChildAt(i);
            }
        }
        return null;
    }

    private Switch switchOf(Activity settings, int title) {
        // row() finds the Settings row by its visible title, and the switch is looked up inside
        // that row.
        return (Switch) row(settings, settings.getString(title)).findViewById(R.id.setting_switch);
    }

    /** Taps the switch of the Settings row with the title; returns it. */
    private Switch toggle(Activity settings, int title) {
        Switch toggle = switchOf(settings, title);
        toggle.performClick();
        // idle runs the work the click posted, such as saving the choice or starting a screen,
        // before callers check the result.
        idle();
        return toggle;
    }

    private Callable<Boolean> pushMessageContent(final boolean value) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONObject ann = backend().getJSONObject("users").getJSONObject(ANN);
                // A missing field counts as false, so a check for false also needs the field to be
                // present at the backend.
                return ann.has("pushMessageContent") && ann.getBoolean("pushMessageContent") == value;
            }
        };
    }
}
