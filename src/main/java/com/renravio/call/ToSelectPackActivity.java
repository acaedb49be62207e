/*
 * Lists the renewable subscription packages of one subscription group and starts their purchase.
 * On creation it shows any package list cached in preferences. It then calls the "numberPool"
 * cloud function for free trial numbers, and afterwards "numberPackages", whose response is cached
 * and redrawn. Tapping a package either starts a subscription directly or, for the trial product,
 * first reserves a free number through "tryNumber". Purchase completion arrives as a broadcast
 * observed through NotificationCenter and goes to purchaseRenewableComplete, which either stores
 * the trial number locally or opens BoughtNumberActivity so a number can be picked.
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
import android.util.Log;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.renravio.call.Adapter.ToUpgradeNumAdapter;
import com.renravio.call.BuyNumbers.BoughtNumberActivity;
import com.renravio.call.Models.InAppPurchaseInfo;
import com.renravio.call.Models.PhoneNumberInfo;
import com.renravio.call.Models.UserAccountsModel;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.CloudNumberService;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.Tools.InnerAppPurchasing;
import com.renravio.call.Tools.NotificationCenter;
import com.renravio.call.Tools.NotificationType;
import com.dalvomex.FunctionCallback;
import com.dalvomex.MLCloudManager;
import com.dalvomex.exception.MLException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ToSelectPackActivity extends BaseBackActivity {

    private String TAG = "ToSelectPackActivity";
    /**
     * Preferences key under which the whole numberPackages response is saved by
     * requestNumberPackages and read back in onCreate.
     */
    private String kSelectPackCacheKey = "SelectPack_list";

    /**
     * Group id taken from the launching intent; filteredRenewingPackages keeps only packages whose
     * subscriptionGroupId equals it.
     */
    private int showSubscriptionIAPGroup;
    private RecyclerView recyclerView;
    private ToUpgradeNumAdapter adapter;

    /**
     * Free number map reserved for the trial product. It is set after a successful tryNumber call
     * or in showCanTryInfo, and its "number" entry is read in purchaseRenewableComplete.
     */
    private Map tryingNumDic;
    /**
     * Result list of numberPool, null until that call succeeds; each trial reservation consumes
     * its first element.
     */
    private List freeNumbers;
    /**
     * Product id of the purchase started here; purchaseRenewableComplete ignores completion
     * broadcasts for any other product id.
     */
    private String purchasingProductId = "";

    /**
     * Keeps showNumberSelectionForRenewable from opening the number picker twice; reset in
     * onResume and in startSubscribeToPackage.
     */
    private boolean hasPushToGetNumVC = false;
    /**
     * True while a tryNumber call is in flight, so a second tap does not send another reservation.
     */
    private boolean __isTryingNum = false;

    /**
     * Every parsed package of the current group, including the trial product even when it is
     * hidden from the adapter; used to look packages up by product id.
     */
    private List<InAppPurchaseInfo> allPackages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_number);

        // The cast unboxes the extra, so the launching intent is expected to carry an Integer
        // under "group".
        showSubscriptionIAPGroup = (int) this.getIntent().getSerializableExtra("group");
        this.setTitle(R.string.select_package);

        recyclerView = this.findViewById(R.id.upgrade_num_cyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_narrow));
        recyclerView.addItemDecoration(divider);

        adapter = new ToUpgradeNumAdapter();
        adapter.setListner(new ToUpgradeNumAdapter.UpgradeNumAdapterListner() {
            @Override
            public void didTappedBuyBtnForPackage(InAppPurchaseInfo info) {
                startSubscribeToPackage(info);
            }
        });

        recyclerView.setAdapter(adapter);

        // The cached response is shown with useCache true, which keeps the trial product out of
        // the visible list until fresh data arrive with freeNumbers known.
        Map<String,Object> packageMap = PhoneNumbersUtil.loadMapFromPreferences(kSelectPackCacheKey);
        pickupDataThenRefresh(packageMap,true);
        // The flag is true only when no cached "rp" list exists. The loading HUD then stays up
        // until packages arrive; with a cache it is dismissed right after the pool call.
        checkFreeNumbersThenRequestNumberPackages(packageMap == null || !packageMap.containsKey("rp"));

        // A missing "expire" extra becomes 0, which purchaseRenewableComplete treats as a failed
        // or empty completion.
        renewableReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG,"renewableReceiver --> intent = "+intent.toString());
                String productId = intent.getStringExtra("productId");
                String expireStr = intent.getStringExtra("expire");
                long expire = expireStr != null ? Long.parseLong(expireStr) : 0;
                String failed = intent.getStringExtra("failed");
                purchaseRenewableComplete(productId,expire, failed);
            }
        };
        NotificationCenter.addObserver(this, NotificationType.kPurchaseRenewablePackageComplete, renewableReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addObserver call in onCreate so the receiver does not outlive the
        // activity.
        NotificationCenter.removeObserver(this,renewableReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to this screen, for example from the number picker, allows the picker to be
        // opened again.
        hasPushToGetNumVC = false;
    }

    /**
     * Three paths lead to a purchase. Non-trial products go straight to startSubscribtion, and so
     * does the trial product once a number is already reserved. Otherwise the trial product
     * reserves the first pool entry through tryNumber and subscribes only on code 200; code 201
     * shows an error dialog, other codes a trial error, and a null response a network error.
     */
    private void startSubscribeToPackage(InAppPurchaseInfo info) {
        String productId = info.getProductId();
        if (productId.equals(InnerAppPurchasing.kProductIdMonthWithTry)) {//A free one
            // An error is shown when there is neither a reserved number nor any pool entry to
            // reserve.
            if (tryingNumDic == null && (freeNumbers == null || freeNumbers.size() <= 0)) {
                SVProgressHUD.sharedView(this).showErrorWithStatus(getString(R.string.no_free_trial));
            } else {
                //Can Try Immediately
                if (tryingNumDic != null && tryingNumDic.containsKey("number")) {
                    InnerAppPurchasing.sharedInstance().startSubscribtion(this, productId);
                    return;
                } else {
                    final Map freeNumDic = (Map) freeNumbers.get(0);
                    String maskNumber = (String) freeNumDic.get("number");
                    String objectId = (String) freeNumDic.get("objectId");

                    String email = PhoneNumbersUtil.currentEmail();
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("email", email);
                    param.put("objectId", objectId);
                    param.put("extraTrial", 1);

                    final SVProgressHUD sv = SVProgressHUD.sharedView(this);
                    sv.show();
                    // A tap while a reservation is pending returns here without sending another
                    // request.
                    if (__isTryingNum) {
                        return;
                    }
                    __isTryingNum = true;
                    MLCloudManager.callFunctionInBackground("tryNumber", param, new FunctionCallback<HashMap>() {
                        @Override
                        public void done(HashMap object, MLException e) {

                            __isTryingNum = false;
                            sv.dismiss();
                            if (object != null) {
                                int code = (int) object.get("code");
                                if (code == 200) {
                                    // On success the entry leaves the pool and becomes
                                    // tryingNumDic, so later taps take the branch that reuses it.
                                    freeNumbers.remove(0);
                                    tryingNumDic = freeNumDic;
                                    InnerAppPurchasing.sharedInstance().startSubscribtion(ToSelectPackActivity.this, productId);
                                } else if (code == 201) {
                                    showErrorDialog(getString(R.string.youve_applied_test_number));
                                } else {
                                    SVProgressHUD.sharedView(ToSelectPackActivity.this).showErrorWithStatus(getString(R.string.free_trial_error));
                                }
                            } else {
                                SVProgressHUD.sharedView(ToSelectPackActivity.this).showErrorWithStatus(getString(R.string.network_error));
                            }
                        }
                    });
                }
            }
        } else {
            InnerAppPurchasing.sharedInstance().startSubscribtion(this, productId);
        }
        // Recorded so that purchaseRenewableComplete accepts the matching completion broadcast;
        // reset lets the picker open for this purchase.
        purchasingProductId = info.getProductId();
        hasPushToGetNumVC = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase helper gets the first chance at the result. Only when it does not consume
        // it is the picker's reply checked: resultCode 1 with didFinish true closes this screen as
        // well.
        if (!InnerAppPurchasing.sharedInstance().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == 1 && data != null) {
                boolean didFinish = data.getBooleanExtra("didFinish", false);
                if (didFinish) {
                    finish();
                }
            }
        }
    }
    //Check Free Number And Request Packages

    private void checkFreeNumbersThenRequestNumberPackages(boolean showHUD) {
        // The device's default country, for example "US", is sent as countryCode, and the first 10
        // pool entries are requested.
        String country = Locale.getDefault().getCountry();
        HashMap<String, Object> params = new HashMap<>();
        params.put("skip", 0);
        params.put("limit", 10);
        params.put("countryCode",country != null ? country : "");

        SVProgressHUD.sharedView(this).showWithStatus(getString(R.string.Loading));
        MLCloudManager.callFunctionInBackground("numberPool", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap object, MLException e) {
                // On failure freeNumbers keeps its previous value, and packages are still
                // requested below.
                if (object != null && (int) object.get("code") == 200) {
                    List result = (List) object.get("result");
                    freeNumbers = result;
                }
                // When showHUD is true the loading HUD is left up so requestNumberPackages can
                // reuse it.
                if (!showHUD) {
                    SVProgressHUD.sharedView(ToSelectPackActivity.this).dismiss();
                }

                requestNumberPackages(showHUD);
            }
        });
    }

    /**
     * Fetches the package list for the installation's locale. Only a code 200 response is cached
     * and shown; on failure the list already on screen stays and a network error is shown.
     */
    private void requestNumberPackages(final boolean showHUD) {

        final SVProgressHUD sv = SVProgressHUD.sharedView(this);
        if (showHUD) {
            sv.showWithStatus(getString(R.string.Loading));
        }
        String local = PhoneNumbersUtil.mlInstallationLocale();
        HashMap<String, Object> params = new HashMap<>();
        params.put("ver", 1.0);
        params.put("local", local);
        MLCloudManager.callFunctionInBackground("numberPackages", params, new FunctionCallback<HashMap>() {

            @Override
            public void done(HashMap object, MLException e) {
                // The HUD is dismissed here only when this method showed it.
                if (showHUD && sv.isShowing) {
                    sv.dismiss();
                }
                if (object != null && (int) object.get("code") == 200) {
                    PhoneNumbersUtil.saveMapToPreferences(kSelectPackCacheKey, object);
                    pickupDataThenRefresh(object, false);
                } else {
                    sv.showErrorWithStatus(getString(R.string.networkfailure));
                }
            }
        });
    }

    /**
     * Turns the "rp" list of a response into InAppPurchaseInfo rows for the adapter, and does
     * nothing when the map or its "rp" key is missing. The "tel" value is divided by 60 for the
     * minute count, so 1800 becomes 30 and any remainder is dropped.
     */
    private void pickupDataThenRefresh(Map mapData, boolean useCache) {

        if (mapData == null || !mapData.containsKey("rp")) return;
        allPackages = new ArrayList<>();

        List renewablePackages = (List) mapData.get("rp");
        renewablePackages = filteredRenewingPackages(renewablePackages);

        ArrayList packages = new ArrayList<>();
        for (Map pack : (List<Map>) renewablePackages) {
            InAppPurchaseInfo info = new InAppPurchaseInfo();
            info.setBeingSubscribeIAP(true);
            info.setPackageName((String) pack.get("package_name"));
            info.setSmsCount((int) pack.get("sms"));
            info.setMmsCount((int) pack.get("mms"));
            info.setTelMinuteCount((int) pack.get("tel") / 60);
            info.setAliveDuration((int) pack.get("duration"));
            info.setObjectId((String) pack.get("objectId"));
            info.setPriceDollar(String.valueOf(pack.get("price")));
            info.setProductId((String) pack.get("productId"));

            info.setType("rp");
            // The trial product is placed at the top only for fresh data with at least one free
            // number, yet it always goes into allPackages so lookups still find it.
            if (info.getProductId().equals(InnerAppPurchasing.kProductIdMonthWithTry)) {
                if (!useCache && freeNumbers != null && freeNumbers.size() > 0) {
                    packages.add(0, info);
                }
            } else {
                packages.add(info);
            }
            allPackages.add(info);
        }

        Log.d("DATA =", packages.toString());
        adapter.setProducts(packages);

        // Runs after every rebuild, whether the data are cached or fresh.
        checkUnFinishedRenewable();
    }

    /**
     * Resumes a purchase saved in preferences under "renewable.without.number1", with its expiry
     * in seconds stored beside it. An expired entry is removed. Otherwise, if the local database
     * reports the subscription unused, the generated transaction id is checked online through
     * checkOrderId. An unused order leads to the trial offer or the number picker, and a used one
     * clears the saved entry.
     */
    private void checkUnFinishedRenewable() {

        String productId = PhoneNumbersUtil.sharedPreferences().getString("renewable.without.number1", "");
        if (productId.length() > 0) {
            final long expireS = PhoneNumbersUtil.sharedPreferences().getLong("renewable.without.number.expire1", 0);
            // Current time in seconds. With expireS 100 and nowS 101 the entry is removed; with
            // equal values it is kept.
            long nowS = new Date().getTime() / 1000;
            if (expireS < nowS) {
                PhoneNumbersUtil.sharedPreferences().edit().remove("renewable.without.number1").commit();
                PhoneNumbersUtil.sharedPreferences().edit().remove("renewable.without.number.expire1").commit();
            } else {

                final String unFinishedProductId = productId;
                AppDatabase.sharedDatabase().checkSubscriptionUsed(unFinishedProductId, expireS, new AppDatabase.DBCallbackObject() {
                    @Override
                    public void onResponse(Object data) {

                        // A null answer counts as used, so nothing is offered.
                        boolean has = data != null ? (Boolean) data : true;
                        if (has) {
                            return;
                        }

                        String locatTransactionId = InnerAppPurchasing.sharedInstance().generatedTransactionIdForProductId(unFinishedProductId,expireS);
                        // An empty id means none could be generated, and the check stops here.
                        if (locatTransactionId.length() > 0) {
                            //CheckOnline
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("orderId", locatTransactionId);
                            MLCloudManager.callFunctionInBackground("checkOrderId", params, new FunctionCallback<HashMap>() {
                                @Override
                                public void done(HashMap result, MLException e) {
                                    // On a null or non-200 answer the preferences are kept, so the
                                    // next list rebuild retries.
                                    if (result == null || (int) result.get("code") != 200) {
                                        return;
                                    }
                                    boolean used = (boolean) result.get("used");
                                    if (!used) {
                                        if (unFinishedProductId.equals(InnerAppPurchasing.kProductIdMonthWithTry)) {
                                            // The trial is offered again only when a free number
                                            // is available to reserve.
                                            if (freeNumbers != null && freeNumbers.size() > 0) {
                                                showCanTryInfo(unFinishedProductId, expireS);
                                            }
                                        } else {
                                            showNumberSelectionForRenewable(unFinishedProductId);
                                        }
                                    } else {
                                        PhoneNumbersUtil.sharedPreferences().edit().remove("renewable.without.number1").commit();
                                        PhoneNumbersUtil.sharedPreferences().edit().remove("renewable.without.number.expire1").commit();
                                    }
                                }
                            });

                        }
                    }
                });
            }
        }
    }

    /**
     * Keeps the items whose subscriptionGroupId matches the screen's group. Inserting at index 0
     * reverses their order, so matching [A, B, C] yields [C, B, A]; a null list yields an empty
     * one.
     */
    private List filteredRenewingPackages(List<Map> packages) {
        ArrayList result = new ArrayList<>();
        if (packages == null) return result;

        int curGroupId = showSubscriptionIAPGroup;
        for (Map item : packages) {
            if ((int) item.get("subscriptionGroupId") == curGroupId) {
                result.add(0, item);
            }
        }
        return result;
    }

    /**
     * Offers to continue a free trial. The negative button, labelled OK, makes the reservation,
     * and the positive one, labelled Cancel, does nothing. Unlike startSubscribeToPackage, the
     * pool entry is removed before the server answers. On success the flow goes straight to
     * purchaseRenewableComplete with the stored expiry and starts no new purchase.
     */
    private void showCanTryInfo(final String productId,final long expire) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.free_try);
        builder.setMessage(R.string.you_can_continue_your_free);
        builder.setCancelable(false);
        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final Map freeNumDic = (Map) freeNumbers.get(0);
                freeNumbers.remove(0);
                tryingNumDic = freeNumDic;
                String maskNumber = (String) freeNumDic.get("number");
                String objectId = (String) freeNumDic.get("objectId");

                String email = PhoneNumbersUtil.currentEmail();
                HashMap<String, Object> param = new HashMap<>();
                param.put("email", email);
                param.put("objectId", objectId);
                param.put("extraTrial", 1);

                final SVProgressHUD sv = SVProgressHUD.sharedView(ToSelectPackActivity.this);
                sv.show();
                if (__isTryingNum) {
                    return;
                }
                __isTryingNum = true;
                MLCloudManager.callFunctionInBackground("tryNumber", param, new FunctionCallback<HashMap>() {
                    @Override
                    public void done(HashMap object, MLException e) {
                        __isTryingNum = false;
                        sv.dismiss();
                        if (object != null) {
                            int code = (int) object.get("code");
                            if (code == 200) {
                                // Set so the product id check in purchaseRenewableComplete passes.
                                purchasingProductId = productId;
                                purchaseRenewableComplete(productId, expire, null);
                            } else if (code == 201) {
                                showErrorDialog(getString(R.string.youve_applied_test_number));
                            } else {
                                sv.showErrorWithStatus(getString(R.string.free_trial_error));
                            }
                        } else {
                            sv.showErrorWithStatus(getString(R.string.network_error));
                        }
                    }
                });

            }
        });
        builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }


    /**
     * A missing product id or a non-positive expiry ends here, and only the failure value
     * "purchaseRenewableFaild" is reported to the user. For the trial product the reserved number
     * becomes the default, is saved in preferences under the current email and is stored as a
     * PhoneNumberInfo built from the package. Other products open the number picker.
     */
    private void purchaseRenewableComplete(String productId, long expire, String failure) {
        if (productId == null || expire <= 0) {
            if (failure != null && failure.equals("purchaseRenewableFaild")) {
                SVProgressHUD.sharedView(this).showErrorWithStatus(getString(R.string.purchase_failed));
            }
            return;
        }

        if (!productId.equals(purchasingProductId)) {
            return;
        }

        if (productId.equals(InnerAppPurchasing.kProductIdMonthWithTry)) {
            //Add one number to Database
            final SVProgressHUD sv = SVProgressHUD.sharedView(this);
            sv.show();
            // tryingNumDic is expected to be set by a reservation before a trial completion
            // reaches this point.
            String number = (String) tryingNumDic.get("number");
            CloudNumberService.updateDefaultMaskNumber(number);
            PhoneNumbersUtil.sharedPreferences().edit().putString(PhoneNumbersUtil.currentEmail(),number).commit();
            InAppPurchaseInfo selectedPack = null;
            for (InAppPurchaseInfo info : allPackages) {
                if (info.getProductId().equals(productId)) {
                    selectedPack = info;
                    break;
                }
            }
            if (selectedPack != null) {
                final InAppPurchaseInfo selPack = selectedPack;
                final PhoneNumberInfo numberModel = new PhoneNumberInfo(PhoneNumbersUtil.currentEmail(), number);
                // Each quota is a tenth of the package's value, using integer division: 30 minutes
                // gives 3 and 7 days gives 0.
                numberModel.setMinsCount(selPack.getTelMinuteCount() / 10);
                numberModel.setMessagesCount(selPack.getSmsCount() / 10);
                numberModel.setDaysCount(selPack.getAliveDuration() / 10);

                numberModel.setLeftMins(selPack.getTelMinuteCount() / 10);
                numberModel.setLeftMessages(selPack.getSmsCount() / 10);
                numberModel.setLeftDays(selPack.getAliveDuration() / 10);

                int groupId = InnerAppPurchasing.sharedInstance().groupIdForProductId(productId);
                numberModel.setSubscriptionGroupId(groupId);
                numberModel.setRecording(false);
                numberModel.setStatus(8);

                UserAccountsModel newUser = new UserAccountsModel();
                newUser.setEmail(PhoneNumbersUtil.currentEmail());
                newUser.setMaskNumber(number);
                // The two writes are chained: the user record is updated first and the number is
                // saved in its callback. The HUD is dismissed only after the save, and the success
                // flag of the first write is not checked.
                AppDatabase.sharedDatabase().updateUserCoins(newUser, new AppDatabase.DBCallbackMap() {
                    @Override
                    public void onResponse(boolean success, Map data) {

                        AppDatabase.sharedDatabase().saveMaskedNumber(numberModel, new AppDatabase.DBCallbackMap() {
                            @Override
                            public void onResponse(boolean success, Map data) {
                                sv.dismiss();
                                if (success) {

                                    // The unfinished marker is cleared only when it belongs to the
                                    // trial product.
                                    String unfinishedId = PhoneNumbersUtil.sharedPreferences().getString("renewable.without.number1", "");
                                    if (unfinishedId.equals(InnerAppPurchasing.kProductIdMonthWithTry)) {
                                        PhoneNumbersUtil.sharedPreferences().edit().remove("renewable.without.number1").commit();
                                        PhoneNumbersUtil.sharedPreferences().edit().remove("renewable.without.number.expire1").commit();
                                    }

                                    showSuccessDialog();
                                    // The transaction is reported to the server after the success
                                    // dialog is shown.
                                    InnerAppPurchasing.sharedInstance().checkTransactionThenReportServerForPorductId(productId,expire);
                                }
                            }
                        });
                    }
                });
            } else {
                // The package lookup failed, so the HUD is dismissed and nothing is saved.
                SVProgressHUD.sharedView(this).dismiss();
            }
        } else {
            showNumberSelectionForRenewable(productId);
        }
    }

    /**
     * Assigned in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver renewableReceiver;

    /**
     * Finds the package in allPackages and starts BoughtNumberActivity with request code 1, whose
     * reply is handled in onActivityResult. An unknown product id shows an error instead.
     */
    private void showNumberSelectionForRenewable(String productId) {
        InAppPurchaseInfo selectedPack = null;
        for (InAppPurchaseInfo info : allPackages) {
            if (info.getProductId().equals(productId)) {
                selectedPack = info;
                break;
            }
        }
        if (selectedPack != null) {
            // The picker is already open for this purchase, so nothing more is started.
            if (hasPushToGetNumVC) return;
            Intent intent = new Intent(ToSelectPackActivity.this, BoughtNumberActivity.class);
            intent.putExtra("selectedPackage", selectedPack);
            startActivityForResult(intent, 1);
            hasPushToGetNumVC = true;
        } else {
            SVProgressHUD.sharedView(this).showErrorWithStatus(getString(R.string.error_please_try_later));
        }


    }

    /**
     * Non-cancelable dialog whose OK button only dismisses it.
     */
    private void showErrorDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.oop));
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * Non-cancelable dialog; its OK button finishes this activity.
     */
    private void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.purchase_succeeded));
        builder.setMessage(getString(R.string.you_can_make_calls_and_send));
        builder.setCancelable(false);
        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }

    private void checkHasPackageCanBuy() {
    }
}
