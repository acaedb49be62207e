/*
 * Exercises the app's start-up, log-in, sign-up, forgot-password, free-trial and account-switch
 * flows under Robolectric, driving real activities by clicking their views and pressing dialog
 * buttons. Each test first shapes the state it needs, usually by editing the backend JSON through
 * editBackend or by filling FreeNumsManager's pool, then starts a screen and calls idle() so
 * posted work runs. Asynchronous results are polled with waitUntil or settled until a condition
 * holds. It then checks the current user, the saved session token, shared preferences, the device
 * database, started intents and the backend JSON. The helpers at the end build on each other:
 * freeNumberScreen fills the pool and opens the picker, pick chooses a row and presses Next, and
 * reserved chains both and follows into the got-number screen.
 */
package com.renravio.call;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.dalvomex.MLAnonymousUtils;
import com.dalvomex.MLUser;
import com.renravio.call.Models.PhoneNumberInfo;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.OpenMessenger;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.NumberService.UpdateAccountingHelper;
import com.renravio.call.Tools.FreeNumsManager;
import com.renravio.call.Tools.InnerAppPurchasing;
import com.renravio.call.Tools.NotificationCenter;
import com.renravio.call.Tools.NotificationType;
import com.renravio.call.Tools.SecuritySaveTool;
import com.renravio.call.Views.WaitingView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 6: the start, log in, sign up and the free trial (jobs 1, B1, 3 to 8 and 46), each run from
 * its own screen against the backend stand-in.
 */
public class LoginTest extends AppTestBase {

    /**
     * Product id of the subscription that carries the trial; storePaid marks exactly this product
     * as bought in the activation test.
     */
    private static final String TRIAL = InnerAppPurchasing.kProductIdMonthWithTry;

    // ------------------------------------------------------------ job 1: restore the last session

    @Test
    public void startRestoresTheSavedSession() throws Exception {
        // Registers the user at the backend and maps this token to the email in the backend's
        // "sessions" object, so the backend accepts the token as a live session.
        backendSession("ann@example.com", "tok-ann");
        // The local copy is what MainActivity finds at launch; with both halves in place the start
        // should restore the user instead of asking for a login.
        SecuritySaveTool.saveUserSessionToken("tok-ann"); // left on the storage by an earlier install

        // The restore is asynchronous, so the assertions below only run once the account sync
        // reports its data loaded, or the wait gives up after the 10000 limit.
        MainActivity main = start(MainActivity.class);
        waitUntil("the sync after the restore", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UpdateAccountingHelper.userInfoBeLoaded();
            }
        }, 10000);

        assertEquals("ann@example.com", PhoneNumbersUtil.currentEmail());
        Intent started;
        // Drains every intent started so far rather than only the first, so a login screen
        // launched after some other activity would still fail the test.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            assertFalse(started.toString(), String.valueOf(started.getComponent()).contains("LoginActivity"));
        }
        // A restored session lands on the main screen with the messages tab selected.
        assertEquals(R.id.tab_message, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
        // The restore keeps the saved token as it was rather than replacing it.
        assertEquals("tok-ann", SecuritySaveTool.getLastUserSessionToken());
    }

    @Test
    public void startWithoutAUsableSessionOpensLogin() throws Exception {
        // First case: the test begins with no token saved, so the start must go straight to the
        // login screen.
        assertEquals("", SecuritySaveTool.getLastUserSessionToken());
        start(MainActivity.class);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Second case: a token exists locally but is absent from the backend's sessions, which
        // must also end on the login screen with no current user left behind.
        SecuritySaveTool.saveUserSessionToken("tok-unknown"); // a session the backend doesn't know
        start(MainActivity.class);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(MLUser.getCurrentUser());
    }

    // ------------------------------------------------------------ B1: the sync after a sign-in

    @Test
    public void signInSyncStoresTheBackendAccount() throws Exception {
        // The user signs in with one number, then the backend changes behind the device's back, so
        // only a real sync can make the device match it.
        signedInWithNumber("bo@example.com", "secret1", "+14155550150");
        editBackend(new BackendEdit() { // meanwhile at the backend
            @Override
            public void edit(JSONObject state) throws Exception {
                JSONObject numbers = state.getJSONObject("numbers");
                // Moves the number record to a new key: remove returns the old record, whose
                // "number" and objectId are rewritten, so +14155550150 disappears and +16465550160
                // takes its place.
                numbers.put("+16465550160", ((JSONObject) numbers.remove("+14155550150")).put("number", "+16465550160")
                        .put("objectId", "num16465550160"));
                // The sync should carry over the new coin balance of 250 and the new default
                // number.
                state.getJSONObject("users").getJSONObject("bo@example.com").put("coin", 250)
                        .put("default_mask_number", "+16465550160");
                // One blacklist row blocking +12025550123 on the new number, which the device must
                // learn through the sync.
                state.put("blackList", new JSONArray().put(new JSONObject().put("email", "bo@example.com")
                        .put("number", "+16465550160").put("blocked_incomming", "+12025550123").put("block_call", true)
                        .put("block_sms", true).put("block_mms", true).put("reason", "")));
                // One contact owned by the user on the new number, which the device must also
                // receive.
                state.put("contacts", new JSONArray().put(new JSONObject().put("objectId", "c1").put("owner", "bo@example.com")
                        .put("number", "+12025550188").put("firstName", "Cy").put("lastName", "Dee").put("alreadyFriend", 0)
                        .put("companyName", "").put("contactType", 1).put("localizedNumber", "").put("photoURL", "")
                        .put("createdAt", "2020-01-02T03:04:05.678+0000")));
            }
        });
        start(MainActivity.class);

        // Posting the sign-in notification while MainActivity is running is what triggers the sync
        // under test.
        NotificationCenter.postNotification(app, NotificationType.kHaveCompletedSignInNotification, null);

        // Each part of the sync may land at a different moment, so the whole condition is polled
        // until every part holds at once.
        waitUntil("the synced account", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The database query only runs once public messages have arrived, thanks to the
                // short-circuit &&.
                return !OpenMessenger.publicMessages().isEmpty() && database(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        AppDatabase db = AppDatabase.sharedDatabase();
                        // Comparing against a one-element list proves the old number was dropped,
                        // not merely that the new one was added.
                        return numbers(db.userNumbersWithEmail("bo@example.com")).equals(Collections.singletonList("+16465550160"))
                                && db.coinsCountForCurrentUser() == 250
                                && db.isBlackedPhoneNumber("+12025550123", "+16465550160")
                                && db.contactInAppDao().findAllByLocalNumberOrEmail("+16465550160", "bo@example.com").size() == 1;
                    }
                });
            }
        }, 10000);
    }

    /** The account looked up for an email with no account stored on the device is null, and the lookup answers. */
    @Test
    public void theAccountOfAnEmailNotStoredIsNull() throws Exception {
        // A one-element array lets the anonymous callback write a result; it starts as a non-null
        // marker so that reading null proves the callback really answered with null.
        final Object[] account = {"no answer"};
        AppDatabase.sharedDatabase().accountInfoByEmail("nobody@example.com", new AppDatabase.DBCallbackObject() {
            @Override
            public void onResponse(Object info) {
                account[0] = info;
            }
        });
        waitUntil("the answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True only after the callback has run and delivered null; without an answer the
                // wait times out.
                return account[0] == null;
            }
        }, 5000);
    }

    // ------------------------------------------------------------ job 3: log in

    @Test
    public void logInWithEmailAndPassword() throws Exception {
        // The isChange extra opens the login form directly, the same way Settings opens it when
        // switching accounts.
        registered("cy@example.com", "secret1");
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("isChange", true));

        // submit fills both fields, clicks the login button and idles, so the outcome is visible
        // right after it returns.
        submit(login, "cy@example.com", "secret1");

        // texts gathers the text shown in the activity, which here must include the success
        // message.
        assertTrue(texts(login).contains(login.getString(R.string.login_success)));
        assertTrue(login.isFinishing());
        assertEquals("cy@example.com", PhoneNumbersUtil.currentEmail());
        // The saved token must equal the live session token, which is what lets a later start
        // restore this login.
        assertEquals(MLUser.getCurrentUser().getSessionToken(), SecuritySaveTool.getLastUserSessionToken());
        // A successful login marks the app as used in shared preferences.
        assertTrue(PhoneNumbersUtil.sharedPreferences().getBoolean("haveUsedAppKey", false));
        // The login also starts the account sync, which the test waits for before it ends.
        waitUntil("the sync after the login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UpdateAccountingHelper.userInfoBeLoaded();
            }
        }, 10000);
    }

    @Test
    public void logInRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        // The account exists, so each refusal below comes from the input rather than from an
        // unknown user.
        registered("cy@example.com", "secret1");
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("isChange", true));

        // An empty password gets the same please_fill_email message that an empty email gets
        // further down.
        submit(login, "cy@example.com", "");
        assertTrue(texts(login).contains(login.getString(R.string.please_fill_email)));

        // A wrong password shows the backend's error text, the screen stays open and nobody is
        // signed in.
        submit(login, "cy@example.com", "secret2");
        assertTrue(texts(login).toString(), texts(login).contains("Invalid username or password"));
        assertFalse(login.isFinishing());
        assertNull(MLUser.getCurrentUser());
    }

    // ------------------------------------------------------------ job 4: sign up

    @Test
    public void signUpLogsTheNewUserIn() throws Exception {
        // The isSignUp extra makes the same activity submit a sign-up instead of a login.
        LoginActivity signUp = start(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("isSignUp", true));

        submit(signUp, "dee@example.com", "secret1");

        assertTrue(texts(signUp).contains(signUp.getString(R.string.sign_up_success)));
        assertTrue(signUp.isFinishing());
        // The result intent carries isFinish, which the screen that opened sign-up can read to
        // close as well.
        assertTrue(shadowOf(signUp).getResultIntent().getBooleanExtra("isFinish", false));
        assertEquals("dee@example.com", PhoneNumbersUtil.currentEmail());
        // A fresh sign-up produces a regular account that is not linked as anonymous.
        assertFalse(MLAnonymousUtils.isLinked(MLUser.getCurrentUser()));
        assertEquals(MLUser.getCurrentUser().getSessionToken(), SecuritySaveTool.getLastUserSessionToken());
    }

    @Test
    public void signUpRefusesEmptyFieldsShortPasswordsAndTakenNames() throws Exception {
        // Registering this email first makes the third attempt collide with an existing name.
        registered("cy@example.com", "secret1");
        LoginActivity signUp = start(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("isSignUp", true));

        // Sign-up checks, in this order: an empty email, then a five-character password, then a
        // name that is taken.
        submit(signUp, "", "secret1");
        assertTrue(texts(signUp).contains(signUp.getString(R.string.please_fill_email)));
        // "12345" is too short, while the seven-character "secret1" passes the length check
        // elsewhere in these tests.
        submit(signUp, "dee@example.com", "12345");
        assertTrue(texts(signUp).contains(signUp.getString(R.string.password_must_be_at)));
        submit(signUp, "cy@example.com", "secret2");
        assertTrue(texts(signUp).toString(), texts(signUp).contains("The user name cy@example.com is already taken"));

        // None of the three failures may close the screen or leave a user signed in.
        assertFalse(signUp.isFinishing());
        assertNull(MLUser.getCurrentUser());
    }

    @Test
    public void signUpFromAnAnonymousAccountKeepsItsNumber() throws Exception {
        // The helper returns the anonymous user's identifier, which also serves as the email key
        // for its numbers on the device and at the backend.
        final String anonymous = anonymousWithNumber("+13125550170");
        LoginActivity signUp = start(LoginActivity.class, new Intent(app, LoginActivity.class)
                .putExtra("isSignUp", true).putExtra("toLevelUp", true));
        // In the toLevelUp mode the separate sign-up button is hidden.
        assertEquals(View.GONE, signUp.findViewById(R.id.signup_btn).getVisibility());

        submit(signUp, "eve@example.com", "secret1");

        // The number must move on the device from the anonymous identifier to the new email,
        // leaving nothing under the old identifier.
        waitUntil("the number under the new email", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return numbersOf("eve@example.com").equals(Collections.singletonList("+13125550170"))
                        && numbersOf(anonymous).isEmpty();
            }
        }, 10000);
        // The backend record of the number must name the new email as its owner too.
        assertEquals("eve@example.com", backend().getJSONObject("numbers").getJSONObject("+13125550170").getString("owner"));
    }

    // ------------------------------------------------------------ job 5: forgot password

    @Test
    public void forgotPasswordMailsSupport() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("isChange", true));

        // Forgot password opens a confirmation dialog; its positive button sends a mail to
        // support.
        login.findViewById(R.id.forgetpw_btn).performClick();
        press(DialogInterface.BUTTON_POSITIVE, ShadowDialog.getLatestDialog());

        Intent mail = supportMail();
        // The mail body includes the device model, taken here from Build.MODEL.
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(Build.MODEL));
    }

    // ------------------------------------------------------------ job 6: free trial from the welcome screen

    @Test
    public void freeTrialStartsFromTheWelcomeScreen() throws Exception {
        // Without extras the welcome screen first shows the waiting view's countdown, then swaps
        // it for the trial offer.
        final LoginActivity welcome = start(LoginActivity.class);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.login_waitingView).getVisibility());
        waitUntil("the trial offer after the countdown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return welcome.findViewById(R.id.login_freedTrailView).getVisibility() == View.VISIBLE;
            }
        }, 10000);
        assertEquals(View.GONE, welcome.findViewById(R.id.login_waitingView).getVisibility());

        // Accepting the trial signs in anonymously, saves that session's token and opens the
        // free-number picker with the pool's numbers.
        welcome.findViewById(R.id.freed_trail_btn).performClick();
        idle();

        // Accepting the trial signs in an anonymous, linked user.
        assertTrue(MLAnonymousUtils.isLinked(MLUser.getCurrentUser()));
        assertEquals(MLUser.getCurrentUser().getSessionToken(), SecuritySaveTool.getLastUserSessionToken());
        Activity select = followStarted();
        assertEquals(SelectFreeNumberActivity.class, select.getClass());
        assertTrue(texts(select).contains("+14155550100"));
    }

    @Test
    public void theCountdownStartedAgainRunsOutOnce() throws Exception {
        // The countdown must already be visible before it is started a second time.
        final LoginActivity welcome = start(LoginActivity.class);
        waitUntil("the countdown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return welcome.findViewById(R.id.waitingview_time_txt).getVisibility() == View.VISIBLE;
            }
        }, 5000);
        // Collects uncaught exceptions from any thread instead of letting them end the run, so a
        // crash from a duplicate timer becomes a failed assertion.
        final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                crashes.add(e);
            }
        });
        // The handler is put back in finally so a failed wait doesn't leave it in place for later
        // tests.
        try {
            ((WaitingView) welcome.findViewById(R.id.login_waitingView)).startingTiming();
            // shows checks that the view displays the given text, here the start-free-trial label.
            waitUntil("the trial offer", shows(welcome.findViewById(R.id.login_freedTrailView), welcome.getString(R.string.start_free_trial)), 10000);
            // Without a stray second timer nothing more happens in this pause; with one it would
            // fire again and crash.
            Thread.sleep(1500); // a second timer would tick once more
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // The crash list is put into the message so a failure shows what was thrown.
        assertEquals(crashes.toString(), 0, crashes.size());
    }

    @Test
    public void welcomeScreenWithoutFreeNumbersShowsTheLoginForm() throws Exception {
        // takeAllNumbers occupies every pool number of the 415, 646 and 312 area codes, leaving no
        // trial to offer.
        takeAllNumbers("415", "646", "312"); // every trial number of the country is taken

        // With nothing to offer, the welcome screen skips both the countdown and the trial view
        // and shows the login form.
        LoginActivity welcome = start(LoginActivity.class);

        assertEquals(View.VISIBLE, welcome.findViewById(R.id.login_container).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.login_waitingView).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.login_freedTrailView).getVisibility());
    }

    // ------------------------------------------------------------ job 7: pick a free number

    @Test
    public void pickAFreeNumberAndReserveIt() throws Exception {
        // An anonymous user must be signed in before a number can be reserved for it.
        final String anonymous = anonymous();
        Activity select = freeNumberScreen("+14155550100", "+14155550101");

        // Pressing Next before picking anything only shows a prompt.
        select.findViewById(R.id.select_freeNum_nextBtn).performClick();
        assertTrue(texts(select).contains(select.getString(R.string.pleaseselectanumberfirst)));

        pick(select, "+14155550101");

        // A successful reservation opens the got-number screen showing the number in its friendly
        // format.
        Activity got = followStarted();
        assertEquals(SGotFreeNumberActivity.class, got.getClass());
        assertTrue(texts(got).contains(PhoneNumbersUtil.formatFriendlyNumber("+14155550101")));
        JSONObject reserved = backend().getJSONObject("numbers").getJSONObject("+14155550101");
        assertEquals(anonymous, reserved.getString("owner"));
        // At the backend the reserved record belongs to the anonymous user and has status 9.
        assertEquals(9, reserved.getInt("status"));
    }

    @Test
    public void reservingRefusesATakenNumberAndASecondTrial() throws Exception {
        final String anonymous = anonymous();
        // At the backend the first pool number already belongs to someone else.
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                state.put("numbers", new JSONObject().put("+14155550100",
                        new JSONObject().put("number", "+14155550100").put("owner", "someone@example.com")));
            }
        });
        Activity select = freeNumberScreen("+14155550100", "+14155550101");

        // Picking it shows a dialog saying the number is taken.
        pick(select, "+14155550100");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(select.getString(R.string.the_number_is_taken_by_other_people)));

        // The backend now records that this user has already used a trial.
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                state.getJSONObject("users").getJSONObject(anonymous).put("trialUsed", true);
            }
        });
        // Dismissing the first dialog lets getLatestDialog return the one opened by the next pick.
        ShadowDialog.getLatestDialog().dismiss();
        // A free number is refused this time because the trial was used, and a dialog says so.
        pick(select, "+14155550101");
        AlertDialog once = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(once.getWindow().getDecorView()).contains(select.getString(R.string.youve_applied_test_number)));
        // The negative button of that dialog closes the picker with result code 1000 and isFinish,
        // and marks the app as used.
        press(DialogInterface.BUTTON_NEGATIVE, once);

        assertTrue(PhoneNumbersUtil.sharedPreferences().getBoolean("haveUsedAppKey", false));
        assertTrue(select.isFinishing());
        assertEquals(1000, shadowOf(select).getResultCode());
        assertTrue(shadowOf(select).getResultIntent().getBooleanExtra("isFinish", false));
    }

    // ------------------------------------------------------------ job 8: activate the trial or give it back

    @Test
    public void paidTrialSubscriptionActivatesTheNumber() throws Exception {
        final String anonymous = anonymous();
        // MainActivity must be running so that the activation after purchase is followed by a sync
        // into the device database.
        start(MainActivity.class); // below the trial screens, it syncs on each sign-in notification
        final SGotFreeNumberActivity got = reserved("+14155550102");

        // With no billing service, Start only shows the unavailable message, and the reservation
        // keeps status 9.
        got.findViewById(R.id.gotfreenum_btn_start).performClick(); // the store isn't there: unpaid
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("In-app billing service is unavailable"));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(9, backendNumber("+14155550102").getInt("status"));

        // storePaid marks the trial subscription as bought with this token and order id.
        storePaid(TRIAL, "tok-trial", "GPA.0001");

        // Waits until the backend record has status 8 and the device holds the same number for the
        // anonymous user with 120 minutes and 300 messages.
        settled("the activated number", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                PhoneNumberInfo number = database(new Callable<PhoneNumberInfo>() {
                    @Override
                    public PhoneNumberInfo call() {
                        return AppDatabase.sharedDatabase().maskedNumberModelWithNumber("+14155550102");
                    }
                });
                return backendNumber("+14155550102").getInt("status") == 8 && number != null && number.getStatus() == 8
                        && anonymous.equals(number.getEmail()) && number.getMinsCount() == 120 && number.getMessagesCount() == 300;
            }
        });
        // The activated number becomes the current number.
        assertEquals("+14155550102", PhoneNumbersUtil.currentNumber());
        // The success dialog's negative button closes the got-number screen.
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(done.getWindow().getDecorView()).contains(got.getString(R.string.purchase_succeeded)));
        press(DialogInterface.BUTTON_NEGATIVE, done);
        assertTrue(got.isFinishing());
    }

    @Test
    public void trialNumberIsGivenBackAfterAFailedPurchase() throws Exception {
        final String anonymous = anonymous();
        final SGotFreeNumberActivity got = reserved("+14155550103");
        // The skip button only appears after a purchase has failed.
        assertEquals(View.GONE, got.findViewById(R.id.gotfreenum_btn_skip).getVisibility());

        // the store declines the purchase: InnerAppPurchasing.onBillingError posts this for the subscription being
        // bought (here the store isn't there, so no purchase starts: Start only shows its dialog)
        HashMap<String, String> declined = new HashMap<>();
        // The "failed" key with this value marks the purchase as declined.
        declined.put("failed", "purchaseRenewableFaild");
        NotificationCenter.postNotification(app, NotificationType.kPurchaseRenewablePackageComplete, declined);
        // idle lets the got-number screen handle the notification before its text is checked.
        idle();
        // A failed purchase shows the failure message and reveals the skip button.
        assertTrue(texts(got).contains(got.getString(R.string.purchase_failed)));

        // Skipping asks for confirmation; the negative button gives the number back.
        got.findViewById(R.id.gotfreenum_btn_skip).performClick();
        press(DialogInterface.BUTTON_NEGATIVE, ShadowDialog.getLatestDialog());
        // The screen closes only once the release has finished, so the wait comes before the
        // checks.
        waitUntil("the screen closing", finished(got), 10000);

        // The released number disappears from the backend and from the device.
        assertFalse(backend().getJSONObject("numbers").has("+14155550103"));
        assertTrue(numbersOf(anonymous).isEmpty());
        // The result intent tells the opener to close as well.
        assertTrue(shadowOf(got).getResultIntent().getBooleanExtra("isFinish", false));
    }

    // ------------------------------------------------------------ job 46: change account from Settings

    @Test
    public void anonymousAccountWithANumberIsSentToSignUp() throws Exception {
        // An anonymous user holding a number has something to lose, so switching accounts must
        // warn first.
        anonymousWithNumber("+13125550171");
        SettingsActivity settings = start(SettingsActivity.class);

        clickRow(settings, settings.getString(R.string.change_account));

        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(texts(warning.getWindow().getDecorView()).contains(settings.getString(R.string.anonymous_user_will_lose_all_data)));
        // Accepting the warning opens sign-up in the toLevelUp mode, the same path the sign-up
        // test above drives.
        press(DialogInterface.BUTTON_POSITIVE, warning);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isSignUp", false) && next.getBooleanExtra("toLevelUp", false));
    }

    @Test
    public void registeredUserSwitchesAccountThroughTheSheet() throws Exception {
        // A registered user without a number gets the confirmation sheet instead of the warning.
        signedInWithNumber("fay@example.com", "secret1", null);
        SettingsActivity settings = start(SettingsActivity.class);

        clickRow(settings, settings.getString(R.string.change_account));

        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(texts(sheet.getWindow().getDecorView()).contains(settings.getString(R.string.sure_to_switch_account)));
        // The sheet_unblock view is the sheet's confirming button and leads to the login form in
        // isChange mode.
        sheet.findViewById(R.id.sheet_unblock).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isChange", false));
    }

    @Test
    public void anonymousAccountIsWarnedOnlyWhenItHasSomethingToLose() throws Exception {
        // Probes where the warning starts: the same reserved number appears in both of the first
        // two cases, and only the coin balance changes.
        final String anonymous = anonymous();
        SettingsActivity settings = start(SettingsActivity.class);
        final String warning = settings.getString(R.string.anonymous_user_will_lose_all_data);
        final String sheet = settings.getString(R.string.sure_to_switch_account);

        // At 99 coins with a status-9 reservation the plain sheet appears, so neither counts as
        // something to lose.
        editBackend(new BackendEdit() { // only a reserved trial number and 99 coins
            @Override
            public void edit(JSONObject state) throws Exception {
                state.getJSONObject("users").getJSONObject(anonymous).put("coin", 99);
                state.put("numbers", new JSONObject().put("+14155550104", new JSONObject().put("number", "+14155550104")
                        .put("owner", anonymous).put("status", 9)));
            }
        });
        clickRow(settings, settings.getString(R.string.change_account));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(sheet));
        // Dismissing clears the dialog so the next click is checked on its own.
        ShadowDialog.getLatestDialog().dismiss();

        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                // At 100 coins the same click shows the data-loss warning instead.
                state.getJSONObject("users").getJSONObject(anonymous).put("coin", 100);
            }
        });
        clickRow(settings, settings.getString(R.string.change_account));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(warning));
        ShadowDialog.getLatestDialog().dismiss();

        // With the user gone from the backend, the lookup behind the click fails and the screen
        // shows error_please_try.
        editBackend(new BackendEdit() { // the backend no longer knows the user
            @Override
            public void edit(JSONObject state) throws Exception {
                state.getJSONObject("users").remove(anonymous);
            }
        });
        clickRow(settings, settings.getString(R.string.change_account));
        assertTrue(texts(settings).contains(settings.getString(R.string.error_please_try)));
    }

    // ------------------------------------------------------------ helpers

    /** A registered user at the backend with a live session, as an earlier install left them. */
    private void backendSession(final String email, final String token) throws Exception {
        // Registers the user with the fixed password the tests use.
        registered(email, "secret1");
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                // The "sessions" object is created only when absent, so a second call adds a token
                // without erasing earlier ones.
                if (!state.has("sessions")) {
                    state.put("sessions", new JSONObject());
                }
                state.getJSONObject("sessions").put(token, email);
            }
        });
    }

    /**
     * Reads one number's record from the backend JSON; org.json throws JSONException when the key
     * is missing.
     */
    private JSONObject backendNumber(String number) throws Exception {
        return backend().getJSONObject("numbers").getJSONObject(number);
    }

    /**
     * Sets both fields before clicking, then idles so the work posted by the click runs before the
     * caller asserts.
     */
    private void submit(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        idle();
    }

    /** The free-number screen as the welcome screen opens it, with these numbers of the pool. */
    private Activity freeNumberScreen(String... numbers) {
        // Each entry mirrors a backend number record; for example "+14155550101" gives objectId
        // "num14155550101", the number without its plus sign.
        ArrayList<HashMap<String, Object>> pool = new ArrayList<>();
        for (String number : numbers) {
            HashMap<String, Object> entry = new HashMap<>();
            entry.put("objectId", "num" + number.substring(1));
            entry.put("number", number);
            pool.add(entry);
        }
        // The shared FreeNumsManager pool must be filled before the screen starts, because that
        // pool is what the screen lists.
        FreeNumsManager.sharedInstance().setFreeNumbers(pool);
        return start(SelectFreeNumberActivity.class);
    }

    private void pick(Activity select, String number) {
        // Clicks the list row that shows this number, then presses Next and idles so the
        // reservation is attempted before returning.
        clickRow((RecyclerView) select.findViewById(R.id.select_freeNum_recycle), number);
        select.findViewById(R.id.select_freeNum_nextBtn).performClick();
        idle();
    }

    /** The got-number screen for a pool number the current user reserved. */
    private SGotFreeNumberActivity reserved(String number) {
        // Opens a pool holding only this number, picks it and follows into the next screen; the
        // cast fails if a dialog or another screen appears instead.
        pick(freeNumberScreen(number), number);
        return (SGotFreeNumberActivity) followStarted();
    }

    /**
     * Keeps only each record's local mask number, in the order the database returned them; an
     * empty input gives an empty list.
     */
    private static List<String> numbers(List<PhoneNumberInfo> infos) {
        List<String> numbers = new ArrayList<>();
        for (PhoneNumberInfo info : infos) {
            numbers.add(info.getLocalMaskNumber());
        }
        return numbers;
    }

    /** The numbers stored on the device for the email. */
    private static List<String> numbersOf(final String email) throws Exception {
        // Wraps the query in database, which answers with the callable's result, so callers can
        // compare the numbers stored under one email as plain strings.
        return database(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                return numbers(AppDatabase.sharedDatabase().userNumbersWithEmail(email));
            }
        });
    }
}
