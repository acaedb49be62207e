package com.renravio.call.Tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * Details put into support mails.
 */
public class SystemUtil {
    // Placeholder address: the real support address is not in the code and has to be filled in.
    private static final String SUPPORT_EMAIL = "support@example.com";

    public static String getSupportEmail() {
        return SUPPORT_EMAIL;
    }

    /**
     * The versionName of the manifest, or "" when the package info can't be read.
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * The versionCode of the manifest, or 0 when the package info can't be read.
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception exp) {
            return null;
        }
    }
}
