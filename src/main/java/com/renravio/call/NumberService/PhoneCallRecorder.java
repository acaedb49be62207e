/*
 * Downloads the call recordings that the cloud service lists and turns the voicemails among them
 * into local messages. fetchRecordedFile2Download asks CloudNumberService for the list.
 * startDownloadRecordFiles then starts one asynchronous HTTP download per entry into
 * Constant.ROOT_DIR. When a voicemail download finishes, its duration is read from the file with
 * MediaPlayer and the message is saved through AppDatabase. Only after a successful save is a
 * reload notification posted and the download reported to the server. Recordings that are not
 * voicemails are only written to disk.
 */
package com.renravio.call.NumberService;

import android.media.MediaPlayer;
import android.util.Log;

import com.renravio.call.Models.MessagingInfo;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.Tools.NotificationCenter;
import com.renravio.call.Tools.NotificationType;
import com.dalvomex.DalvoMex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PhoneCallRecorder {

    /**
     * Single shared instance, created eagerly; the constructor is private, so sharedRecorder is
     * the only way to reach it.
     */
    private static PhoneCallRecorder INSTANCE = new PhoneCallRecorder();
    /**
     * Stops a second list request while one is pending. It is cleared as soon as the list arrives,
     * before any download finishes, so a new fetch can start while downloads are still running.
     */
    private static boolean isFetchingRecord = false;

    private PhoneCallRecorder() {
    }

    public static PhoneCallRecorder sharedRecorder() {
        return INSTANCE;
    }

    /**
     * 获取录音文件
     */
    public void fetchRecordedFile2Download() {
        if (isFetchingRecord) {
            return;
        }
        isFetchingRecord = true;

        CloudNumberService.fetchRecordingFiles(new CloudNumberService.APICallbackList() {
            @Override
            public void onResponse(List finishList) {
                isFetchingRecord = false;
                // A null list leaves nothing to download; the flag has already been cleared.
                if (finishList != null) {
                    startDownloadRecordFiles(finishList);
                }
            }
        });
    }

    /**
     * 下载录音文件
     *
     * @param files 录音文件对象
     */
    private void startDownloadRecordFiles(List files) {
        if (files.size() <= 0) {
            return;
        }
        for (Object obj : files) {
            HashMap item = (HashMap) obj;

            String urlString = item.get("url").toString();
            boolean voiceMail = (boolean) item.get("voiceMail");
            String number = (String) item.get("number");
            String formatNum = (String) item.get("from");
            String to = (String) item.get("to");
            // The entry's own number may be on either side of the call, and whichever of from and
            // to differs from it is taken as the other party, used as the callee and in the file
            // name. Example: number A with from A and to B gives B; with from B and to A it keeps
            // B.
            if (number.equals(formatNum)) {
                formatNum = to;
            }
            String maskNumber = number;
            String calleeNumber = formatNum;
            String objectId = item.get("objectId").toString();
            String createdAt = (String) item.get("createdAt");
            // createdAt is expected with milliseconds and a numeric zone such as +0000. If parsing
            // fails, the current time is used, but only for the file name, since the message time
            // is parsed again with dateWithString.
            SimpleDateFormat deFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            Date queryTime = new Date();
            try {
                queryTime = deFormat.parse(createdAt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The file name is a 14-digit local timestamp (year down to second), then the other
            // party's number, then .mp3.
            String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(queryTime) + formatNum + ".mp3";
            final String currentFilePath = Constant.ROOT_DIR + "/" + fileName;
            File currentFile = new File(currentFilePath);
            // A file left from an earlier attempt is removed before the new download is queued.
            if (currentFile.exists()) {
                currentFile.delete();
            }

            // Each entry gets its own client and an enqueued call, so downloads run on OkHttp's
            // threads and this loop returns before any of them finishes.
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().get().url(urlString).build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failed request is only logged; nothing is written, saved or reported for
                    // that entry.
                    Log.e("Download voice", "onFailure: ");
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // An error answer (e.g. 404) holds no recording: nothing is written, saved or
                    // reported, so the next fetch offers the recording again.
                    if (!response.isSuccessful()) {
                        response.close();
                        return;
                    }
                    InputStream is = response.body().byteStream();
                    File file = new File(currentFilePath);
                    int x = 0;
                    byte[] b = new byte[128];
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(file);
                        // Copied in 128-byte chunks. After an IO error (e.g. the connection drops)
                        // the voicemail is neither saved nor reported, so the next fetch offers the
                        // recording again and writes the file anew.
                        while ((x = is.read(b)) != -1) {
                            fos.write(b, 0, x);
                        }
                        fos.flush();
                        fos.close();
                        is.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    } finally {
                        // After a successful status the response is closed on every path,
                        // including the early returns from the catch blocks.
                        response.close();
                        try {
                            if (fos != null) fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Only voicemails become messages; other recordings remain files with no
                    // database entry.
                    if (voiceMail) {
                        MessagingInfo message = new MessagingInfo();
                        message.setMessageObjectIdOfServer(objectId);
                        message.setLocalMaskNumber(maskNumber);
                        message.setCalleeNumber(calleeNumber);
                        Date createTime = PhoneNumbersUtil.dateWithString(createdAt);
                        message.setTime(createTime);
                        message.setWasSuccessed(true);
                        message.setBeInComming(true);
                        message.setWasRead(false);
                        message.setMessageType(MessagingInfo.MessageTypeVoiceMail);
                        message.setFileLocalPath(currentFilePath);
                        message.setFileRemotePath(urlString);
                        //获取录音文件的时间
                        MediaPlayer player = new MediaPlayer();
                        try {
                            player.setDataSource(currentFilePath);
                            player.prepare();
                            // getDuration gives milliseconds. If the file cannot be opened or
                            // prepared, the duration stays unset and the message is still saved.
                            int duration = player.getDuration();
                            message.setVideoDuration(duration);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Released on both paths, so the player's native resources are freed
                        // before the save starts.
                        player.release();
                        AppDatabase.sharedDatabase().saveMessaging(message, new AppDatabase.DBCallbackMap() {
                            @Override
                            public void onResponse(boolean success, Map mp) {
                                if (success) {
                                    NotificationCenter.postNotification(DalvoMex.getApplicationContext(), NotificationType.kHaveReceivedMessage2ReloadNotification, null);

                                    // The server hears of the download only after the database
                                    // save reports success.
                                    CloudNumberService.reportRecordingDownload(objectId);
                                }
                            }
                        });

                    }
                }
            });


        }

    }

}
