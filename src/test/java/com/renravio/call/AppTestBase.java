package com.renravio.call;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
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
