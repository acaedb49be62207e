package com.renravio.call;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvomex.Backend;
import com.dalvomex.LogInCallback;
import com.dalvomex.MLUser;
import com.dalvomex.MLUserManager;
import com.dalvomex.SignUpCallback;
import com.dalvomex.exception.MLException;
import com.renravio.call.NumberService.Constant;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.NumberService.UpdateAccountingHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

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
        // the app's folder on external storage (Constant.ROOT_DIR is fixed by the first test): emptied, as a new
        // install finds it (the saved session token, recordings, greetings)
        for (File file : new File(com.renravio.call.NumberService.Constant.ROOT_DIR).listFiles()) {
            file.delete();
        }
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

    /** The backend stand-in's state (test data): read, changed by the edit, and written back. */
    protected JSONObject editBackend(BackendEdit edit) throws Exception {
        File file = new File(app.getFilesDir(), Backend.STATE_FILE);
        JSONObject state = file.exists()
                ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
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
}
