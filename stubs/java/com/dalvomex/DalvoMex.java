package com.dalvomex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalvomex.utils.FileHandles;

import java.io.File;

/**
 * Stands in for the backend SDK's entry point. initialize(Context) keeps the application context,
 * installs the crash reporter (which sends the crashes recorded in earlier runs) and creates the
 * SDK's disk cache (the last answer of each cloud function).
 */
public class DalvoMex {

    private static Context applicationContext;
    private static IMLCache cache;

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
        CrashReporter.installHandler(applicationContext);
        cache = new FileCache(FileHandles.absolute(new File(applicationContext.getCacheDir(), "dalvomex")),
                1024 * 1024, 200);
        FileStore.serveFrom(applicationContext);
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    static IMLCache cache() {
        return cache;
    }

    /**
     * Runs the callback later on the main thread, never inline.
     */
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
