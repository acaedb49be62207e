/*
 * Builds the settings list as SettingsItem rows and hands it to SettingsAdapter. Each row is
 * either a switch backed by a preference or by the system notification state, or a tap action that
 * opens another screen, sheet or mail chooser. The list is built once in onCreate and then edited
 * in place. A sign-in or account-change notification, delivered through the inner receiver,
 * updates the account row and can drop the sign-up row. A country picked in
 * SelectingCountryActivity is saved and refreshes the contacts row. For anonymous users, changing
 * account first checks the server's count of numbers and coin balance to choose between a plain
 * confirmation sheet and a prompt to register.
 */
package com.renravio.call;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.renravio.call.Adapter.SettingsAdapter;
import com.renravio.call.BuyNumbers.LocalManager;
import com.renravio.call.BuyNumbers.SelectingCountryActivity;
import com.renravio.call.Models.SettingsItem;
import com.renravio.call.NumberService.CloudNumberService;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.NumberService.UpdateAccountingHelper;
import com.renravio.call.Tools.NotificationCenter;
import com.renravio.call.Tools.NotificationType;
import com.renravio.call.Tools.SystemUtil;
import com.flurry.android.FlurryAgent;
import com.dalvomex.MLAnonymousUtils;
import com.dalvomex.MLUser;
import com.dalvomex.exception.MLException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SettingsActivity extends BaseBackActivity {

    private RecyclerView recyclerView;
    private SettingsAdapter settingsAdapter;
    private List<SettingsItem> items;

    /**
     * One receiver instance serves both notification types. The same instance must be passed to
     * removeObserver in onDestroy.
     */
    private SettingsBroadcastReceiver broadcastReceiver;

    /**
     * Rows kept as fields so later handlers can find them by identity in items. The account row
     * gets new details on sign-in, and the contacts row is redrawn after a country is chosen.
     */
    private SettingsItem accountItem;
    private SettingsItem contactItem;

    /**
     * Its header is changed in didReceiverNotification when the sign-up row above it is removed.
     */
    private SettingsItem ringItem;

    /**
     * Stays null unless the user was anonymous when the list was built. It is always the first row
     * when present.
     */
    private SettingsItem signUpItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        setTitle(R.string.general_settings);

        initObserver();

        // initDataSource must run before initRecyclerView, because reloadItems reads the items
        // list built there. In the other order it would receive null.
        initDataSource();

        initRecyclerView();

    }

    /**
     * Registers for the two notification types that didReceiverNotification checks. Other actions
     * reaching the receiver are ignored there.
     */
    private void initObserver() {

        broadcastReceiver = new SettingsBroadcastReceiver();

        NotificationCenter.addObserver(this, NotificationType.kHaveCompletedSignInNotification, broadcastReceiver);
        NotificationCenter.addObserver(this, NotificationType.kHaveChangedAccountNotification, broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationCenter.removeObserver(this, broadcastReceiver);
    }

    private void initRecyclerView() {

        recyclerView = (RecyclerView) findViewById(R.id.settings_recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        settingsAdapter = new SettingsAdapter();

        recyclerView.setAdapter(settingsAdapter);

        settingsAdapter.reloadItems(items);

        recyclerView.addItemDecoration(new SettingsAdapter.SettingsDividerDecoration(this));
    }

    private void didReceiverNotification(Intent intent) {

        // Notification actions are the enum constant names, so the incoming action is matched
        // against name() of each type.
        if (intent.getAction().equals(NotificationType.kHaveCompletedSignInNotification.name()) ||
                intent.getAction().equals(NotificationType.kHaveChangedAccountNotification.name())
                ) {

            String email = PhoneNumbersUtil.currentEmail();

            // After a sign-in or account change the row shows the current email, replacing the
            // "Anonymous account" text set by initDataSource.
            accountItem.setDetails(email);

            // Once the user is no longer an anonymous one, the sign-up row is dropped. Its
            // "general" header moves to the ring row, which was built without a head title in the
            // anonymous case. The contains check keeps a second notification from repeating this.
            if (!MLAnonymousUtils.isLinked(MLUser.getCurrentUser())) {
                if (signUpItem != null && items.contains(signUpItem)) {

                    items.remove(signUpItem);

                    ringItem.setHasHead(true);

                    ringItem.setHeadTitle(getString(R.string.general));
                }
            }


            // The account row's index is looked up after any removal, so it matches the current
            // list.
            settingsAdapter.notifyItemChanged(items.indexOf(accountItem));
            settingsAdapter.reloadItems(items);
        }
    }

    /**
     * Non-anonymous users go straight to the confirmation sheet. Anonymous users first fetch their
     * account. If they own no counted numbers and have fewer than 100 coins, they get the plain
     * sheet. Otherwise they are warned that data will be lost and offered registration.
     */
    private void changeAccount() {

        if (MLAnonymousUtils.isLinked(MLUser.getCurrentUser())) {

            final SVProgressHUD svProgressHUD = SVProgressHUD.sharedView(this);

            svProgressHUD.showWithStatus(getString(R.string.Loading));

            UpdateAccountingHelper.fetchUserInfoCompletion(new CloudNumberService.APICallbackMap() {
                @Override
                public void onResponse(boolean isSuccess, Map dicRespone, MLException error) {
                    svProgressHUD.dismiss();

                    // -1 marks "not fetched". Both stay -1 on an error or a code other than 200,
                    // which leads to the error HUD below.
                    int numbers = -1;
                    int coin = -1;

                    // The response map is only read when error is null. "code" is unboxed straight
                    // to int, so it must be an integer.
                    if (error == null && (int) dicRespone.get("code") == 200) {

                        List listReponse = (List) dicRespone.get("numbers");

                        if (listReponse != null) {
                            numbers = listReponse.size();
                            // Numbers with status 9 are not counted. For example, three numbers
                            // with one at status 9 give numbers = 2.
                            for (Map item : (List<Map>) listReponse) {
                                int status = (int) item.get("status");
                                if (status == 9) {
                                    numbers--;
                                }
                            }
                        }

                        // With code 200 the reply must hold "userInfo" with an integer "coin". If
                        // "numbers" is missing, numbers stays -1 but coin is set, so the else
                        // branch runs and the registration prompt is shown.
                        Map userInfo = (Map) dicRespone.get("userInfo");
                        coin = (int) userInfo.get("coin");
                    }

                    if (numbers == -1 && coin == -1) {
                        // fetch failed
                        svProgressHUD.showErrorWithStatus(getString(R.string.error_please_try));

                    } else {
                        // Example: numbers 0 and coin 50 go to the plain sheet. Numbers 0 and coin
                        // 100, or numbers 1 with any coin, go to the registration prompt.
                        if (numbers == 0 && coin < 100) {
                            nowShowChangingAlertC();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);

                            builder.setTitle(R.string.anonymous_user_will_lose_all_data);

                            builder.setPositiveButton(R.string.register, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    nowRegisterAction();
                                }
                            });

                            builder.setNegativeButton(getString(R.string.cancel), null);

                            builder.show();
                        }
                    }
                }
            });

        } else {
            nowShowChangingAlertC();
        }
    }

    /**
     * Opens LoginActivity in sign-up mode with "toLevelUp", used both by the sign-up row and by
     * the registration prompt.
     */
    private void nowRegisterAction() {

        Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);

        intent.putExtra("toLevelUp", true);

        intent.putExtra("isSignUp", true);

        startActivity(intent);

    }

    /**
     * Bottom sheet that confirms the switch; "Sure" opens login with "isChange". The sheet is
     * dismissed after navigation or on cancel.
     */
    private void nowShowChangingAlertC() {

        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.SheetDialog);

        CoordinatorLayout layout = (CoordinatorLayout) LayoutInflater.from(this).inflate(R.layout.bottom_sheet_block, null);

        bottomSheetDialog.setContentView(layout);

        TextView sheet_title = (TextView) bottomSheetDialog.findViewById(R.id.sheet_title);
        sheet_title.setText(R.string.sure_to_switch_account);

        TextView unblock = (TextView) bottomSheetDialog.findViewById(R.id.sheet_unblock);
        unblock.setText(R.string.sure);

        unblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);

                intent.putExtra("isChange", true);

                startActivity(intent);

                bottomSheetDialog.dismiss();
            }
        });


        TextView cancel = (TextView) bottomSheetDialog.findViewById(R.id.sheet_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.show();
    }

    /**
     * The chooser is started with request code 1, which onActivityResult treats as a country pick.
     */
    private void selectCountry() {

        Intent intent = new Intent();

        intent.setClass(SettingsActivity.this, SelectingCountryActivity.class);

        intent.putExtra("countryType", SelectingCountryActivity.ChooseCountryType.Choose_Type_ALL);

        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is not checked. Any returned intent with a "country" map holding a
        // String "countryCode" is applied, and a cancelled pick with no intent is ignored.
        if (requestCode == 1) {
            // country
            if (data == null) return;

            Map map = (Map) data.getSerializableExtra("country");

            String countryCode = (String) map.get("countryCode");

            // The code is set in LocalManager for the running app and also committed under
            // "selectedCountryCode" in preferences.
            LocalManager.sharedManager().setSelectedCountryCode(countryCode);

            SharedPreferences preferences = PhoneNumbersUtil.sharedPreferences();

            preferences.edit().putString("selectedCountryCode", countryCode).commit();

            // Only the contacts row is redrawn, since it is the row tied to the country choice.
            settingsAdapter.notifyItemChanged(items.indexOf(contactItem));
        }
    }

    /**
     * Reflects the system per-app notification setting, which the app cannot switch on itself.
     * Both push switches therefore send the user to the app's system settings page instead.
     */
    private boolean allowingRemotePush() {

        return NotificationManagerCompat.from(this).areNotificationsEnabled();
    }

    private void nowShowSupporting() {

        // Builds a mail intent to the support address and starts it through a chooser, so the user
        // picks the mail app.
        final String email = SystemUtil.getSupportEmail();

        Intent data = new Intent(Intent.ACTION_SENDTO);
        data.setData(Uri.parse("mailto:" + email));
        data.putExtra(Intent.EXTRA_SUBJECT, "2Call Support");

        // "Pro" when PhoneNumbersUtil reports a non-empty current number. Otherwise, or when it is
        // null, "Free".
        String status = "Free";

        String free_number = PhoneNumbersUtil.currentNumber();

        if (free_number != null && free_number.length() > 0) {
            status = "Pro";
        }

        // Version name followed by the code in brackets, e.g. name 1.2 and code 5 give "1.2(5)".
        String versionInfo = SystemUtil.getAppVersionName(this) + String.format("(%s)", SystemUtil.getAppVersionCode(this));

        // Mail body with device and version details
        String info = "Hi,<br /><br /><br /><br />";

        // Example with model M, name 1.2, code 5 and a number set: "System Info:M", "OS:1.2(5)",
        // "Version 1.2 Pro" on separate lines after the greeting. Html.fromHtml turns each <br />
        // into a line break.
        info += String.format("%s:%s<br />%s:%s<br />Version %s %s",
                "System Info", SystemUtil.getSystemModel(),
                "OS", versionInfo,
                SystemUtil.getAppVersionName(this), status);

        data.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(info));

        startActivity(Intent.createChooser(data, getString(R.string.select_mail)));
    }

    /**
     * Rows are added in display order, with the account row always last. Switch rows pass a switch
     * callback and null listener, and tap rows pass a listener and null callback. Header titles
     * start the sections.
     */
    private void initDataSource() {

        items = new ArrayList<>();

        String ringHeadTitle = getString(R.string.general);

        boolean hasArrow = true;

        // For anonymous users a sign-up row leads the list and takes the "general" header. The
        // ring row is then built with an empty head title and hasArrow false, the same values
        // didReceiverNotification later changes when the sign-up row goes away.
        if (MLAnonymousUtils.isLinked(MLUser.getCurrentUser())) {

            signUpItem = new SettingsItem(
                    getString(R.string.signup),
                    "",
                    false,
                    true,
                    false,
                    true, getString(R.string.general), new SettingsItem.SettingsItemClickListener() {

                @Override
                public void onClickSettingsItem(int position) {
                    nowRegisterAction();
                }
            }, null);

            items.add(signUpItem);

            ringHeadTitle = "";

            hasArrow = false;
        }
        ringItem = new SettingsItem(
                getString(R.string.ring),
                "",
                true,
                false,
                false,
                hasArrow,
                ringHeadTitle,
                null,
                new SettingsItem.SettingsItemSwichCallback() {
                    @Override
                    public boolean switchChecked() {
                        SharedPreferences preferences = PhoneNumbersUtil.sharedPreferences();

                        // Ring and vibrate both default to true when the preference has never been
                        // written.
                        return preferences.getBoolean("shouldRingKey", true);
                    }

                    @Override
                    public void switchValueChanged(boolean isChecked) {
                        SharedPreferences preferences = PhoneNumbersUtil.sharedPreferences();

                        preferences.edit().putBoolean("shouldRingKey", isChecked).commit();
                    }
                }
        );
        items.add(ringItem);

        items.add(
                new SettingsItem(
                        getString(R.string.vibrate),
                        "",
                        true,
                        false,
                        false,
                        false,
                        "",
                        null,
                        new SettingsItem.SettingsItemSwichCallback() {
                            @Override
                            public boolean switchChecked() {
                                SharedPreferences preferences = PhoneNumbersUtil.sharedPreferences();
                                return preferences.getBoolean("shouldVibrate", true);
                            }

                            @Override
                            public void switchValueChanged(boolean isChecked) {
                                SharedPreferences preferences = PhoneNumbersUtil.sharedPreferences();
                                preferences.edit().putBoolean("shouldVibrate", isChecked).commit();
                            }
                        }
                )
        );

        // Tapping this row opens the country chooser, and its result is handled in
        // onActivityResult.
        contactItem = new SettingsItem(
                getString(R.string.contacts_attribution),
                getPackageName(),
                false,
                false,
                true,
                false, "", new SettingsItem.SettingsItemClickListener() {
            @Override
            public void onClickSettingsItem(int position) {
                selectCountry();
            }
        }, null);

        items.add(contactItem);

        items.add(
                new SettingsItem(
                        getString(R.string.phone_contact),
                        "",
                        false,
                        true,
                        false,
                        true,
                        getString(R.string.invite),
                        new SettingsItem.SettingsItemClickListener() {
                            @Override
                            public void onClickSettingsItem(int position) {
                                Intent intent = new Intent(SettingsActivity.this, InviteContactActivity.class);
                                startActivity(intent);
                            }
                        }, null
                )
        );


        // The switch state always comes from the system setting. Turning it on while disabled
        // opens the app's settings page. Turning it off stores nothing, so the next bind shows the
        // system state again.
        items.add(
                new SettingsItem(
                        getString(R.string.push_notification),
                        "",
                        true,
                        false,
                        false,
                        true,
                        getString(R.string.push_notification),
                        null,
                        new SettingsItem.SettingsItemSwichCallback() {
                            @Override
                            public boolean switchChecked() {
                                return allowingRemotePush();
                            }

                            @Override
                            public void switchValueChanged(boolean isChecked) {

                                if (isChecked && !allowingRemotePush()) {
                                    Uri uri = Uri.parse("package:" + getPackageName());

                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);

                                    startActivity(intent);

                                }
                            }
                        }
                )
        );

        items.add(
                new SettingsItem(
                        getString(R.string.push_message_content),
                        "",
                        true,
                        false,
                        false,
                        false,
                        "",
                        null,
                        new SettingsItem.SettingsItemSwichCallback() {
                            @Override
                            public boolean switchChecked() {
                                SharedPreferences preferences = PhoneNumbersUtil.sharedPreferences();

                                boolean value = preferences.getBoolean("PushMessageContent", false);

                                boolean allowPush = allowingRemotePush();

                                // Shows on only when the stored preference and the system setting
                                // are both on. For example, preference true with notifications
                                // blocked shows off.
                                return value && allowPush;
                            }

                            @Override
                            public void switchValueChanged(boolean isChecked) {

                                // Enabling while notifications are blocked only opens the settings
                                // page and returns, so the preference and the server flag stay
                                // unchanged.
                                if (isChecked && !allowingRemotePush()) {
                                    Uri uri = Uri.parse("package:" + getPackageName());

                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);

                                    startActivity(intent);

                                    return;
                                }

                                SharedPreferences preferences = PhoneNumbersUtil.sharedPreferences();

                                preferences.edit().putBoolean("PushMessageContent", isChecked).commit();

                                // After saving locally, the new value is also passed to
                                // CloudNumberService, so the preference and that call always
                                // receive the same value.
                                CloudNumberService.shouldPostMessageContent(isChecked);
                            }
                        }
                )
        );

        items.add(
                new SettingsItem(
                        getString(R.string.store),
                        "",
                        false,
                        true,
                        false,
                        true,
                        getString(R.string.store),
                        new SettingsItem.SettingsItemClickListener() {
                            @Override
                            public void onClickSettingsItem(int position) {

                                Intent intent = new Intent(SettingsActivity.this, BuyCoinsActivity.class);

                                startActivity(intent);

                                FlurryAgent.logEvent("StoreClick");
                            }
                        },
                        null
                )
        );

        items.add(
                new SettingsItem(
                        getString(R.string.support),
                        "",
                        false,
                        true,
                        false,
                        true,
                        getString(R.string.others),
                        new SettingsItem.SettingsItemClickListener() {
                            @Override
                            public void onClickSettingsItem(int position) {

                                nowShowSupporting();
                            }
                        },
                        null)
        );


        items.add(
                new SettingsItem(
                        getString(R.string.terms_of_use),
                        "",
                        false,
                        true,
                        false,
                        false,
                        "",
                        new SettingsItem.SettingsItemClickListener() {
                            @Override
                            public void onClickSettingsItem(int position) {

                                Intent intent = new Intent(SettingsActivity.this, WebContentAcitivity.class);

                                intent.putExtra("webPath", "file:///android_asset/2ndSIM Terms of Use.html");

                                intent.putExtra("title", getString(R.string.terms_of_use));

                                startActivity(intent);
                            }
                        },
                        null)
        );

        items.add(
                new SettingsItem(
                        getString(R.string.privacy_policy),
                        "",
                        false,
                        true,
                        false,
                        false,
                        "",
                        new SettingsItem.SettingsItemClickListener() {
                            @Override
                            public void onClickSettingsItem(int position) {

                                Intent intent = new Intent(SettingsActivity.this, WebContentAcitivity.class);

                                intent.putExtra("webPath", "file:///android_asset/Privacy Policy.html");

                                intent.putExtra("title", getString(R.string.privacy_policy));

                                startActivity(intent);
                            }
                        },
                        null)
        );


        // Same "name(code)" form as in the support mail, shown as the row's detail text.
        String appVersion = SystemUtil.getAppVersionName(this) + String.format("(%s)", SystemUtil.getAppVersionCode(this));

        items.add(
                new SettingsItem(getString(R.string.version),
                        appVersion,
                        false,
                        false,
                        false,
                        false,
                        "",
                        new SettingsItem.SettingsItemClickListener() {
                            // The version row does nothing on tap.
                            @Override
                            public void onClickSettingsItem(int position) {

                            }
                        }, null)
        );

        String account = PhoneNumbersUtil.currentEmail();

        // Anonymous users see a fixed label instead of their email until a sign-in notification
        // replaces it.
        if (MLAnonymousUtils.isLinked(MLUser.getCurrentUser())) {

            account = "Anonymous account";
        }

        accountItem = new SettingsItem(
                getString(R.string.change_account),
                account,
                false,
                false,
                false,
                true,
                "",
                new SettingsItem.SettingsItemClickListener() {
                    @Override
                    public void onClickSettingsItem(int position) {

                        changeAccount();

                        FlurryAgent.logEvent("ChangeNumberClick");

                    }
                },
                null
        );

        items.add(accountItem);

    }


    /**
     * A non-static inner class, so onReceive can call the activity's didReceiverNotification
     * directly.
     */
    public class SettingsBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            didReceiverNotification(intent);
        }
    }
}
