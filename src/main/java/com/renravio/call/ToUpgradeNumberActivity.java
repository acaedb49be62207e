/*
 * Moves the number in the "numberInfo" extra to another subscription package of its group. The
 * packages come from numberPackages ("rp", as in ToSelectPackActivity) without the number's own
 * package and the trial. Buying one changes the Google Play subscription
 * (InnerAppPurchasing.startUpdateSubscription); once the store reports the new subscription
 * (kPurchaseRenewablePackageComplete), the package is bought for the number on the server. The
 * number's refreshed model then becomes this screen's result (code 100, extra "number").
 */
package com.renravio.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.renravio.call.Adapter.ToUpgradeNumAdapter;
import com.renravio.call.Models.InAppPurchaseInfo;
import com.renravio.call.Models.PhoneNumberInfo;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.CloudNumberService;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.NumberService.UpdateAccountingHelper;
import com.renravio.call.Tools.InnerAppPurchasing;
import com.renravio.call.Tools.NotificationCenter;
import com.renravio.call.Tools.NotificationType;
import com.dalvomex.FunctionCallback;
import com.dalvomex.MLCloudManager;
import com.dalvomex.exception.MLException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Three callbacks drive this screen in turn: the adapter's buy tap starts the store flow, the
 * store's notification reaches renewableReceiver, and a successful server purchase registers
 * numberReceiver for the result.
 */
public class ToUpgradeNumberActivity extends BaseBackActivity {

    /**
     * Supplies the subscription group and current product used to filter packages, and the masked
     * number used for the server purchase, the database update and the result lookup.
     */
    private PhoneNumberInfo numberInfo;
    private ToUpgradeNumAdapter adapter;
    /**
     * The package whose subscription was started last; the store's answer is matched against it.
     */
    private InAppPurchaseInfo purchasingPack;
    /**
     * Registered for the screen's whole life in onCreate, so it is always set when onDestroy
     * removes it.
     */
    private BroadcastReceiver renewableReceiver;
    /**
     * Set only after the first successful server purchase, so at most one observer exists.
     */
    private BroadcastReceiver numberReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_number);
        setTitle(R.string.upgradenumber);

        // Read before requestNumberPackages runs, because the package filter reads its group and
        // product id.
        numberInfo = (PhoneNumberInfo) getIntent().getSerializableExtra("numberInfo");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.upgrade_num_cyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_narrow));
        recyclerView.addItemDecoration(divider);
        adapter = new ToUpgradeNumAdapter();
        adapter.setListner(new ToUpgradeNumAdapter.UpgradeNumAdapterListner() {
            @Override
            public void didTappedBuyBtnForPackage(InAppPurchaseInfo packageInfo) {
                startUpgradeToPackage(packageInfo);
            }
        });
        recyclerView.setAdapter(adapter);

        renewableReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String productId = intent.getStringExtra("productId");
                String expireStr = intent.getStringExtra("expire");
                // A missing expire becomes 0, which purchaseRenewableComplete treats as no
                // completed purchase.
                long expire = expireStr != null ? Long.parseLong(expireStr) : 0;
                purchaseRenewableComplete(productId, expire, intent.getStringExtra("failed"));
            }
        };
        // Registered before any purchase can begin, so the store's completion cannot be missed.
        NotificationCenter.addObserver(this, NotificationType.kPurchaseRenewablePackageComplete, renewableReceiver);

        requestNumberPackages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationCenter.removeObserver(this, renewableReceiver);
        if (numberReceiver != null) {
            NotificationCenter.removeObserver(this, numberReceiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The store flow is started with this activity, so its result arrives here; only results
        // the purchasing helper does not claim go on to the superclass.
        if (!InnerAppPurchasing.sharedInstance().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void requestNumberPackages() {
        final SVProgressHUD sv = SVProgressHUD.sharedView(this);
        sv.showWithStatus(getString(R.string.Loading));
        HashMap<String, Object> params = new HashMap<>();
        params.put("ver", 1.0);
        params.put("local", PhoneNumbersUtil.mlInstallationLocale());
        MLCloudManager.callFunctionInBackground("numberPackages", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap object, MLException e) {
                // As with the coin packs, only a null reply or a code other than 200 counts as
                // failure; e is not read.
                if (object == null || (int) object.get("code") != 200) {
                    sv.showErrorWithStatus(getString(R.string.networkfailure));
                    return;
                }
                sv.dismiss();
                List<InAppPurchaseInfo> packages = new ArrayList<>();
                for (Map pack : PhoneNumbersUtil.nullToEmpty((List<Map>) object.get("rp"))) {
                    // For a number in group 2 on product X, packages of other groups, X itself and
                    // the trial product are skipped, leaving only the other group-2 packages.
                    String productId = (String) pack.get("productId");
                    // Only other packages of the number's subscription group can replace its own;
                    // the trial is for new numbers.
                    if ((int) pack.get("subscriptionGroupId") != numberInfo.getSubscriptionGroupId()
                            || productId.equals(numberInfo.getSubProductId())
                            || productId.equals(InnerAppPurchasing.kProductIdMonthWithTry)) {
                        continue;
                    }
                    InAppPurchaseInfo info = new InAppPurchaseInfo();
                    info.setBeingSubscribeIAP(true);
                    info.setPackageName((String) pack.get("package_name"));
                    info.setSmsCount((int) pack.get("sms"));
                    info.setMmsCount((int) pack.get("mms"));
                    // The reply gives seconds; integer division keeps whole minutes, so 150
                    // becomes 2.
                    info.setTelMinuteCount((int) pack.get("tel") / 60);
                    info.setAliveDuration((int) pack.get("duration"));
                    info.setObjectId((String) pack.get("objectId"));
                    // String.valueOf turns a numeric or text price into text alike.
                    info.setPriceDollar(String.valueOf(pack.get("price")));
                    info.setProductId(productId);
                    info.setType("rp");
                    packages.add(info);
                }
                // If no package passes the filter, the adapter gets an empty list.
                adapter.setProducts(packages);
            }
        });
    }

    private void startUpgradeToPackage(InAppPurchaseInfo info) {
        // Set before the store flow starts so the completion notification can be matched; a later
        // tap replaces it, and then only the newer product is accepted.
        purchasingPack = info;
        String currentProductId = numberInfo.getSubProductId();
        // A number without a store subscription has nothing to replace, so it subscribes anew.
        if (currentProductId != null && currentProductId.length() > 0) {
            // The current product id is handed over so the store replaces that subscription rather
            // than adding a second one.
            InnerAppPurchasing.sharedInstance().startUpdateSubscription(this, currentProductId, info.getProductId());
        } else {
            InnerAppPurchasing.sharedInstance().startSubscribtion(this, info.getProductId());
        }
    }

    private void purchaseRenewableComplete(final String productId, final long expire, String failure) {
        // Without a product id or a positive expiry there was no purchase; only the failure value
        // "purchaseRenewableFaild" shows an error, and every other case returns silently.
        if (productId == null || expire <= 0) {
            if (failure != null && failure.equals("purchaseRenewableFaild")) {
                SVProgressHUD.sharedView(this).showErrorWithStatus(getString(R.string.purchase_failed));
            }
            return;
        }
        // A completion for a product other than the one started here, or one arriving before any
        // tap, is ignored.
        if (purchasingPack == null || !productId.equals(purchasingPack.getProductId())) {
            return;
        }

        final String number = numberInfo.getLocalMaskNumber();
        // The store's product id and expiry go to the server along with the purchase.
        Map<String, Object> receipt = new HashMap<>();
        receipt.put("productId", productId);
        receipt.put("expire", expire);

        final SVProgressHUD sv = SVProgressHUD.sharedView(this);
        sv.showWithStatus(getString(R.string.Loading));
        // Passes true and the receipt, where the coin purchase in PackageExtendingActivity passes
        // false and null.
        CloudNumberService.purchasePackageForNumber(purchasingPack, number, true, false, receipt, new CloudNumberService.APICallbackMap() {
            @Override
            public void onResponse(boolean success, Map info, MLException e) {
                sv.dismiss();
                // The store charge has already gone through at this point; the dialog does not
                // close the screen.
                if (!success) {
                    showDialog(getString(R.string.oop), getString(R.string.you_purchase_succeeded_while_the), false);
                    return;
                }
                // The local record gets the new product and expiry at once, before the server
                // refresh brings the full model.
                AppDatabase.sharedDatabase().updateSubscriptionInfoForNumber(number, productId, expire);
                if (numberReceiver == null) {
                    numberReceiver = PackageExtendingActivity.refreshNumberForResult(ToUpgradeNumberActivity.this, number);
                }
                // The refresh starts only after the observer is registered, so the updated model
                // reaches the result.
                UpdateAccountingHelper.updateAccountingInBackground(false);
                // Only this success dialog closes the screen, once OK is pressed.
                showDialog(getString(R.string.purchase_succeeded), getString(R.string.you_can_make_calls_and_send), true);
            }
        });
    }

    private void showDialog(String title, String message, final boolean finishOnOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // Not cancelable, so the OK button is the only way out, and on success it is also the only
        // path to finish().
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finishOnOk) {
                    finish();
                }
            }
        });
        builder.show();
    }
}
