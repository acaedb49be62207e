/*
 * Fetches the video of one message to a local mp4 named after the message's server object id in
 * the app's root directory, telling a listener about progress and the final outcome.
 * downloadVideoMessage either finishes at once or registers with Aria and starts the download.
 * Aria then calls the annotated methods below, which report through the same listener and
 * unregister once the download ends.
 */
package com.renravio.call.Tools;

import android.util.Log;

import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.task.DownloadTask;
import com.renravio.call.Models.MessagingInfo;
import com.renravio.call.NumberService.Constant;

import java.io.File;

public class VideoMessenger {
    public interface VideoMessengerListener {
        void downloadComplete(boolean success, MessagingInfo message);
        void downloadProgress(int progress, MessagingInfo message);

    }

    private VideoMessengerListener videoMessengerListener;
    private MessagingInfo messagingInfo;

    public VideoMessenger(MessagingInfo info) {
        messagingInfo = info;
    }

    public VideoMessenger() {
    }

    /**
     * Replaces the message and listener held by this instance, so one instance follows one
     * download at a time.
     */
    public void downloadVideoMessage(MessagingInfo info, VideoMessengerListener listener) {
        messagingInfo = info;
        videoMessengerListener = listener;
        if ((info.getVideoURL() != null) && (info.getVideoURL().length() > 0)) {
            String filePath = Constant.ROOT_DIR + "/" + info.getMessageObjectIdOfServer() + ".mp4";
            File localFile = new File(filePath);
            // An earlier download of the same message is reused: the path is set and success is
            // reported without involving Aria.
            if (localFile.exists()) {
                info.setVidLocalPath(filePath);
                videoMessengerListener.downloadComplete(true, info);
                return;
            }
            listener.downloadProgress(0, messagingInfo);
            // Registering comes before create so that events from the new task reach this
            // instance. A missing or empty url falls through to the failed completion below.
            Aria.download(this).register();
            Aria.download(this).load(info.getVideoURL()).setFilePath(filePath).create();
            return;
        }
        listener.downloadComplete(false, info);
    }



    // Aria hands every registered messenger the events of every download, so each one takes only
    // those of its own message's video (the task's key is the url it was loaded from), and leaves
    // Aria once its download has ended.
    @Download.onTaskRunning
    void taskRunning(DownloadTask task) {
        if (!task.getKey().equals(messagingInfo.getVideoURL())) return;
        Log.d("Download", "***********" + task.getPercent());
        videoMessengerListener.downloadProgress(task.getPercent(), messagingInfo);
    }

    @Download.onTaskComplete
    void taskComplete(DownloadTask task) {
        if (!task.getKey().equals(messagingInfo.getVideoURL())) return;
        Aria.download(this).unRegister();
        Log.d("Download", "下载完成");
        // Builds the same path the download was written to.
        messagingInfo.setVidLocalPath(Constant.ROOT_DIR + "/" + messagingInfo.getMessageObjectIdOfServer() + ".mp4");
        videoMessengerListener.downloadComplete(true, messagingInfo);
    }

    @Download.onTaskFail
    void taskFailed(DownloadTask task) {
        if (!task.getKey().equals(messagingInfo.getVideoURL())) return;
        Aria.download(this).unRegister();
        Log.d("Download", task.getKey());
        videoMessengerListener.downloadComplete(false, messagingInfo);
    }


}
