/*
 * Shows a settings list for one phone number, passed in as the serialized "numberInfo" extra, and
 * sends each row to a screen or action for that number. onCreate stores the number, builds the
 * rows with configList and puts them in a RecyclerView. It then registers one receiver for
 * number-info and airplane-info notifications, which onDestroy removes. configList builds every
 * row from the numberInfo field, so readyDataSourcing rebuilds the whole list when that field or
 * the airplane settings change. onResume and onActivityResult replace the field without rebuilding
 * the list.
 */
package com.renravio.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.renravio.call.Adapter.NumberConfigAdapter;
import com.renravio.call.Models.PhoneNumberInfo;
import com.renravio.call.Models.SettingsItem;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.AirplaneHelper;
import com.renravio.call.NumberService.CloudNumberService;
import com.renravio.call.Tools.NotificationCenter;
import com.renravio.call.Tools.NotificationType;
import com.flurry.android.FlurryAgent;
import com.dalvomex.exception.MLException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NumberConfigActivity extends BaseBackActivity {

    /**
     * Kept as a field so that onDestroy can remove the same receiver instance that onCreate
     * registered.
     */
    private NumberConfigBroadcastReceiver numberConfigBroadcastReceiver;
    /**
     * The number being configured. Row listeners read this field when they are clicked, not when
     * the list is built, so replacing it changes what later clicks pass on. Subtitles and the
     * nickname are copied in at build time and stay until the rows are rebuilt.
     */
    private PhoneNumberInfo numberInfo;
    private RecyclerView recyclerView;
    private NumberConfigAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_config);

        // The launching intent must carry a PhoneNumberInfo under "numberInfo"; the next line
        // dereferences it without a null check.
        numberInfo = (PhoneNumberInfo) getIntent().getSerializableExtra("numberInfo");

        setTitle(numberInfo.friendlyNumberName());
        // Must run after numberInfo is set, because configList reads it for subtitles, the
        // nickname and the airplane switch state.
        configRecyclerView();

        Log.v("_NumberConfig_", "start onCreate~~~");

        // Observers are registered only after the adapter exists, because both notifications lead
        // to readyDataSourcing, which calls adapter.updateData.
        numberConfigBroadcastReceiver = new NumberConfigBroadcastReceiver();
        NotificationCenter.addObserver(this, NotificationType.kDidUpdateNumberInfoNotification, numberConfigBroadcastReceiver);
        NotificationCenter.addObserver(this, NotificationType.kAirPlanInfoDidChanged, numberConfigBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (numberInfo != null) {
            // Reloads this number's record from the database by its mask number. A null result
            // keeps the current field. The rows are not rebuilt here, so shown text such as the
            // nickname refreshes only on the next readyDataSourcing.
            AppDatabase.sharedDatabase().maskedNumberModelWithNumber(numberInfo.getLocalMaskNumber(), new AppDatabase.DBCallbackObject() {
                @Override
                public void onResponse(Object object) {
                    if (object != null) {
                        numberInfo = (PhoneNumberInfo) object;
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The check is on resultCode, not requestCode, so any child screen that returns 100 with a
        // PhoneNumberInfo under "number" replaces numberInfo. A missing or null extra leaves the
        // field unchanged, and the rows are not rebuilt.
        if (resultCode == 100) {
            if (data != null) {
                PhoneNumberInfo phoneNumberInfo = (PhoneNumberInfo) data.getSerializableExtra("number");
                if (phoneNumberInfo!=null) {
                    numberInfo = phoneNumberInfo;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("_NumberConfig_", "start onDestroy~~~");

        NotificationCenter.removeObserver(this, numberConfigBroadcastReceiver);
    }

    /**
     * Builds the full row list in a fixed order: upgrade and extend, voicemail and greetings,
     * airplane switch with its two auto-reply rows, rename and notes, billing and blocked numbers.
     * The divider values group them as 1,15 / 1,15 / 1,1,15 / 1,15 / 1,15. Each call creates new
     * listeners and re-reads AirplaneHelper and numberInfo.
     */
    private List<SettingsItem> configList() {
        List<SettingsItem> settingsItems = new ArrayList<>();

        {
            // The integer after the switch flag is the height of the divider under the row: 1
            // between rows of a group, 15 after a group's last row.
            SettingsItem item = new SettingsItem(getString(R.string.upgradenumber), getString(R.string.switchfromalowerphonenumber), null, 0, 0, R.mipmap.ic_next, false, 1, new SettingsItem.SettingsItemClickListener() {
                @Override
                public void onClickSettingsItem(int position) {
                    // 4. 数字配置页面-Upgrade the Number-点击量
                    FlurryAgent.logEvent("ExtendNumberClick");

                    // The whole PhoneNumberInfo goes to the upgrade screen. It is started for
                    // result, so a returned number with result code 100 is picked up in
                    // onActivityResult.
                    Intent intent = new Intent(NumberConfigActivity.this, ToUpgradeNumberActivity.class);
                    intent.putExtra("numberInfo", numberInfo);
                    startActivityForResult(intent,100);
                }
            });
            settingsItems.add(item);

        }

        {
            SettingsItem item = new SettingsItem(getString(R.string.extendnumber), getString(R.string.buymoresmsmmsorcallmins), null, 0, 0, R.mipmap.ic_next, false, 15, new SettingsItem.SettingsItemClickListener() {
                @Override
                public void onClickSettingsItem(int position) {
                    Intent intent = new Intent(NumberConfigActivity.this, PackageExtendingActivity.class);
                    // Unlike the upgrade row, only the mask number string is passed, and it is
                    // read when the row is clicked.
                    intent.putExtra("number", numberInfo.getLocalMaskNumber());
                    startActivityForResult(intent,100);
                }
            });
            settingsItems.add(item);

        }

        {
            SettingsItem item = new SettingsItem(getString(R.string.voiceemail), null, null, 0, 0, R.mipmap.ic_next, false, 1, new SettingsItem.SettingsItemClickListener() {
                @Override
                public void onClickSettingsItem(int position) {
                    Intent intent = new Intent(NumberConfigActivity.this, VoiceMailActivity.class);
                    // Here the "number" extra holds the whole PhoneNumberInfo, not the mask string
                    // used by the other rows.
                    intent.putExtra("number", numberInfo);
                    startActivity(intent);
                }
            });
            settingsItems.add(item);

        }

        {
            SettingsItem item = new SettingsItem(getString(R.string.greetings), null, null, 0, 0, R.mipmap.ic_next, false, 15, new SettingsItem.SettingsItemClickListener() {
                @Override
                public void onClickSettingsItem(int position) {
                    Intent intent = new Intent(NumberConfigActivity.this, VoiceMailActivity.class);
                    intent.putExtra("number", numberInfo);
                    // The greetings row opens the same VoiceMailActivity as the voicemail row;
                    // only this boolean extra tells the two apart.
                    intent.putExtra("isGreet", true);
                    startActivity(intent);
                }
            });
            settingsItems.add(item);

        }

        {
            // The switch row passes true for the switch flag and 0 for the icon. Its click
            // listener is empty because toggling goes through the callback set below.
            SettingsItem item = new SettingsItem(getString(R.string.airplancemode), null, null, 0, 0, 0, true, 1, new SettingsItem.SettingsItemClickListener() {
                @Override
                public void onClickSettingsItem(int position) {

                }
            });
            item.setCallback(new SettingsItem.SettingsItemSwichCallback() {
                @Override
                public boolean switchChecked() {
                    // The switch state is read from AirplaneHelper for this mask number each time
                    // the adapter asks, not stored in the item.
                    return AirplaneHelper.beAirPlanOnForNumber(numberInfo.getLocalMaskNumber());
                }

                @Override
                public void switchValueChanged(boolean yesOrNo) {
                    String callInfo = null;
                    String smsInfo = null;

                    // Turning the mode on sends the current call and message auto-reply texts
                    // along. Turning it off sends null for both.
                    if (yesOrNo) {
                        callInfo = AirplaneHelper.autoReplyToCallForNumber(numberInfo.getLocalMaskNumber());
                        smsInfo = AirplaneHelper.autoReplyToMessageForNumber(numberInfo.getLocalMaskNumber());
                    }

                    // If the change fails, a toast is shown and the rows are rebuilt, so the
                    // switch re-reads switchChecked and shows the stored state again. On success
                    // the list is left as it is here.
                    AirplaneHelper.changeAirplaneMode(yesOrNo, null, callInfo, smsInfo, numberInfo.getLocalMaskNumber(), new CloudNumberService.APICallbackMap() {
                        @Override
                        public void onResponse(boolean success, Map object, MLException e) {
                            if (!success) {
                                Toast.makeText(NumberConfigActivity.this, R.string.failed, Toast.LENGTH_SHORT).show();
                                readyDataSourcing();
                            }
                        }
                    });
                }
            });
            settingsItems.add(item);

        }

        {
            // The subtitle is the call auto-reply text as it was when the list was built. It only
            // changes after a rebuild.
            SettingsItem item = new SettingsItem(getString(R.string.autoreplytocall), AirplaneHelper.autoReplyToCallForNumber(numberInfo.getLocalMaskNumber()), null, 0, 0, R.mipmap.ic_next, false, 1, new SettingsItem.SettingsItemClickListener() {
                @Override
                public void onClickSettingsItem(int position) {

                    Intent intent = new Intent();
                    intent.setClass(NumberConfigActivity.this, CallAutoReplyActivity.class);
                    intent.putExtra("number", numberInfo.getLocalMaskNumber());
                    startActivity(intent);
                }
            });
            settingsItems.add(item);

        }

        {
            SettingsItem item = new SettingsItem(getString(R.string.autoreplytomessage), AirplaneHelper.autoReplyToMessageForNumber(numberInfo.getLocalMaskNumber()), null, 0, 0, R.mipmap.ic_next, false, 15, new SettingsItem.SettingsItemClickListener() {
                @Override
                public void onClickSettingsItem(int position) {

                    Intent intent = new Intent();
                    // The message auto-reply row opens a different activity from the call row and
                    // also passes replyType 1.
                    intent.setClass(NumberConfigActivity.this, ComposeAutoReplyActivity.class);
                    intent.putExtra("number", numberInfo.getLocalMaskNumber());
                    intent.putExtra("replyType", 1);
                    startActivity(intent);
                }
            });
            settingsItems.add(item);

        }

        {
            // The nickname goes in the third argument, where every other row passes null, and is
            // fixed at build time.
            SettingsItem item = new SettingsItem(getString(R.string.rename), null, numberInfo.getNickName(), 0, 0, R.mipmap.ic_next, false, 1, new SettingsItem.SettingsItemClickListener() {
                @Override
                public void onClickSettingsItem(int position) {

                    final AlertDialog.Builder builder = new AlertDialog.Builder(NumberConfigActivity.this, R.style.AlertDialogCustom);
                    builder.setTitle(R.string.numbername);

                    final EditText input = new EditText(NumberConfigActivity.this);
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    input.setText(numberInfo.getNickName());
                    input.setSingleLine();

                    // The EditText is wrapped in a FrameLayout so that its
                    // FrameLayout.LayoutParams margins take effect, indenting it by dialog_margin
                    // on both sides inside the dialog.
                    FrameLayout container = new FrameLayout(NumberConfigActivity.this);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = getResources().getDimensionPixelSize(
                            R.dimen.dialog_margin);
                    params.rightMargin = getResources().getDimensionPixelSize(
                            R.dimen.dialog_margin);
                    input.setLayoutParams(params);
                    container.addView(input);

                    builder.setView(container);

                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Any text is accepted, including an empty string; there is no
                            // validation before saving.
                            final String nickname = input.getText().toString();

                            // The in-memory record is updated first. That is why the rebuild in
                            // the database callback shows the new name even if the local write
                            // reports failure.
                            numberInfo.setNickName(nickname);

                            CloudNumberService.updateNickname(nickname, null, numberInfo.getLocalMaskNumber());

                            // The local database write runs separately from the cloud update
                            // above. Its callback rebuilds the rows whether succeeded is true or
                            // false.
                            AppDatabase.sharedDatabase().updateNicknameOfMaskedNumber(numberInfo.getLocalMaskNumber(), nickname, new AppDatabase.DBCallbackMap() {
                                @Override
                                public void onResponse(boolean succeeded, Map map) {
                                    readyDataSourcing();
                                }
                            });
                        }
                    });

                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    builder.show();

                }
            });
            settingsItems.add(item);

        }

        {
            SettingsItem item = new SettingsItem(getString(R.string.notes), null, null, 0, 0, R.mipmap.ic_next, false, 15, new SettingsItem.SettingsItemClickListener() {
                @Override
                public void onClickSettingsItem(int position) {
                    Intent intent = new Intent();
                    intent.setClass(NumberConfigActivity.this, NumberMemoActivity.class);
                    intent.putExtra("numberInfo", numberInfo);
                    startActivity(intent);
                }
            });
            settingsItems.add(item);

        }

        {
            SettingsItem item = new SettingsItem(getString(R.string.billingreceipts), null, null, 0, 0, R.mipmap.ic_next, false, 1, new SettingsItem.SettingsItemClickListener() {
                @Override
                public void onClickSettingsItem(int position) {
                    Intent intent = new Intent();
                    intent.setClass(NumberConfigActivity.this, BillingContentsActivity.class);
                    intent.putExtra("number", numberInfo.getLocalMaskNumber());
                    startActivity(intent);
                }
            });
            settingsItems.add(item);

        }

        {
            SettingsItem item = new SettingsItem(getString(R.string.blockednumbers), null, null, 0, 0, R.mipmap.ic_next, false, 15, new SettingsItem.SettingsItemClickListener() {
                @Override
                public void onClickSettingsItem(int position) {

                    Intent intent = new Intent();
                    intent.setClass(NumberConfigActivity.this, BlockedNumbersActivity.class);
                    intent.putExtra("number", numberInfo.getLocalMaskNumber());
                    startActivity(intent);

                }
            });
            settingsItems.add(item);

        }

        return settingsItems;
    }

    /**
     * Rebuilds every row from the current numberInfo and AirplaneHelper state and swaps the list
     * into the existing adapter. This is the only path that refreshes the text already shown.
     */
    private void readyDataSourcing() {

        List<SettingsItem> items = configList();
        adapter.updateData(items);
    }

    /**
     * Applies a memo only when note is non-null and number matches this screen's mask number. For
     * example, a memo for another number, or the airplane notification's (null, null), changes
     * nothing. In every case the rows are rebuilt afterwards.
     */
    private void updateNumberInfo(String number, String note) {
        if (note != null) {
            if (numberInfo.getLocalMaskNumber().equals(number)) {
                numberInfo.setMemo(note);
            }
        }
        readyDataSourcing();
    }

    private void configRecyclerView() {
        // Sets up a vertical list with the adapter's divider decoration. The adapter is created
        // here once; later refreshes go through updateData.
        recyclerView = (RecyclerView) findViewById(R.id.number_config_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // add divider decoration
        recyclerView.addItemDecoration(new NumberConfigAdapter.NumberConfigDividerDecoration(this));

        List<SettingsItem> items = configList();
        adapter = new NumberConfigAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    private class NumberConfigBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Notification types arrive as the intent action, matched against the enum name. A
            // number update carries "number" and "memo" extras, while an airplane change carries
            // none and only triggers a rebuild.
            if (intent.getAction().equals(NotificationType.kDidUpdateNumberInfoNotification.name())) {
                String number = intent.getStringExtra("number");
                String note = intent.getStringExtra("memo");

                Log.d("_NumberConfig_", "kDidUpdateNumberInfoNotification " + number + "->" + note);

                updateNumberInfo(number, note);
            }else if (intent.getAction().equals(NotificationType.kAirPlanInfoDidChanged.name())) {
                updateNumberInfo(null,null);
            }
        }
    }
}
