/*
 * Records uncaught exceptions as JSON strings in a private SharedPreferences file, then sends the
 * stored strings to the backend the next time installHandler runs. installHandler installs the
 * crash handler and posts any records already cached. On a crash, handleUncaughtException logs
 * thread and process details, builds a CrashRecord with app, device and stack data, and saves it.
 * A crash whose exception text and app version match an existing record only raises that record's
 * crashCount and latest time. The shared lock keeps a crash write, the startup read and the
 * post-send removal from overlapping.
 */
package com.dalvomex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 崩溃日志采集
 */
class CrashReporter {
    /**
     * Guards every access to the crash preferences: the write in handleUncaughtException, the read
     * in getCachedReports and the removal in sendCachedReports.
     */
    private static final Object lock = new Object();

    /**
     * 初始化
     * 捕获未处理异常
     */
    static void installHandler(final Context context) {
        // Replaces whatever default handler was set before; the earlier handler is neither kept
        // nor called.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handleUncaughtException(context, t, e);
            }
        });
        /**
         * 上报缓存的崩溃日志
         */
        List<String> reportCaches = getCachedReports(context);
        // getCachedReports returns null, not an empty list, when nothing is stored, so both checks
        // are needed.
        if (reportCaches != null && reportCaches.size() > 0) {
            sendCachedReports(reportCaches);
        }
    }

    /**
     * Sent after the start, as over the network. The records are removed from the cache only once
     * the backend has taken them; a failed send keeps them for the next start.
     */
    private static void sendCachedReports(final List<String> reportCaches) {
        DalvoMex.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only Backend.Unavailable is caught; returning here skips the removal so
                    // every record stays stored.
                    Backend.saveCrashReports(reportCaches);
                } catch (Backend.Unavailable e) {
                    Log.e("MLAppExceptionHandler", "crash reports not sent", e);
                    return;
                }
                synchronized (lock) {
                    SharedPreferences sharedPreferences = getCrashPrefs(DalvoMex.getApplicationContext());
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    // Entries are matched by their JSON string, not by key. If a crash raised a
                    // record's count after getCachedReports read it, the stored string differs, so
                    // that record stays and is sent again on a later start.
                    for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
                        if (reportCaches.contains(entry.getValue())) {
                            edit.remove(entry.getKey());
                        }
                    }
                    // commit writes to disk synchronously while the lock is still held.
                    edit.commit();
                }
            }
        });
    }

    /**
     * 捕获到未处理异常
     */
    private static void handleUncaughtException(Context context, Thread t, Throwable e) {
        synchronized (lock) {
            // This text is only logged; the stored record is built separately below.
            StringBuffer buffer = new StringBuffer();
            /** 线程id */
            long threadId = t.getId();
            String threadName = t.getName();
            int pid = android.os.Process.myPid();
            // May be null if /proc cannot be read, and then "null" is appended to the log text.
            String processName = readProcessName(pid);
            String crashDetail = stackTraceToString(e);
            buffer.append(String.valueOf(threadId) + "\n");
            buffer.append(threadName + "\n");
            buffer.append(processName + "\n");
            buffer.append(crashDetail);
            Log.e("MLAppExceptionHandler", buffer.toString());
            CrashRecord crashRecord = new CrashRecord();
            crashRecord.appName = context.getApplicationInfo().name;
            try {
                // If the lookup fails, appVersion stays null and the record key ends in "null".
                crashRecord.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            }
            crashRecord.crashDetailInfo = crashDetail;
            // Throwable.toString gives the class name plus message, so it is part of the key: the
            // same type and message on the same version merge into one record.
            crashRecord.crashInfo = e.toString();
            crashRecord.devicesInfo = buildDeviceInfo();
            crashRecord.packageName = context.getPackageName();
            crashRecord.crashLatestTime = System.currentTimeMillis();
            // Used only for a new key; for an existing key saveCrashRecord increments the stored
            // count instead.
            crashRecord.crashCount = 1;

            saveCrashRecord(context, crashRecord);
            // Only a crash on the thread named "main" ends the process here; on any other thread
            // the record is saved and the handler simply returns.
            if ("main".equals(threadName)) {
                // killProcess is called first, and System.exit(1) follows in case the process is
                // still running.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        }
    }

    /**
     * 将异常信息转为字符串
     */
    private static String stackTraceToString(Throwable throwable) {
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * 获取设备信息
     */
    private static String buildDeviceInfo() {
        StringBuffer sb = new StringBuffer();
        /**
         * 反射机制
         */
        Field[] fields = Build.class.getFields();
        /**
         * 迭代Build的字段key-value
         **/
        try {
            // Reads every public field of Build, static ones via get(null), giving lines such as
            // "MODEL:<value>".
            for (Field field : fields) {
                String name = field.getName();
                // A Build field that can't be read, or whose value is null, ends the list here
                // (caught below), so the crash is still recorded.
                String value = field.get(null).toString();
                sb.append(name + ":" + value + "\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * 获取当前运行的进程名
     */
    private static String readProcessName(int pid) {
        BufferedReader bufferedReader = null;
        try {
            // /proc/<pid>/cmdline holds the arguments separated by NUL bytes, and readLine keeps
            // them because there is no newline.
            bufferedReader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String line = bufferedReader.readLine();
            if (!TextUtils.isEmpty(line)) {
                // trim also drops trailing NUL padding, since '\0' is below the space character.
                line = line.trim();
            }
            return line;
        } catch (Throwable ignored) {
            ignored.printStackTrace();
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
        }
    }

    private static SharedPreferences getCrashPrefs(Context context) {
        // The stored records live under this exact file name; changing it leaves older records
        // unread.
        return context.getSharedPreferences("uncathException", Context.MODE_PRIVATE);
    }

    /**
     * 保存一份崩溃日志
     */
    private static void saveCrashRecord(Context context, CrashRecord crashRecord) {
        SharedPreferences sharedPreferences = getCrashPrefs(context);
        // Same crash text and version give the same key, e.g. "java.lang.IllegalStateException" +
        // "1.0".
        String key = buildRecordKey(crashRecord);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        /**
         * 有缓存
         */
        if (sharedPreferences.contains(key)) {
            String crashRecordJsonStr = sharedPreferences.getString(key, null);
            if (crashRecordJsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(crashRecordJsonStr);
                    // Example: a stored count of 2 becomes 3 and crashLatestTime is replaced;
                    // detail, device info and the other fields keep the first crash's values.
                    int crashCount = jsonObject.optInt("crashCount", 0);
                    jsonObject.putOpt("crashCount", ++crashCount);
                    jsonObject.putOpt("crashLatestTime", crashRecord.crashLatestTime);
                    // If the stored string does not parse, the catch below leaves that entry
                    // unchanged.
                    edit.putString(key, jsonObject.toString()).commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            /**
             * 无缓存
             */
            JSONObject jsonObject = new JSONObject();
            try {
                // org.json's put with a null value removes the name, so a null appVersion or
                // appName is left out of the JSON.
                jsonObject.put("appName", crashRecord.appName);
                jsonObject.put("appVersion", crashRecord.appVersion);
                jsonObject.put("crashCount", crashRecord.crashCount);
                jsonObject.put("crashDetailInfo", crashRecord.crashDetailInfo);
                jsonObject.put("crashInfo", crashRecord.crashInfo);
                jsonObject.put("crashLatestTime", crashRecord.crashLatestTime);
                jsonObject.put("devicesInfo", crashRecord.devicesInfo);
                jsonObject.put("packageName", crashRecord.packageName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Saved even if a put failed, possibly with fewer fields.
            edit.putString(key, jsonObject.toString()).commit();
        }
    }

    private static List<String> getCachedReports(Context context) {
        synchronized (lock) {
            Map<String, ?> stringMap = getCrashPrefs(context).getAll();
            if (!stringMap.isEmpty()) {
                List<String> reports = new ArrayList<String>();
                for (Map.Entry<String, ?> entry : stringMap.entrySet()) {
                    // The cast relies on saveCrashRecord being the only writer, and it stores
                    // Strings only.
                    reports.add((String) entry.getValue());
                }
                return reports;
            }
        }
        return null;
    }

    private static String buildRecordKey(CrashRecord crashRecord) {
        return crashRecord.crashInfo + crashRecord.appVersion;
    }

    /**
     * Holder for one crash; its field names match the JSON keys that saveCrashRecord writes.
     */
    static class CrashRecord {
        public String appName;
        public String appVersion;
        public String packageName;

        public int crashCount;
        public long crashLatestTime;

        public String devicesInfo;
        public String crashInfo;
        public String crashDetailInfo;
    }
}
