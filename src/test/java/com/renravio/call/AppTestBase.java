package com.renravio.call;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.dalvomex.Backend;
import com.dalvomex.LogInCallback;
import com.dalvomex.MLAnonymousUtils;
import com.dalvomex.MLUser;
import com.dalvomex.MLUserManager;
import com.dalvomex.PhoneNetwork;
import com.dalvomex.SignUpCallback;
import com.dalvomex.exception.MLException;
import com.renravio.call.Models.CallRecordingsModel;
import com.renravio.call.Models.MessagingInfo;
import com.renravio.call.Models.PhoneNumberInfo;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.CloudNumberService;
import com.renravio.call.NumberService.Constant;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.NumberService.UpdateAccountingHelper;
import com.renravio.call.Tools.InnerAppPurchasing;
import com.renravio.call.Tools.NotificationCenter;
import com.renravio.call.Tools.NotificationType;
import com.renravio.call.Tools.SoundPoolManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the host would: the manifest's Application starts it, activities are started from the
 * intents the app sends, and the main looper runs the posted work. Static singletons of the app are put back
 * to their first state after each test, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    protected Application app;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        // a phone's shared storage is mounted (the download library keeps its logs there)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Constant.ROOT_DIR, 1 << 20, 1 << 19, 1 << 19);
        shadowOf(app).grantPermissions(
                "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO", "android.permission.INTERNET");
    }

    @After
    public void resetSingletons() throws Exception {
        endProcess();
        // the app's folder on external storage (Constant.ROOT_DIR is fixed by the first test): emptied, as a new
        // install finds it (the saved session token, recordings, greetings)
        for (File file : new File(com.renravio.call.NumberService.Constant.ROOT_DIR).listFiles()) {
            for (File inner : file.isDirectory() ? file.listFiles() : new File[0]) {
                inner.delete(); // the greetings' folder
            }
            file.delete();
        }
    }

    /** The app's process ends and starts again: its screens close, the Application starts anew; files and settings stay. */
    protected void restart() throws Exception {
        endProcess();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the ended process's requests to start screens are gone with it
        }
        app.onCreate();
    }

    private void endProcess() throws Exception {
        for (ActivityController<? extends Activity> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed by the app
            }
        }
        // lazily made singletons: made again on first use
        for (String field : new String[]{"NumberDatabase.AppDatabase.INSTANCE", "Tools.InnerAppPurchasing.__instance",
                "TwilioPhone.TwilioPhoneManager.INSTANCE", "NumberService.BadgingCounter.INSTANCE",
                "Tools.SoundPoolManager.instance", "BuyNumbers.LocalManager.__manager", "MainActivity.mContext"}) {
            set("com.renravio.call." + field, null);
        }
        // singletons made when their class loads: a new one, as a new process would have
        for (String field : new String[]{"NumberService.GenericMessager.MANAGER", "NumberService.ContactLoader.INSTANCE",
                "NumberService.PhoneCallRecorder.INSTANCE", "NumberService.CloudNumberService.INSTANCE",
                "Tools.RateManager.INSTANCE", "Tools.AudioPlayer.PLAYER", "Tools.FreeNumsManager.INSTANCE"}) {
            set("com.renravio.call." + field, fresh("com.renravio.call." + field.substring(0, field.lastIndexOf('.'))));
        }
        for (String field : new String[]{"NumberService.UpdateAccountingHelper.kUserInfoLoaded",
                "NumberService.UpdateAccountingHelper.isLoading", "NumberService.PhoneCallRecorder.isFetchingRecord",
                "NumberService.OpenMessenger.isFetchingMessage", "NumberDatabase.AppDatabase.reloading"}) {
            set("com.renravio.call." + field, false);
        }
        set("com.renravio.call.NumberService.UpdateAccountingHelper.kSocialNumberCount", 0);
        set("com.renravio.call.NumberService.OpenMessenger.pubMessages", new ArrayList<>());
        set("com.renravio.call.Adapter.PackageExtendingAdapter.dataSource", new ArrayList<>());
        set("com.bigkoo.svprogresshud.SVProgressHUD.windowless", null);
        // the process's broadcasts, and the receivers that singletons of its own never take back
        set("android.support.v4.content.LocalBroadcastManager.mInstance", null);
        controllers.clear();
    }

    private static Object fresh(String className) throws Exception {
        Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static void set(String qualifiedField, Object value) throws Exception {
        int dot = qualifiedField.lastIndexOf('.');
        Field field = Class.forName(qualifiedField.substring(0, dot)).getDeclaredField(qualifiedField.substring(dot + 1));
        field.setAccessible(true);
        if (Modifier.isStatic(field.getModifiers())) {
            field.set(null, value);
        }
    }

    /** Starts an activity of the app with the intent and brings it to the front. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    /** Pauses a started activity and brings it back to the front, as when the user returns to it. */
    protected void resume(Activity activity) {
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get() == activity) {
                controller.pause().resume();
            }
        }
        idle();
    }

    /** Starts the activity that the app asked for last, as Android would; null if it asked for none. */
    @SuppressWarnings("unchecked")
    protected Activity followStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            return start((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what the main looper has due now. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock go on, running what falls due, and waits for background work. */
    protected void idleFor(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofMillis(millis));
        looper.idle();
    }

    /**
     * Runs the main looper while background threads (AsyncTasks, timers, downloads) do their work, until the
     * condition holds; fails after the timeout.
     */
    protected void waitUntil(String what, Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Lets the work going on settle: runs the main looper while background threads go on for half a second. */
    protected void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** Waits until the condition holds, and checks that it still holds once the work going on has settled. */
    protected void settled(String what, Callable<Boolean> condition) throws Exception {
        waitUntil(what, condition, 10000);
        settle();
        assertTrue(what, condition.call());
    }

    /** The backend stand-in's state now. */
    protected JSONObject backend() throws Exception {
        File file = new File(app.getFilesDir(), Backend.STATE_FILE);
        return file.exists()
                ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
    }

    /** The backend stand-in's state (test data): read, changed by the edit, and written back. */
    protected JSONObject editBackend(BackendEdit edit) throws Exception {
        File file = new File(app.getFilesDir(), Backend.STATE_FILE);
        JSONObject state = backend();
        edit.edit(state);
        Files.write(file.toPath(), state.toString().getBytes(StandardCharsets.UTF_8));
        file.setLastModified(System.currentTimeMillis() + 1000);
        return state;
    }

    protected interface BackendEdit {
        void edit(JSONObject state) throws Exception;
    }

    /** What the store would confirm for a purchase: only tests tell the backend that a purchase was paid. */
    protected void paid(final String purchaseToken, final String productId, final String orderId) throws Exception {
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                if (!state.has("receipts")) {
                    state.put("receipts", new JSONObject());
                }
                state.getJSONObject("receipts").put(purchaseToken, new JSONObject().put("productId", productId)
                        .put("orderId", orderId).put("purchaseTime", System.currentTimeMillis()));
            }
        });
    }

    /**
     * Test data: a registered user (signed up and signed in through the SDK, as the login screen does) who
     * owns a number with a live monthly package, synced to this device as after a sign-in.
     */
    protected void signedInWithNumber(final String email, String password, final String number) throws Exception {
        registered(email, password);
        final MLException[] failure = new MLException[1];
        MLUserManager.logInInBackground(email, password, new LogInCallback() {
            @Override
            public void done(MLUser user, MLException e) {
                failure[0] = e;
            }
        });
        idle();
        if (failure[0] != null) {
            throw failure[0];
        }
        if (number != null) {
            editBackend(new BackendEdit() {
                @Override
                public void edit(JSONObject state) throws Exception {
                    long now = System.currentTimeMillis() / 1000;
                    state.getJSONObject("users").getJSONObject(email).put("default_mask_number", number);
                    if (!state.has("numbers")) {
                        state.put("numbers", new JSONObject());
                    }
                    state.getJSONObject("numbers").put(number, new JSONObject().put("number", number)
                            .put("objectId", "num" + number.substring(1)).put("owner", email).put("status", 0)
                            .put("max_seconds", 12000).put("max_messages", 300).put("max_images", 30)
                            .put("package_seconds", 12000).put("package_messages", 300).put("package_images", 30)
                            .put("package_starttime", now).put("package_expiration", now + 30 * 86400)
                            .put("subscription_product_id", "com.renravio.call.phonetwo").put("subscriptionGroupId", 0)
                            .put("memo", "").put("recording", false).put("greetingFile", "")
                            .put("voicemailTimeout", 20));
                }
            });
        }
        PhoneNumbersUtil.sharedPreferences().edit().putBoolean("haveUsedAppKey", true).apply();
        UpdateAccountingHelper.updateAccountingInBackground(false);
        waitUntil("the account sync", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UpdateAccountingHelper.userInfoBeLoaded() && (number == null || number.equals(PhoneNumbersUtil.currentNumber()));
            }
        }, 10000);
    }

    /** Test data: a user signed up at the backend (as the sign-up screen does); nobody is signed in on the device. */
    protected void registered(String email, String password) throws MLException {
        final MLException[] failure = new MLException[1];
        MLUser user = new MLUser();
        user.setUserName(email);
        user.setEmail(email);
        user.setPassword(password);
        MLUserManager.signUpInBackground(user, new SignUpCallback() {
            @Override
            public void done(MLException e) {
                failure[0] = e;
            }
        });
        idle();
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** Test data: a new anonymous user signed in, as the free trial makes one; returns its user name. */
    protected String anonymous() {
        MLAnonymousUtils.loginInBackground(new LogInCallback() {
            @Override
            public void done(MLUser user, MLException e) {
            }
        });
        idle();
        return PhoneNumbersUtil.currentEmail();
    }

    /** Test data: an anonymous user signed in, owning an active number, synced to the device; returns its user name. */
    protected String anonymousWithNumber(final String number) throws Exception {
        final String anonymous = anonymous();
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                long now = System.currentTimeMillis() / 1000;
                state.getJSONObject("users").getJSONObject(anonymous).put("default_mask_number", number);
                state.put("numbers", new JSONObject().put(number, new JSONObject().put("number", number)
                        .put("objectId", "num" + number.substring(1)).put("owner", anonymous).put("status", 8)
                        .put("max_seconds", 7200).put("package_seconds", 7200).put("package_starttime", now)
                        .put("package_expiration", now + 30 * 86400)));
            }
        });
        PhoneNumbersUtil.sharedPreferences().edit().putBoolean("haveUsedAppKey", true).apply();
        UpdateAccountingHelper.updateAccountingInBackground(false);
        waitUntil("the synced number", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return number.equals(PhoneNumbersUtil.currentNumber()) && UpdateAccountingHelper.userInfoBeLoaded();
            }
        }, 10000);
        return anonymous;
    }

    /** The account sync of the next sign-in, waited for until the app tells its screens that it is done. */
    protected void resync() throws Exception {
        final boolean[] synced = new boolean[1];
        NotificationCenter.addObserver(app, NotificationType.kDidUpdatedUserInfoNotification, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synced[0] = true;
            }
        });
        UpdateAccountingHelper.updateAccountingInBackground(false);
        waitUntil("the account sync", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return synced[0];
            }
        }, 5000);
    }

    /** Test data: the user's contacts kept at the backend ("First Last", number pairs) for the number, synced as after a sign-in. */
    protected void appContacts(final String owner, final String number, final String... nameAndNumber) throws Exception {
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                JSONArray contacts = new JSONArray();
                for (int i = 0; i < nameAndNumber.length; i += 2) {
                    contacts.put(new JSONObject().put("objectId", "contact" + i).put("owner", owner)
                            .put("number", nameAndNumber[i + 1]).put("firstName", nameAndNumber[i].split(" ")[0])
                            .put("lastName", nameAndNumber[i].split(" ")[1]).put("alreadyFriend", 0).put("companyName", "")
                            .put("contactType", 1).put("localizedNumber", number).put("photoURL", "")
                            .put("createdAt", "2024-05-01T10:00:00.000+0000"));
                }
                state.put("contacts", contacts);
            }
        });
        CloudNumberService.synContactsInBackground();
        waitUntil("the app's contacts", appContactsStored(owner, number, nameAndNumber.length / 2), 5000);
    }

    /** Holds when the device keeps this many of the user's app contacts for the number. */
    protected static Callable<Boolean> appContactsStored(final String owner, final String number, final int count) {
        final List[] stored = new List[1];
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AppDatabase.sharedDatabase().contactsInAppOfAccount(number, owner, new AppDatabase.DBCallbackList() {
                    @Override
                    public void onResponse(List list) {
                        stored[0] = list;
                    }
                });
                return stored[0] != null && stored[0].size() == count;
            }
        };
    }

    /** Test data: a person in the PhoneBook, stored as the contacts app stores one: a raw contact with name and phone rows. */
    protected void person(String name, String number) {
        long id = ContentUris.parseId(app.getContentResolver().insert(RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, id);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        app.getContentResolver().insert(Data.CONTENT_URI, values);
        values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, id);
        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, number);
        values.put(Phone.TYPE, Phone.TYPE_MOBILE);
        app.getContentResolver().insert(Data.CONTENT_URI, values);
    }

    /** Test data: another user owns every number of these US area codes. */
    protected void takeAllNumbers(final String... areaCodes) throws Exception {
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                if (!state.has("numbers")) {
                    state.put("numbers", new JSONObject());
                }
                for (String area : areaCodes) {
                    for (int i = 0; i < 100; i++) {
                        String number = String.format("+1%s55501%02d", area, i);
                        state.getJSONObject("numbers").put(number, new JSONObject().put("number", number).put("owner", "bob@example.com"));
                    }
                }
            }
        });
    }

    /** What the store keeps after a paid purchase (the billing library's cache), and its word to the backend. */
    protected TransactionDetails storeHolds(String productId, String token, String orderId) throws Exception {
        TransactionDetails purchase = storeCacheHolds(productId, token, orderId);
        paid(token, productId, orderId);
        return purchase;
    }

    /** The store's cache holds a purchase that the backend was never told of. */
    protected TransactionDetails storeCacheHolds(String productId, String token, String orderId) throws Exception {
        String json = new JSONObject().put("orderId", orderId).put("packageName", app.getPackageName())
                .put("productId", productId).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", token).put("autoRenewing", true).toString();
        boolean subscription = InnerAppPurchasing.sharedInstance().renewableProductIds().contains(productId);
        String key = app.getPackageName() + "_preferences" + (subscription ? ".subscriptions" : ".products") + ".cache.v2_6";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String held = prefs.getString(key, "");
        prefs.edit().putString(key, (held.length() > 0 ? held + "#####" : "") + productId + ">>>>>" + json + ">>>>>signature")
                .putString(key + ".version", String.valueOf(System.nanoTime())).commit();
        return new TransactionDetails(new PurchaseInfo(json, "signature"));
    }

    /** The store's answer to a paid purchase (storeHolds), to the app's billing handler. */
    protected TransactionDetails storePaid(String productId, String token, String orderId) throws Exception {
        TransactionDetails purchase = storeHolds(productId, token, orderId);
        InnerAppPurchasing.sharedInstance().onProductPurchased(productId, purchase);
        return purchase;
    }

    /** The phone network hands over a call: the push opens MainActivity, which opens the incoming-call screen; once it names the caller. */
    protected Activity incomingCall(String from, String to) throws Exception {
        PhoneNetwork.incomingCall(from, to);
        idle();
        Activity main = followStarted();
        assertEquals(MainActivity.class, main.getClass());
        Activity alert = followStarted();
        assertEquals(IncommingCallActivity.class, alert.getClass());
        final TextView caller = alert.findViewById(R.id.incomming_name_txtView);
        waitUntil("the caller named", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return caller.getText().length() > 0;
            }
        }, 10000);
        return alert;
    }

    /** The app's sound pool, told that the ring tone has loaded, as the platform would. */
    protected SoundPool ringtone() throws Exception {
        SoundPool sounds = (SoundPool) field(SoundPoolManager.getInstance(app), "soundPool");
        shadowOf(sounds).notifyResourceLoaded(R.raw.incomming_call, true);
        return sounds;
    }

    /** Runs a query of the app's database off the main thread, as the app's own lookups do. */
    protected static <T> T database(Callable<T> query) throws Exception {
        FutureTask<T> task = new FutureTask<>(query);
        new Thread(task).start();
        return task.get(5, TimeUnit.SECONDS);
    }

    /** The number's record on the device, once it is there, looked up as the screens look it up. */
    protected PhoneNumberInfo numberInfo(final String number) throws Exception {
        final PhoneNumberInfo[] info = new PhoneNumberInfo[1];
        AppDatabase.sharedDatabase().maskedNumberModelWithNumber(number, new AppDatabase.DBCallbackObject() {
            @Override
            public void onResponse(Object object) {
                info[0] = (PhoneNumberInfo) object;
            }
        });
        waitUntil("the number " + number, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return info[0] != null;
            }
        }, 10000);
        return info[0];
    }

    /** The messages of the number stored on the device (and the cached announcements), looked up as the screens do. */
    @SuppressWarnings("unchecked")
    protected List<MessagingInfo> messages(String number) throws Exception {
        final List[] result = new List[1];
        AppDatabase.sharedDatabase().messagingForNumber(number, new AppDatabase.DBCallbackList() {
            @Override
            public void onResponse(List list) {
                result[0] = list;
            }
        });
        waitUntil("the messages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        }, 5000);
        return result[0];
    }

    /** The calls saved on the device for the number. */
    protected static List<CallRecordingsModel> records(final String number) throws Exception {
        return database(new Callable<List<CallRecordingsModel>>() {
            @Override
            public List<CallRecordingsModel> call() {
                return AppDatabase.sharedDatabase().recordingsForNumber(number);
            }
        });
    }

    /** Whether the device's black list blocks the number for the local number. */
    protected static boolean blocked(final String number, final String localNumber) throws Exception {
        return database(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDatabase.sharedDatabase().isBlackedPhoneNumber(number, localNumber);
            }
        });
    }

    /** MainActivity as a signed-in user starts it; what start-up asked to open besides is dropped. */
    protected MainActivity mainActivity() {
        MainActivity main = start(MainActivity.class);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // nothing else is opened for a signed-in user; drop what start-up asked for
        }
        return main;
    }

    /** Taps the tab (its navigation item id) of MainActivity's bottom bar. */
    protected void selectTab(MainActivity main, int tab) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(tab);
        idle();
    }

    /** Hands a finished screen's result to the screen that started it, as Android does. */
    protected void returnResult(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Waits until the app asks for a screen, and starts it. */
    protected Activity waitForStarted() throws Exception {
        waitUntil("a screen started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        }, 10000);
        return followStarted();
    }

    /** Waits until the screen shows the text. */
    protected void waitForText(Activity activity, String text) throws Exception {
        waitUntil("\"" + text + "\" on " + activity.getClass().getSimpleName(), shows(activity.getWindow().getDecorView(), text), 10000);
    }

    /** Waits until a dialog shows the text (as a text or its first line); returns the dialog. */
    protected Dialog waitForDialog(final String text) throws Exception {
        waitUntil("a dialog \"" + text + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && withText(dialog.getWindow().getDecorView(), text) != null;
            }
        }, 10000);
        return ShadowDialog.getLatestDialog();
    }

    /** Holds when the view shows the text. */
    protected static Callable<Boolean> shows(final View view, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(view).contains(text);
            }
        };
    }

    /** Holds when the latest toast says the text. */
    protected static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    /** Holds when the activity is finishing. */
    protected static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /** Taps the view showing the text (as a text or its first line), or the row or button holding it. */
    protected void click(View root, String text) {
        View view = withText(root, text);
        assertNotNull("no \"" + text + "\" in " + texts(root), view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    protected void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /** The row of the list that shows the text, scrolling the list until it does. */
    protected View row(RecyclerView list, String text) {
        idle();
        for (int position = 0; ; position++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
            if (position == list.getAdapter().getItemCount()) {
                throw new AssertionError("no row " + text + " in " + texts(list));
            }
            list.scrollToPosition(position);
            idleFor(100);
        }
    }

    /** The row that shows the text in the screen's list. */
    protected View row(Activity screen, String text) {
        return row(find(screen.getWindow().getDecorView(), RecyclerView.class), text);
    }

    /** Taps the row of the list that shows the text. */
    protected void clickRow(RecyclerView list, String text) {
        row(list, text).performClick();
        idle();
    }

    protected void clickRow(Activity screen, String text) {
        row(screen, text).performClick();
        idle();
    }

    /** Swipes the row to the left, as a finger would, and taps the Delete item it uncovers. */
    protected void swipeDelete(View row) {
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 20, 0));
        for (int x = 280; x >= 20; x -= 20) {
            row.dispatchTouchEvent(MotionEvent.obtain(down, down + 300 - x, MotionEvent.ACTION_MOVE, x, 20, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, 20, 20, 0));
        idleFor(1000);
        ((ViewGroup) row.findViewById(R.id.swipe_right)).getChildAt(0).performClick();
        idle();
    }

    /** Taps one of a dialog's buttons (a platform or a support-library AlertDialog). */
    protected void press(int which, Dialog dialog) {
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    /** A tab's no-number banner: once shown, its button opens the packages screen at the first group. */
    protected void assertBannerOpensThePackages(final View banner) throws Exception {
        waitUntil("the banner", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banner.getVisibility() == View.VISIBLE;
            }
        }, 5000);
        banner.findViewById(R.id.nonum_btn).performClick();
        Intent packages = shadowOf(app).getNextStartedActivity();
        assertEquals(ToSelectPackActivity.class.getName(), packages.getComponent().getClassName());
        assertEquals(0, packages.getIntExtra("group", -1));
    }

    /** The mail the app handed to the chooser: to the support address, with the support subject. */
    protected Intent supportMail() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
        assertEquals("2Call Support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        return mail;
    }

    /** The file the backend's file store keeps for a URL it gave out ("localhost:port/path", with or without https://). */
    protected File storedFile(String url) {
        String address = url.replaceFirst("^https://", "");
        return new File(new File(app.getFilesDir(), "dalvomex-files"), address.substring(address.indexOf('/') + 1));
    }

    /** The resource the drawable of an ImageView in the row was made from. */
    protected static int image(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The value of an object's private field. */
    protected static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The first view of the type under the view (the view itself included), or null. */
    protected static <T extends View> T find(View view, Class<T> type) {
        return type.cast(first(view, type, null));
    }

    /** The first shown TextView under the view whose text, or its first line, is the text; or null. */
    protected static View withText(View view, String text) {
        return first(view, TextView.class, text);
    }

    private static View first(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null
                || view.isShown() && (((TextView) view).getText() + "\n").startsWith(text + "\n"))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    protected static void saveScreen(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The phone's contacts provider, as far as the app uses it (a test registers it with
     * Robolectric.setupContentProvider): raw contacts with their data rows (a name, phone numbers); the
     * app's one query, on the phone numbers, gives one row per number with its contact's display name.
     */
    public static class PhoneBook extends ContentProvider {
        private final List<ContentValues> data = new ArrayList<>();
        private long rawContacts;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (uri.equals(RawContacts.CONTENT_URI)) {
                return ContentUris.withAppendedId(uri, ++rawContacts);
            }
            data.add(new ContentValues(values));
            return ContentUris.withAppendedId(Data.CONTENT_URI, data.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : data) {
                if (Phone.CONTENT_ITEM_TYPE.equals(row.getAsString(Data.MIMETYPE))) {
                    List<Object> values = new ArrayList<>();
                    for (String column : projection) {
                        values.add(column.equals(Phone.DISPLAY_NAME) ? name(row.getAsLong(Data.RAW_CONTACT_ID)) : row.get(column));
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        private String name(long rawContactId) {
            for (ContentValues row : data) {
                if (StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString(Data.MIMETYPE)) && row.getAsLong(Data.RAW_CONTACT_ID) == rawContactId) {
                    return row.getAsString(StructuredName.DISPLAY_NAME);
                }
            }
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
