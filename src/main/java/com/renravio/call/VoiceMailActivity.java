/*
 * Voicemail settings of the number passed as "number" (a PhoneNumberInfo). Without "isGreet" it
 * sets how many days the number's voicemails are kept (its voicemailTimeout, "the term voicemails
 * are kept" in PhoneNumberInfo). With "isGreet" true it manages greeting
 * recordings: hold to record, tap to play, select one, long-press to delete; Done uploads the
 * selected recording and makes its URL the number's greeting file on the server and in the local
 * database.
 */
package com.renravio.call;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.renravio.call.Adapter.VoicemailAdapter;
import com.renravio.call.Models.PhoneNumberInfo;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.AirplaneHelper;
import com.renravio.call.NumberService.CloudNumberService;
import com.renravio.call.NumberService.Constant;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.Views.GreetingTouchView;
import com.dalvomex.FunctionCallback;
import com.dalvomex.MLCloudManager;
import com.dalvomex.MLFile;
import com.dalvomex.MLFileManager;
import com.dalvomex.MLInstallation;
import com.dalvomex.ProgressCallback;
import com.dalvomex.SaveCallback;
import com.dalvomex.exception.MLException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only one half of the screen is live, chosen by isGreet: touchView and adapter are set only in
 * greeting mode and timeoutPicker only in timeout mode, so every lifecycle method checks isGreet
 * before touching them.
 */
public class VoiceMailActivity extends BaseBackActivity {

    /**
     * Both modes read from this record: its local mask number keys the preference, the server call
     * and the database update.
     */
    private PhoneNumberInfo numberInfo;
    private boolean isGreet;

    private NumberPicker timeoutPicker;

    private GreetingTouchView touchView;
    private VoicemailAdapter adapter;
    /**
     * Path of the recording marked as selected in the list, or null.
     */
    private String selectedPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_mail);

        // The "number" extra is required; without it the timeout picker or greetingFilePathKey
        // would fail on first use.
        numberInfo = (PhoneNumberInfo) getIntent().getSerializableExtra("number");
        isGreet = getIntent().getBooleanExtra("isGreet", false);

        if (isGreet) {
            setTitle(R.string.greetings);
            findViewById(R.id.voicemail_timeout_container).setVisibility(View.GONE);
            initGreetingViews();
            // Before API 23 these permissions are granted at install, so only newer systems ask at
            // run time.
            if (Build.VERSION.SDK_INT >= 23) checkPermissions();
        } else {
            setTitle(R.string.voiceemail);
            findViewById(R.id.voicemail_greeting_container).setVisibility(View.GONE);
            timeoutPicker = (NumberPicker) findViewById(R.id.voicemail_timeout_picker);
            // The picker allows 1 to 60 days and starts at the number's stored term.
            timeoutPicker.setMinValue(1);
            timeoutPicker.setMaxValue(60);
            timeoutPicker.setValue(numberInfo.getVoicemailTimeout());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isGreet) {
            // onCreate does not fill the list; the first load happens here, and each return to the
            // screen lists the recordings again.
            loadRecordings();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isGreet) {
            // Recording and playback stop while the screen is hidden; the player is only paused
            // here, so it can still be used after the user returns.
            touchView.stopRecording();
            if (adapter.mediaPlayer.isPlaying()) {
                adapter.mediaPlayer.pause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isGreet) {
            // The adapter's player is released only here, after which it cannot be used again.
            adapter.mediaPlayer.release();
        }
    }

    /**
     * Recording needs the microphone, and the recordings live on external storage.
     */
    private void checkPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is not checked in the result handler; both permissions are asked
            // together.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reloads whether or not the permissions were granted; if the folder cannot be read,
        // listFiles returns null and the list ends up empty.
        loadRecordings();
    }

    private String greetingFilePathKey() {
        // One key per number, for example "+15551234567" gives
        // "VoiceMailGreeting_filePath_+15551234567", so each number remembers its own greeting.
        return "VoiceMailGreeting_filePath_" + numberInfo.getLocalMaskNumber();
    }

    private String greetingDirPath() {
        String dirPath = Constant.ROOT_DIR + File.separator + "GreetingFile";
        // mkdirs runs on every call, so the folder exists before the recorder writes into it or
        // loadRecordings lists it; its result is ignored when the folder is already there.
        new File(dirPath).mkdirs();
        return dirPath;
    }

    private void initGreetingViews() {
        touchView = (GreetingTouchView) findViewById(R.id.voicemail_touchview);
        // The recorder writes its files into the greeting folder, and its finish callback is moved
        // to the UI thread because loadRecordings changes the adapter.
        touchView.configListenerAndGreetingFilePath(greetingDirPath(), false, new GreetingTouchView.RecorderListener() {
            public void didFinishRecording(String path) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadRecordings();
                    }
                });
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.voicemail_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new VoicemailAdapter(this);
        // The recording saved last time is marked again when the list is built.
        adapter.lastGreetingFilePath = PhoneNumbersUtil.sharedPreferences().getString(greetingFilePathKey(), null);
        adapter.setVoicemailItemClickListener(new VoicemailAdapter.VoicemailItemClickListener() {
            @Override
            public void voicemailItemClick(VoicemailAdapter.PlayModel item) {
                // A second tap on the selected row unmarks it; a deleted selection comes as null.
                selectedPath = (item != null && item.isSelected()) ? item.getPlayPath() : null;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Lists the non-empty recordings, oldest first; the adapter shows them newest first. The
     * recorder names each file by its start time in milliseconds.
     */
    private void loadRecordings() {
        List<File> files = new ArrayList<>();
        File[] all = new File(greetingDirPath()).listFiles();
        if (all != null) {
            // Arrays.sort on File orders by path name; time-stamp names of equal length sort in
            // time order, for example 1234500.mp3 before 1234600.mp3.
            Arrays.sort(all);
            for (File file : all) {
                // Zero-length files are left out, as are files that do not end in .mp3.
                if (file.getName().endsWith(".mp3") && file.length() > 0) {
                    files.add(file);
                }
            }
        }
        // The rebuilt rows start with no selection, so after each reload Done needs a new tap on a
        // row.
        selectedPath = null;
        adapter.updateData(files);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is shared with the contact screen; only its done item is handled here.
        getMenuInflater().inflate(R.menu.contact_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than done, such as the back arrow, go to the base class.
        if (item.getItemId() != R.id.contact_done) {
            return super.onOptionsItemSelected(item);
        }
        if (isGreet) {
            // Without a selected recording nothing is uploaded and only an error dialog is shown.
            if (selectedPath == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.error);
                builder.setMessage(R.string.select_greeting_first);
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            } else {
                uploadGreetingFileAtPath(selectedPath);
            }
        } else {
            saveVoicemailTimeout(timeoutPicker.getValue());
        }
        // Returning true marks the done item as handled.
        return true;
    }

    /**
     * Like the rename and notes rows, the server update is fire-and-forget and the database write
     * follows at once.
     */
    private void saveVoicemailTimeout(int days) {
        String number = numberInfo.getLocalMaskNumber();
        Map<String, Object> params = new HashMap<>();
        params.put("email", PhoneNumbersUtil.currentEmail());
        params.put("currentInstallationId", MLInstallation.getCurrentInstallation().getInstallationId());
        params.put("number", number);
        params.put("voicemailTimeout", days);
        // The callback ignores the result, so a failed server update is not reported.
        MLCloudManager.callFunctionInBackground("updateNumberInfo", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, MLException e) {
            }
        });
        // The local term changes whatever the server answers, and the screen closes at once.
        AppDatabase.sharedDatabase().updateVoiceMailTime(number, days);
        finish();
    }

    private void uploadGreetingFileAtPath(final String filePath) {
        // Every greeting is uploaded under the same name, "file.mp3"; the URL the server gives it
        // is read from mlFile once the save has finished.
        final MLFile mlFile = new MLFile("file.mp3", new File(filePath));

        // The progress HUD is shared, so its bar is set back to 0 before a new upload; otherwise
        // it would start at the last upload's value.
        SVProgressHUD.sharedView(this).getProgressBar().setProgress(0);
        SVProgressHUD.sharedView(this).showWithProgress(getString(R.string.uploading_audio_file), SVProgressHUD.SVProgressHUDMaskType.Black);
        MLFileManager.saveInBackground(mlFile, new SaveCallback() {
            @Override
            public void done(MLException e) {
                if (e == null) {
                    // Upload and save are chained: only a stored file leads to the settings call,
                    // which changes the same HUD from progress to a saving status.
                    saveGreetingFileURL(mlFile.getUrl(), filePath);
                } else {
                    SVProgressHUD.sharedView(VoiceMailActivity.this).showErrorWithStatus(getString(R.string.upload_failed));
                }
            }
        }, new ProgressCallback() {
            @Override
            public void done(int percentage) {
                // The bar follows the upload percentage reported by the file manager.
                SVProgressHUD.sharedView(VoiceMailActivity.this).getProgressBar().setProgress(percentage);
            }
        });
    }

    /**
     * The server keeps one greeting file per number, set through the airplane-mode settings; the
     * airplane switch is sent as it is, so only the greeting changes. AirplaneHelper also stores
     * the URL in the local database.
     */
    private void saveGreetingFileURL(final String url, final String filePath) {
        final String number = numberInfo.getLocalMaskNumber();
        SVProgressHUD.sharedView(this).showWithStatus(getString(R.string.save));
        // beAirPlanOnForNumber reads the number's current airplane switch, so passing it back
        // leaves that switch as it is.
        AirplaneHelper.changeAirplaneMode(AirplaneHelper.beAirPlanOnForNumber(number), url, null, null, number, new CloudNumberService.APICallbackMap() {
            @Override
            public void onResponse(boolean success, Map info, MLException e) {
                if (success) {
                    SVProgressHUD.sharedView(VoiceMailActivity.this).showSuccessWithStatus(getString(R.string.success));
                    // commit writes the local path, not the URL, and finishes before finish()
                    // runs, so the next opening marks this recording as the last greeting.
                    PhoneNumbersUtil.sharedPreferences().edit().putString(greetingFilePathKey(), filePath).commit();
                    finish();
                } else {
                    // On failure the screen stays open and the preference is unchanged, so the
                    // user can press Done again.
                    SVProgressHUD.sharedView(VoiceMailActivity.this).showErrorWithStatus(getString(R.string.save_failed));
                }
            }
        });
    }
}
