/*
 * Sells expansion packs for the number in the "number" extra: extra messages, pictures or call
 * minutes, paid with coins. The packs are the "ap" list of the numberPackages reply; buying one
 * goes through purchasePackage with the pack's objectId under "ap". After a purchase the user's
 * numbers are refreshed from the server, and the number's new model becomes this screen's result
 * (code 100, extra "number"), which NumberConfigActivity reads.
 */
package com.renravio.call;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.renravio.call.Adapter.PackageExtendingAdapter;
import com.renravio.call.Models.InAppPurchaseInfo;
import com.renravio.call.Models.PhoneNumberInfo;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.CloudNumberService;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.NumberService.UpdateAccountingHelper;
import com.renravio.call.Tools.NotificationCenter;
import com.renravio.call.Tools.NotificationType;
import com.dalvomex.FunctionCallback;
import com.dalvomex.MLCloudManager;
import com.dalvomex.exception.MLException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The packs field is read at click time rather than captured, so the buy handler always indexes
 * the list most recently handed to the adapter; loadPacks replaces the list with a new one instead
 * of changing it in place.
 */
public class PackageExtendingActivity extends BaseBackActivity {

    /**
     * Passed unchanged both to the purchase call and to refreshNumberForResult, so the result
     * model is looked up under the same number that was charged.
     */
    private String localNumber;
    private PackageExtendingAdapter adapter;
    private List<InAppPurchaseInfo> packs = new ArrayList<>();
    /**
     * Created only on the first successful purchase and kept afterwards, so buying several packs
     * registers a single observer; onDestroy removes it.
     */
    private BroadcastReceiver numberReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_extending);
        setTitle(R.string.extendnumber);

        localNumber = getIntent().getStringExtra("number");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.package_extending_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new PackageExtendingAdapter.PackageExtendingDividerDecoration(this));
        adapter = new PackageExtendingAdapter();
        adapter.setExtendingBuyBtnClick(new PackageExtendingAdapter.PackageExtendingBuyBtnClick() {
            @Override
            public void buyBtnClick(int position) {
                // The position is an index into packs, which is only right because the adapter was
                // given this same sorted list.
                buyPack(packs.get(position));
            }
        });
        // The empty list gives the RecyclerView a data source until the numberPackages reply
        // arrives.
        adapter.updateItemDataSource(packs);
        recyclerView.setAdapter(adapter);

        loadPacks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no purchase succeeded on this screen, since nothing was registered then.
        if (numberReceiver != null) {
            NotificationCenter.removeObserver(this, numberReceiver);
        }
    }

    private void loadPacks() {
        final SVProgressHUD sv = SVProgressHUD.sharedView(this);
        sv.showWithStatus(getString(R.string.Loading));
        HashMap<String, Object> params = new HashMap<>();
        params.put("ver", 200);
        params.put("locale", PhoneNumbersUtil.mlInstallationLocale());
        MLCloudManager.callFunctionInBackground("numberPackages", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap object, MLException e) {
                // Only the reply's own code decides the outcome; the MLException is not read, so a
                // reply with code 200 counts as success whatever e holds.
                if (object == null || (int) object.get("code") != 200) {
                    sv.showErrorWithStatus(getString(R.string.networkfailure));
                    return;
                }
                sv.dismiss();
                // A fresh list, so the list the adapter held until now is not altered while the
                // new one is being filled.
                packs = new ArrayList<>();
                for (Map pack : PhoneNumbersUtil.nullToEmpty((List<Map>) object.get("ap"))) {
                    InAppPurchaseInfo info = new InAppPurchaseInfo();
                    info.setType("ap");
                    info.setObjectId((String) pack.get("objectId"));
                    info.setPackageName((String) pack.get("package_name"));
                    // This value is the sort key used below.
                    info.setApPackType((int) pack.get("pack_type"));
                    info.setSmsCount((int) pack.get("sms"));
                    info.setMmsCount((int) pack.get("mms"));
                    // Seconds; the adapter shows whole minutes.
                    info.setTelMinuteCount((int) pack.get("tel"));
                    info.setPriceCoin((int) pack.get("coin"));
                    packs.add(info);
                }
                // The adapter puts a heading wherever the pack type changes, so packs of one type
                // must stand together: messages, then pictures, then minutes.
                Collections.sort(packs, new Comparator<InAppPurchaseInfo>() {
                    @Override
                    public int compare(InAppPurchaseInfo lhs, InAppPurchaseInfo rhs) {
                        // Ascending pack type; Collections.sort is stable, so packs of one type
                        // keep the order of the reply, e.g. types 3,1,2,1 become 1,1,2,3 with the
                        // two 1s in reply order.
                        return lhs.getApPackType() - rhs.getApPackType();
                    }
                });
                adapter.updateItemDataSource(packs);
            }
        });
    }

    private void buyPack(InAppPurchaseInfo pack) {
        final SVProgressHUD sv = SVProgressHUD.sharedView(this);
        sv.showWithStatus(getString(R.string.Loading));
        // Unlike ToUpgradeNumberActivity, which passes true and a store receipt, this coin
        // purchase passes false and no receipt.
        CloudNumberService.purchasePackageForNumber(pack, localNumber, false, false, null, new CloudNumberService.APICallbackMap() {
            @Override
            public void onResponse(boolean success, Map info, MLException e) {
                if (success) {
                    sv.showSuccessWithStatus(getString(R.string.success));
                    if (numberReceiver == null) {
                        // The observer is added before updateAccountingInBackground starts the
                        // refresh, so the refresh's notification cannot arrive before anything
                        // listens.
                        numberReceiver = refreshNumberForResult(PackageExtendingActivity.this, localNumber);
                    }
                    UpdateAccountingHelper.updateAccountingInBackground(false);
                } else if (info != null && (int) info.get("code") == 202) {
                    // The HUD is dismissed because the dialog takes its place; any other failure,
                    // including a null info, falls to the generic message below.
                    sv.dismiss();
                    showErrorDialog(getString(R.string.youdonthaveenougncoins));
                } else {
                    sv.showErrorWithStatus(getString(R.string.purchase_failed));
                }
            }
        });
    }

    /**
     * The OK button has no listener, so it only closes the dialog and the screen stays open.
     */
    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.oop);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.ok, null);
        builder.show();
    }

    /**
     * Observes the user-info refresh; each time the numbers were stored again, the model of
     * number becomes the activity's result (code 100, extra "number"). The caller starts the
     * refresh and removes the returned receiver when it is destroyed.
     */
    static BroadcastReceiver refreshNumberForResult(final Activity activity, final String number) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The lookup answers through a callback; the result is set there, not in onReceive
                // itself.
                AppDatabase.sharedDatabase().maskedNumberModelWithNumber(number, new AppDatabase.DBCallbackObject() {
                    @Override
                    public void onResponse(Object info) {
                        // A missing model leaves any result set earlier unchanged.
                        if (info != null) {
                            Intent data = new Intent();
                            data.putExtra("number", (PhoneNumberInfo) info);
                            // Each refresh replaces the previous result, so the caller receives
                            // the model from the last refresh that completed before the activity
                            // finished.
                            activity.setResult(100, data);
                        }
                    }
                });
            }
        };
        // The observer is tied to the given activity, which must remove the returned receiver
        // itself.
        NotificationCenter.addObserver(activity, NotificationType.kDidUpdatedUserInfoNotification, receiver);
        return receiver;
    }
}
