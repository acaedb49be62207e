/*
 * Presents the free number the user was given and offers either a one-time subscription trial for
 * it or a way to give it back. onCreate shows the number from the freeNumDic extra, registers for
 * purchase-complete broadcasts and fetches the trial package from the cloud. The start button
 * launches the subscription, and the resulting broadcast drives purchaseRenewableComplete, which
 * stores the subscription, makes the number the default and saves the number's quotas taken from
 * the package. Giving up calls the unTryNumber cloud function and deletes the number locally. Both
 * paths finish with result 1 and isFinish, and the back key is swallowed, so these are the only
 * ways out.
 */
package com.renravio.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.renravio.call.Models.InAppPurchaseInfo;
import com.renravio.call.Models.PhoneNumberInfo;
import com.renravio.call.Models.UserAccountsModel;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.CloudNumberService;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.Tools.InnerAppPurchasing;
import com.renravio.call.Tools.NotificationCenter;
import com.renravio.call.Tools.NotificationType;
import com.flurry.android.FlurryAgent;
import com.dalvomex.FunctionCallback;
import com.dalvomex.MLCloudManager;
import com.dalvomex.exception.MLException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SGotFreeNumberActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "SGotFreeNumberActivity";
    /**
     * Number record passed in by the caller; its number and objectId keys are read.
     */
    private Map freeNumDic;
    private TextView freeNumTxtView;
    private Button startBtn;
    private Button skipBtn;
    /**
     * Trial package set by loadPackages, or else the local fallback built by packageToBuy. It
     * stays null until one of them runs.
     */
    private InAppPurchaseInfo iapPackage;
    private BroadcastReceiver broadReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_got_freenumber);
        freeNumDic = (Map) getIntent().getSerializableExtra("freeNumDic");
        freeNumTxtView = (TextView) findViewById(R.id.gotfreenum_number);
        startBtn = (Button) findViewById(R.id.gotfreenum_btn_start);
        skipBtn = (Button) findViewById(R.id.gotfreenum_btn_skip);
        // The tags let onClick tell the buttons apart: 101 starts the trial, and any other tag
        // opens the give-up prompt.
        startBtn.setTag(101);
        skipBtn.setTag(102);
        startBtn.setOnClickListener(this);
        skipBtn.setOnClickListener(this);
        // Skip stays hidden until purchaseRenewableComplete receives a purchase result.
        skipBtn.setVisibility(View.GONE);

        String num = PhoneNumbersUtil.formatFriendlyNumber((String) freeNumDic.get("number"));
        freeNumTxtView.setText(num);
        // The app is marked as used as soon as this screen opens, whichever button the user later
        // picks.
        PhoneNumbersUtil.sharedPreferences().edit().putBoolean("haveUsedAppKey", true).commit();

        this.broadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The HUD shown when the subscription started is dismissed on every result.
                SVProgressHUD.sharedView(SGotFreeNumberActivity.this).dismiss();
                Log.d(TAG,"renewableReceiver --> intent = " + intent.toString());
                String product = intent.getStringExtra("productId");
                String expire = intent.getStringExtra("expire");
                // expire arrives as a decimal string. When it is absent the value stays 0, which
                // sends purchaseRenewableComplete to its failure branch.
                long expireTamp = 0;
                if (expire != null) {
                    expireTamp = Long.parseLong(expire);
                }
                String failed = intent.getStringExtra("failed");
                purchaseRenewableComplete(product,expireTamp,failed);
            }
        };
        NotificationCenter.addObserver(this,NotificationType.kPurchaseRenewablePackageComplete,broadReceiver);

        loadPackages();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase helper sees the result first, and only results it does not consume reach
        // the default handling.
        if (!InnerAppPurchasing.sharedInstance().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addObserver call in onCreate.
        NotificationCenter.removeObserver(this,broadReceiver);
    }

    @Override
    public void onClick(View view) {
        int tg = (int) view.getTag();
        if (tg == 101) {
            // do get
            SVProgressHUD.sharedView(this).show();
            InnerAppPurchasing.sharedInstance().startSubscribtion(this, InnerAppPurchasing.kProductIdMonthWithTry);
            FlurryAgent.logEvent("GetfreetrialClick");
        } else {
            //prompt
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.onetimeoffer);
            builder.setMessage(R.string.Youonlyhaveonechance);
            builder.setCancelable(false);
            // The positive button is labelled cancel and only closes the dialog; giving up sits on
            // the negative button.
            builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            builder.setNegativeButton(R.string.giveup, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    unTryTheFreeNumber();
                }
            });
            AlertDialog ad = builder.create();
            ad.show();
            FlurryAgent.logEvent("SkipClick");
        }
    }

    /**
     * not use the free number. delete it and get back for the server.
     */
    private void unTryTheFreeNumber() {
        // The number's objectId and the current email are sent to unTryNumber.
        String numberId = (String) freeNumDic.get("objectId");

        HashMap params = new HashMap();
        params.put("objectId", numberId);
        params.put("email",PhoneNumbersUtil.currentEmail());

        SVProgressHUD.sharedView(this).show();
        MLCloudManager.callFunctionInBackground("unTryNumber", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap response, MLException error) {
                // Neither the response nor the error is checked: the number is deleted locally and
                // the screen finishes whatever the cloud call returned.
                SVProgressHUD.sharedView(SGotFreeNumberActivity.this).dismiss();

                // delete the masked number selected;
                String maskedNumber = (String) freeNumDic.get("number");
                AppDatabase.sharedDatabase().deleteMaskedNumber(maskedNumber, new AppDatabase.DBCallbackMap() {
                    @Override
                    public void onResponse(boolean isSuccessful, Map userInfo) {
                        // reload user account info
                        NotificationCenter.postNotification(SGotFreeNumberActivity.this,NotificationType.kHaveCompletedSignInNotification,null);

                        Intent intent = getIntent();
                        // Result code 1 with isFinish true tells the caller this flow is over;
                        // showSuccessDialog returns the same result.
                        intent.putExtra("isFinish",true);
                        setResult(1,intent);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * laod the package info.
     */
    private void loadPackages() {
        String locale = PhoneNumbersUtil.mlInstallationLocale();
        HashMap params = new HashMap();
        params.put("ver", 1);
        params.put("locale", locale);

        SVProgressHUD.sharedView(this).showWithStatus(getString(R.string.Loading));
        MLCloudManager.callFunctionInBackground("numberPackages", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap response, MLException error) {
                SVProgressHUD.sharedView(SGotFreeNumberActivity.this).dismiss();
                if (response != null) {
                    // Only a code of 200 is used, and the cast expects code to arrive as an
                    // Integer.
                    int code = (int) response.get("code");
                    if (code == 200) {
                        List rps = (List) response.get("rp");
                        for (Map dic : (List<Map>)rps) {
                            String productId = (String) dic.get("productId");
                            // Only the trial product is kept, and if several entries match, the
                            // last one wins.
                            if (!productId.equals(InnerAppPurchasing.kProductIdMonthWithTry)) continue;
                            // get package info
                            InAppPurchaseInfo pk = new InAppPurchaseInfo();
                            pk.setType("rp");
                            pk.setPackageName((String) dic.get("package_name"));
                            pk.setProductId(productId);
                            pk.setMmsCount((int) dic.get("mms"));
                            pk.setAliveDuration((int) dic.get("duration"));
                            pk.setObjectId((String) dic.get("objectId"));
                            pk.setSmsCount((int) dic.get("sms"));
                            // tel goes through integer division by 60, so 7230 becomes 120
                            // minutes.
                            pk.setTelMinuteCount((int) dic.get("tel") / 60);
                            pk.setBeingSubscribeIAP(true);

                            iapPackage = pk;
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the fetched package, or builds and caches a fixed fallback when loadPackages has not
     * produced one, so it never returns null.
     */
    private InAppPurchaseInfo packageToBuy() {
        if (iapPackage != null) return iapPackage;

        // can not get the package info; try local
        InAppPurchaseInfo pk = new InAppPurchaseInfo();
        pk.setType("rp");
        pk.setPackageName("Hashed Phone Number");
        pk.setProductId(InnerAppPurchasing.kProductIdMonthWithTry);
        pk.setMmsCount(20);
        // 30*24*60*60 = 2,592,000, which is thirty days counted in seconds.
        pk.setAliveDuration(30 * 24 * 60 * 60);
        pk.setObjectId("5b8665b2f4a95100012a0fc2");
        pk.setSmsCount(300);
        pk.setTelMinuteCount(120);
        pk.setBeingSubscribeIAP(true);

        iapPackage = pk;
        return iapPackage;
    }

    private void purchaseRenewableComplete(String productId,long expireTimeS,String failed) {
        // Skip becomes available once any purchase result arrives, whether success or failure.
        skipBtn.setVisibility(View.VISIBLE);
        // Success needs both a product id and a positive expiry. Otherwise only the
        // purchaseRenewableFaild marker shows an error, and any other outcome passes silently.
        if (productId != null && expireTimeS > 0) {
            if (!productId.equals(InnerAppPurchasing.kProductIdMonthWithTry)) return; // other kinds product;not my job

            SVProgressHUD.sharedView(this).show();
            final String maskedNumber = (String) freeNumDic.get("number");
            // The subscription, the default number and the email-to-number preference are all
            // written before the quota record is built.
            AppDatabase.sharedDatabase().updateSubscriptionInfoForNumber(maskedNumber,productId,expireTimeS);
            CloudNumberService.updateDefaultMaskNumber(maskedNumber);
            PhoneNumbersUtil.sharedPreferences().edit().putString(PhoneNumbersUtil.currentEmail(),maskedNumber).commit();

            final InAppPurchaseInfo pack = packageToBuy();
            if (pack != null) {
                // Quotas start full: each remaining count equals the package total.
                final PhoneNumberInfo numberModel =new PhoneNumberInfo(PhoneNumbersUtil.currentEmail(),maskedNumber);
                numberModel.setMinsCount(pack.getTelMinuteCount());//tel min of this number
                numberModel.setMessagesCount(pack.getSmsCount());// sms count of this number
                numberModel.setDaysCount(pack.getAliveDuration());// days count of the masked number
                numberModel.setLeftMins(pack.getTelMinuteCount());
                numberModel.setLeftMessages(pack.getSmsCount());
                numberModel.setLeftDays(pack.getAliveDuration());
                numberModel.setSubscriptionGroupId(InnerAppPurchasing.sharedInstance().groupIdForProductId(productId));
                numberModel.setRecording(false); // not recording by default
                numberModel.setStatus(8);// renewable

                UserAccountsModel newUserModel = new UserAccountsModel();
                newUserModel.setEmail(PhoneNumbersUtil.currentEmail());
                newUserModel.setMaskNumber(maskedNumber);

                // The account update runs first and the number is saved in its callback. The save
                // goes ahead even when the account update reports failure.
                AppDatabase.sharedDatabase().updateUserCoins(newUserModel, new AppDatabase.DBCallbackMap() {
                    @Override
                    public void onResponse(boolean isSuccessful, Map userInfo) {
                        AppDatabase.sharedDatabase().saveMaskedNumber(numberModel,new AppDatabase.DBCallbackMap() {
                            @Override
                            public void onResponse(boolean isSuccessful, Map userInfo) {
                                SVProgressHUD.sharedView(SGotFreeNumberActivity.this).dismiss();
                                if (isSuccessful) {
                                    // 支付成功
                                    String numberProductId = PhoneNumbersUtil.sharedPreferences().getString("renewable.without.number1", "");
                                    if (numberProductId.equals(InnerAppPurchasing.kProductIdMonthWithTry)) {
                                        PhoneNumbersUtil.sharedPreferences().edit().remove("renewable.without.number1").commit();
                                        PhoneNumbersUtil.sharedPreferences().edit().remove("renewable.without.number.expire1").commit();
                                    }
                                    showSuccessDialog();
                                    // The transaction check and the sign-in notification run only
                                    // after the number is saved successfully. A failed save just
                                    // dismisses the HUD and shows no dialog.
                                    InnerAppPurchasing.sharedInstance().checkTransactionThenReportServerForPorductId(productId, expireTimeS);
                                    NotificationCenter.postNotification(SGotFreeNumberActivity.this,NotificationType.kHaveCompletedSignInNotification,null);
                                }
                            }
                        });
                    }
                });
            } else {
                SVProgressHUD.sharedView(this).dismiss();
            }
        } else {
            if (failed != null) {
                if (failed .equals("purchaseRenewableFaild")) {
                    SVProgressHUD.sharedView(this).showErrorWithStatus(getString(R.string.purchase_failed));
                }
            }
        }
    }

    private void showSuccessDialog() {
        // The dialog cannot be cancelled, so the user can only leave through OK, which finishes
        // with result 1 and isFinish just like the give-up path.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.purchase_succeeded);
        builder.setMessage(R.string.you_can_make_calls_and_send);
        builder.setCancelable(false);
        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = getIntent();
                intent.putExtra("isFinish",true);
                setResult(1,intent);
                SGotFreeNumberActivity.this.finish();
            }
        });
        AlertDialog ad = builder.create();
        ad.show();
    }

    // swallow the back key; other keys are not handled
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

}
