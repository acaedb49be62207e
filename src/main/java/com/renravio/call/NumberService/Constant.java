package com.renravio.call.NumberService;

import android.os.Environment;

import java.io.File;

public class Constant {
    /**
     * The app's folder on external storage, so the files in it (recordings, videos, the saved
     * session token, auto-reply greetings) survive a reinstall. Created when the class loads,
     * because some writers put files straight into it.
     */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator + "2Call";

    static {
        new File(ROOT_DIR).mkdirs();
    }
}
