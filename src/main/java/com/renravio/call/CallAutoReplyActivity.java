/*
 * Shows the greeting choices for the phone number passed in the intent and lets the user pick,
 * play, record, delete and apply one. The list always starts with an "official" row, followed by
 * the mp3 recordings found in a local directory, oldest first. preloadGreetingFiles rebuilds that
 * list from disk on every change, using playingFilePath and lastGreetFilePath to mark which row is
 * playing and which is selected. Playback goes through one MediaPlayer held in a field, and
 * recording goes through GreetingTouchView. The done menu item either uploads the selected file
 * and then saves its URL through AirplaneHelper, or applies the official reply directly.
 */
package com.renravio.call;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.renravio.call.Adapter.CallAutoReplyAdapter;
import com.renravio.call.NumberService.AirplaneHelper;
import com.renravio.call.NumberService.CloudNumberService;
import com.renravio.call.NumberService.Constant;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.Views.GreetingTouchView;
import com.dalvomex.MLFile;
import com.dalvomex.MLFileManager;
import com.dalvomex.ProgressCallback;
import com.dalvomex.SaveCallback;
import com.dalvomex.exception.MLException;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Row 0 of list is always the official entry and file rows follow it, so adapter positions and
 * list indices match one to one; every handler below relies on that.
 */
public class CallAutoReplyActivity extends BaseBackActivity {
    private SwipeMenuRecyclerView recyclerView;
    private CallAutoReplyAdapter adapter;
    private GreetingTouchView touchView;
    /**
     * Path of the file now playing, or null when nothing plays; preloadGreetingFiles copies it
     * into the matching row as "playing".
     */
    private String playingFilePath;
    private MediaPlayer mPlayer;
    /**
     * Path of the chosen recording; null means the official row is chosen. It starts from the
     * value saved for this number and changes on every selection or delete.
     */
    private String lastGreetFilePath;
    /**
     * Taken from the "number" extra; when it is null the list stays empty and has no official row.
     */
    private String localNumber;

    /**
     * Rows handed to the adapter. File rows carry "filePath", "duration" (ms) and "time", plus
     * "selected"/"playing" when true; the official row carries "title", "subTitle" and "type" but
     * no "filePath".
     */
    private List<Map> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_autoreply);
        setTitle(R.string.auto_reply_to_call);

        Intent intent = getIntent();
        this.localNumber = intent.getStringExtra("number");
        // Reads back the path stored after the last successful save for this number, so that file
        // is marked selected on the first load.
        this.lastGreetFilePath = PhoneNumbersUtil
                .sharedPreferences().getString(this.greetingFilePathKey(), null);

        this.initView();
        // Runtime permission prompts exist only from API 23, so older devices skip the check.
        if (Build.VERSION.SDK_INT >= 23) this.checkPermissions();
    }

    protected void onResume() {
        super.onResume();
        Log.v("_CallAutoReply_", "start onResume~~~");
        // Rebuilding here picks up recordings made since the last visit and anything changed while
        // ComposeAutoReplyActivity was on top.
        this.preloadGreetingFiles();
    }

    protected void onStop() {
        super.onStop();
        Log.v("_CallAutoReply_", "start onStop~~~");
        // The player is stopped and released only while it plays; a player that already finished
        // has released itself and set mPlayer to null in its completion listener. No row plays
        // when the screen comes back.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            playingFilePath = null;
        }
        touchView.stopRecording();
    }

    protected void onDestroy() {
        super.onDestroy();
        Log.v("_CallAutoReply_", "start onDestroy~~~");
    }

    /**
     * Asks for one permission at a time: storage first with request code 1, and audio with code 2
     * only when storage is already granted.
     */
    private void checkPermissions() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        } else if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // After the storage prompt (code 1) answers, the audio prompt follows whatever the grant
        // result was; answers to code 2 are not acted on.
        if (requestCode == 1) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    2);
        }
    }

    private String greetingFilePathKey() {
        // Per-number preference key; for the number "123" it is "AutoReplyCall_filePath_123".
        return "AutoReplyCall_filePath_" + localNumber;
    }

    /**
     * Makes sure the recordings directory exists. A plain file sitting at that path is deleted and
     * replaced by a directory, and the path is returned whether or not mkdirs succeeded.
     */
    private String greetingFilePath() {
        String autoReplyGreetFilePath = Constant.ROOT_DIR
                + File.separator + "AutoReplyCallFile";
        File directory = new File(autoReplyGreetFilePath);
        if (!directory.exists()) {
            directory.mkdirs();
        } else if (!directory.isDirectory()) {
            directory.delete();
            directory.mkdirs();
        }
        return autoReplyGreetFilePath;
    }

    private void initView() {
        touchView = (GreetingTouchView)this.findViewById(R.id.greeting_touchview);
        // Recordings are written into the same directory that preloadGreetingFiles scans. The
        // finish callback rebuilds the list on the UI thread because the adapter must be updated
        // there.
        touchView.configListenerAndGreetingFilePath(greetingFilePath(), false, new GreetingTouchView.RecorderListener() {
            public void didFinishRecording(String path) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        preloadGreetingFiles();
                    }
                });
            }
        });

        recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.autoreply_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable mDivider = ContextCompat.getDrawable(this, R.drawable.divider_narrow);
        itemDecoration.setDrawable(mDivider);
        recyclerView.addItemDecoration(itemDecoration);
        // Both listener fields are declared lower in the class, but field initializers run when
        // the object is built, so they are already set when onCreate calls this.
        recyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        recyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);
        // The adapter starts empty; onResume fills it through preloadGreetingFiles.
        adapter = new CallAutoReplyAdapter(
                new ArrayList(),
                new CallAutoReplyAdapter.CallAutoReplyItemClickListener() {
                    @Override
                    public void playButtonClickAction(final int position) {
                        Log.v("_CallAutoReply_", "PLAY button click at " + position);

                        // The official row has no file to play, so its play button opens
                        // ComposeAutoReplyActivity with replyType 0 instead.
                        if (position == 0) {
                            Intent intent = new Intent();
                            intent.setClass(CallAutoReplyActivity.this, ComposeAutoReplyActivity.class);
                            intent.putExtra("number", localNumber);
                            intent.putExtra("replyType", 0);
                            startActivity(intent);
                            return;
                        }

                        Map map = list.get(position);
                        final String filePath = (String) map.get("filePath");
                        // The current path is kept before playback stops, so a second tap on the
                        // playing row acts as a stop toggle: with A playing, tapping A only stops
                        // it, while tapping B stops A and starts B.
                        String stopFilePath = playingFilePath;
                        if (mPlayer != null && mPlayer.isPlaying()) {
                            Log.v("_CallAutoReply_", "player stop position=" + position);
                            mPlayer.stop();
                            mPlayer.release();
                            mPlayer = null;
                            playingFilePath = null;
                        }

                        // This branch only clears the flag on the existing map and redraws that
                        // one row, without starting a new player.
                        if (stopFilePath != null && filePath.equals(stopFilePath)) {
                            map.put("playing", false);
                            adapter.notifyItemChanged(position);
                        } else {
                            try {
                                // prepare() is synchronous; if setting the source, preparing or
                                // starting throws, the catch releases the player, resets both
                                // fields and rebuilds the list so no row is shown as playing.
                                mPlayer = new MediaPlayer();
                                mPlayer.setDataSource(filePath);
                                mPlayer.prepare();
                                mPlayer.start();
                                playingFilePath = filePath;
                                // Rebuilding marks the new row as playing and removes the mark
                                // from the row that was playing before.
                                preloadGreetingFiles();
                                Log.v("_CallAutoReply_", "player start position=" + position);

                                // On completion the playing state is cleared only if
                                // playingFilePath still names this player's file, and only then is
                                // the list rebuilt; isUiThread is only logged.
                                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        boolean isUiThread;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            isUiThread = Looper.getMainLooper().isCurrentThread();
                                        } else {
                                            isUiThread = Thread.currentThread() == Looper.getMainLooper().getThread();
                                        }
                                        Log.v("_CallAutoReply_", "player onCompletion position=" + position + " playingFilePath=" + playingFilePath + " isUiThread=" + isUiThread);
                                        if (playingFilePath != null && playingFilePath.equals(filePath)) {
                                            playingFilePath = null;
                                            preloadGreetingFiles();
                                        }
                                        mediaPlayer.release();
                                        mPlayer = null;
                                    }
                                });
                            } catch (Exception e) {
                                if (mPlayer != null) {
                                    mPlayer.release();
                                }
                                mPlayer = null;
                                playingFilePath = null;
                                preloadGreetingFiles();
                            }
                        }
                    }

                    @Override
                    public void selectionChangedAction(final int position) {
                        Log.v("_CallAutoReply_", "SELECTION changed to " + position);
                        // Choosing row 0 is stored as a null path, which preloadGreetingFiles
                        // turns back into the official row being selected.
                        if (position == 0) {
                            lastGreetFilePath = null;
                        } else {
                            Map map = list.get(position);
                            lastGreetFilePath = (String) map.get("filePath");
                        }
                        preloadGreetingFiles();
                    }
                }
        );

        recyclerView.setAdapter(adapter);
    }

    /**
     * Reads the duration metadata, which is a string of milliseconds, and parses it as a long; a
     * file without it, such as a cut-off recording, gives 0.
     */
    private long getAudioDurationMs(String filePah) {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(filePah);
        String time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retr.release();
        } catch (Exception e) {
            // The duration is already read; a failed release changes nothing here.
        }
        return time != null ? Long.parseLong(time) : 0;
    }

    private void preloadGreetingFiles() {
        // Without a number no rows are built, not even the official one, so the done action always
        // finds nothing selected.
        if (localNumber == null) {
            list = new ArrayList<Map>();
            adapter.updateData(list);
            return;
        }

        String dirPath = greetingFilePath();
        // Empty files are deleted from disk and left out. For each remaining file, the file name
        // before the first dot is parsed as a number, so "1700.mp3" gets time 1700, while a name
        // that is not a whole number makes Long.parseLong throw.
        List<File> files = this.getListFiles(new File(dirPath), "mp3");
        List<Map> fileList = new ArrayList<Map>();
        for (File file: PhoneNumbersUtil.nullToEmpty(files)) {
            if (file.length() > 0) {
                long duration = getAudioDurationMs(file.getPath());
                Map map = new HashMap();
                map.put("filePath", file.getPath());
                map.put("duration", duration);
                long time = Long.parseLong(file.getName().split("\\.")[0]);
                map.put("time", time);
                if (file.getPath().equals(this.lastGreetFilePath)) {
                    map.put("selected", true);
                }
                if (file.getPath().equals(this.playingFilePath)) {
                    map.put("playing", true);
                }
                fileList.add(map);
            } else {
                file.delete();
            }
        }
        // Sorted by time in ascending order, so the oldest recording comes right after the
        // official row; Collections.sort is stable, so equal times keep their scan order.
        Collections.sort(fileList, new Comparator<Map>() {
            @Override
            public int compare(Map lhs, Map rhs) {
                Long aLong = (Long) lhs.get("time");
                Long bLong = (Long) rhs.get("time");
                return (aLong.compareTo(bLong));
            }
        });

        // The official row has no "filePath", and onOptionsItemSelected uses that absence to tell
        // it apart from recordings.
        String subTitle = AirplaneHelper.autoReplyToCallForNumber(localNumber);
        Map map = new HashMap();
        map.put("title", getString(R.string.official));
        map.put("subTitle", subTitle);
        map.put("type", 1);
        // When the remembered path names a file that is no longer on disk, no row at all is marked
        // selected, and the done action then shows the error dialog.
        if (this.lastGreetFilePath == null) {
            map.put("selected", true);
        }

        // A new list replaces the field, so the adapter and the click handlers always index the
        // latest rows.
        list = new ArrayList<Map>();
        list.add(map);
        list.addAll(fileList);

        adapter.updateData(list);
    }

    /**
     * Only entries directly in parentDir are collected; directories taken from the queue are
     * neither kept nor expanded. The match is a plain suffix check, so "xmp3" passes as well as
     * "x.mp3". When listFiles returns null, an empty list comes back.
     */
    private List<File> getListFiles(File parentDir, String extension) {
        List<File> inFiles = new ArrayList<>();
        Queue<File> files = new LinkedList<>();
        File[] fList = parentDir.listFiles();
        if (fList == null) {
            return inFiles;
        }

        files.addAll(Arrays.asList(fList));
        while (!files.isEmpty()) {
            File file = files.remove();
            if (!file.isDirectory() && file.getName().endsWith(extension)) {
                inFiles.add(file);
            }
        }

        return inFiles;
    }

    /**
     * Inflates the menu that provides the contact_done item handled below.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.contact_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        // Any item other than contact_done is passed on to the base class.
        if (itemID != R.id.contact_done) {
            return super.onOptionsItemSelected(item);
        }

        Map map = null;
        // Picks the first row flagged selected; nullToEmpty covers the case where list has not
        // been built yet.
        for (Map item_: PhoneNumbersUtil.nullToEmpty(list)) {
            if (item_.containsKey("selected") && (Boolean)item_.get("selected")) {
                map = item_;
                break;
            }
        }

        // Nothing selected: an error dialog is shown and the screen stays open.
        if (map == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.error);
            builder.setMessage(R.string.you_should_selec_an_auto);
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        } else if (map.containsKey("filePath")) {
            final String filePath = (String) map.get("filePath");
            this.uploadAutoReplyFileAtPath(filePath);
        } else {
            // The official reply is applied with an empty URL and the official subtitle; on
            // success the screen closes, and on failure a toast is shown and the screen stays.
            String subTitle = AirplaneHelper.autoReplyToCallForNumber(localNumber);
            CloudNumberService.APICallbackMap callback = new CloudNumberService.APICallbackMap() {
                @Override
                public void onResponse(boolean successful, Map response, MLException e) {
                    if (!successful)
                        Toast.makeText(CallAutoReplyActivity.this, R.string.failed, Toast.LENGTH_SHORT).show();
                    else finish();
                }
            };
            AirplaneHelper.changeAirplaneMode(true, "", subTitle, null, localNumber, callback);
        }

        return true;
    }

    /**
     * The upload is always sent under the name "file.mp3". The HUD bar is reset to 0 and then
     * follows the percentage callbacks. On success the stored URL goes to
     * saveGreetingFileURLToServer; on failure the HUD shows an error and nothing is saved.
     */
    private void uploadAutoReplyFileAtPath(final String filePath) {
        File file = new File(filePath);
        final MLFile mlFile = new MLFile("file.mp3", file);

        SVProgressHUD.sharedView(this).getProgressBar().setProgress(0);
        SVProgressHUD.sharedView(this).showWithProgress(getString(R.string.uploading_audio_file), SVProgressHUD.SVProgressHUDMaskType.Black);
        MLFileManager.saveInBackground(mlFile, new SaveCallback() {

            @Override
            public void done(MLException e) {
                if (e == null) {
                    saveGreetingFileURLToServer(mlFile.getUrl(), filePath);
                } else {
                    SVProgressHUD.sharedView(CallAutoReplyActivity.this).showErrorWithStatus(getString(R.string.upload_failed));
                }
            }
        }, new ProgressCallback() {
            @Override
            public void done(int percentage) {
                SVProgressHUD.sharedView(CallAutoReplyActivity.this).getProgressBar().setProgress(percentage);
            }
        });
    }

    /**
     * The local path is written to preferences only after the server accepts the URL, so the saved
     * selection only changes after a save that succeeded; the activity then closes.
     */
    private void saveGreetingFileURLToServer(String url, final String filePath) {
        SVProgressHUD.sharedView(CallAutoReplyActivity.this).showWithStatus(getString(R.string.save));
        AirplaneHelper.changeAirplaneMode(true, url, null, null, localNumber, new CloudNumberService.APICallbackMap() {
            @Override
            public void onResponse(boolean success, Map body, MLException e) {
                if (success) {
                    SVProgressHUD.sharedView(CallAutoReplyActivity.this).showWithStatus(getString(R.string.success));
                    PhoneNumbersUtil.sharedPreferences().edit().putString(greetingFilePathKey(), filePath).commit();
                    finish();
                } else {
                    SVProgressHUD.sharedView(CallAutoReplyActivity.this).showErrorWithStatus(getString(R.string.save_failed));
                }
            }
        });
    }

    /**
     * This listener only logs, and initView never registers it with the recycler view.
     */
    private SwipeItemClickListener mItemClickListener = new SwipeItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            Log.v("_CallAutoReply_", "mItemClickListener -> " + position);
        }
    };


    private SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            // The menu is closed first, so it does not stay open over a row that is about to be
            // removed.
            menuBridge.closeMenu();

            int direction = menuBridge.getDirection();
            int adapterPosition = menuBridge.getAdapterPosition();
            int menuPosition = menuBridge.getPosition();
            if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
                Log.v("_CallAutoReply_", "list第" + adapterPosition + "; 右侧菜单第" + menuPosition);
                // Row 0 is the official entry and cannot be deleted; positions outside the list
                // are ignored as well.
                if (adapterPosition <= 0 || adapterPosition >= list.size()) {
                    return;
                }
                Map map = list.get(adapterPosition);
                final String filePath = (String) map.get("filePath");
                // Deleting the file that is playing stops the player first and clears the playing
                // state.
                if (filePath.equals(playingFilePath)) {
                    playingFilePath = null;
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        mPlayer.stop();
                        mPlayer = null;
                    }
                }
                // Deleting the selected file clears the selection; the official row is only marked
                // selected again at the next rebuild.
                if (filePath.equals(lastGreetFilePath)) {
                    lastGreetFilePath = null;
                }
                new File(filePath).delete();
                // The row is removed in place and only that removal is signalled, which keeps list
                // and adapter positions in step without a full rebuild.
                list.remove(adapterPosition);
                adapter.notifyItemRemoved(adapterPosition);
            } else if (direction == SwipeMenuRecyclerView.LEFT_DIRECTION) {
                Log.v("_CallAutoReply_", "list第" + adapterPosition + "; 左侧菜单第" + menuPosition);
            }
        }
    };

    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // Rows with view type 0 get no swipe menu; every other type gets a single red delete
            // button, 200 pixels wide, on the right side.
            if (viewType != 0)
            {
                SwipeMenuItem deleteItem = new SwipeMenuItem(CallAutoReplyActivity.this)
                        .setBackground(R.color.red)
                        .setWidth(200)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setText(R.string.delete)
                        .setTextSize(16)
                        .setTextColorResource(R.color.white);
                rightMenu.addMenuItem(deleteItem);
            } else {
                Log.v("_CallAutoReply_", "mSwipeMenuCreator not menu for viewType " + viewType);
            }
        }
    };
}
