/*
 * Wraps the library's BillingProcessor in one shared instance that starts purchases, receives the
 * billing callbacks and keeps subscription expiry data in step with backend cloud functions. A
 * subscription purchase, and the refresh run at startup, go through startRefreshingExpiredTime. It
 * verifies the newest receipt with "verifyGoogleReceipt", stores the expiry in seconds in shared
 * preferences under the product id, and records the order id in a map serialized to disk. For an
 * unexpired subscription it then reports to "refreshSubscription" through
 * reportServerExpiresDateInfo. Any product outside renewableProductIds is treated as a coin
 * recharge: it calls "addCoin", updates the local coin balance and consumes the purchase.
 * startObserving must run before any method that touches billingProcessor, because the processor
 * is only created there.
 */
package com.renravio.call.Tools;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.renravio.call.Models.PhoneNumberInfo;
import com.renravio.call.Models.UserAccountsModel;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.NumberService.UpdateAccountingHelper;
import com.dalvomex.FunctionCallback;
import com.dalvomex.MLCloudManager;
import com.dalvomex.DalvoMex;
import com.dalvomex.exception.MLException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the billing handler, and startObserving registers this shared instance with the
 * processor, so every purchase, error and initialization callback from the library arrives here.
 */
public class InnerAppPurchasing implements BillingProcessor.IBillingHandler{

    private String TAG = "InnerAppPurchasing";

    /**
     * Handed to the BillingProcessor constructor in startObserving together with the application
     * context.
     */
    private String kLincenseKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    /**
     * Stays null until startObserving runs, so purchase, lookup and refresh methods depend on that
     * call having happened first.
     */
    private BillingProcessor billingProcessor;

    /**
     * Subscription ids: the five listed in renewableProductIds and priced in
     * priceDollarForProductId.
     */
    public static String kProductIdWeekly = "com.renravio.call.phoneone";
    public static String kProductIdMonthWithTry = "com.renravio.call.freephone";
    public static String kProductIdMonth = "com.renravio.call.phonetwo";
    public static String kProductIdSmallYear = "com.renravio.call.phonethree";
    public static String kProductIdBigYear = "com.renravio.call.phonefour";

    /**
     * Coin pack ids are not in renewableProductIds, so onProductPurchased sends them down the
     * "addCoin" recharge path.
     */
    public static String kProductHandOfCoins = "com.renravio.call.pack1";
    public static String kProductPileOfCoins = "com.renravio.call.pack2";
    public static String kProductBagoOfCoins = "com.renravio.call.pack3";
    public static String kProductSackOfCoins = "com.renravio.call.pack4";
    public static String kProductBoxOfCoins = "com.renravio.call.pack5";

    /**
     * Prefix joined directly to a product id with no separator, for example
     * "lastRefreshRenewableTimecom.renravio.call.phoneone", to give each product its own
     * last-refresh timestamp.
     */
    private String kLastRefreshKey = "lastRefreshRenewableTime";

    /**
     * Created lazily by sharedInstance and then reused for the life of the process.
     */
    private static InnerAppPurchasing __instance;
    /**
     * Activity that started the purchase in progress, used to show the progress HUD from
     * callbacks; success and error paths reset it to null once they have updated the HUD.
     */
    private Activity curtActivity;

    /**
     * Id of the most recent purchase, subscribe or update request. onBillingError reads it to
     * decide whether to post the subscription failure notification, and it keeps its value after
     * the purchase ends.
     */
    private String purchasingProductId = "";
    /**
     * Maps keys of the form "productId_expirySeconds" to order ids returned by the server, and is
     * mirrored in orderIdRecord.txt in the app's files directory.
     */
    private HashMap orderIdRecord;

    /**
     * Loads the saved order id map when the instance is first created, so
     * generatedTransactionIdForProductId can answer before any new verification has run.
     */
    public static InnerAppPurchasing sharedInstance(){

        if (__instance == null) {
            __instance = new InnerAppPurchasing();
            __instance.loadCachedOrderIdRecord();
        }
        return __instance;
    }

    /**
     * Must be forwarded from the hosting activity's onActivityResult so the library can finish a
     * purchase flow; returns true when the library consumed the result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return billingProcessor.handleActivityResult(requestCode, resultCode, data);
    }

    public void startObserving() {
        // Uses the application context rather than an activity, so the processor is not tied to
        // any one screen's lifetime.
        billingProcessor = new BillingProcessor(DalvoMex.getApplicationContext(), kLincenseKey, this);
        billingProcessor.initialize();

        // Passing null refreshes the newest subscription among all renewable ids rather than one
        // specific product.
        startRefreshingExpiredTime(null);
    }

    /**
     * Returns the expiry in seconds written by the verification callbacks, or 0 when that product
     * was never verified on this device.
     */
    public long expirationOfProductId(String productId) {
        return PhoneNumbersUtil.sharedPreferences().getLong(productId, 0);
    }

    /**
     * Walks renewableProductIds in order, keeps the first stored subscription found, and swaps it
     * for a later one only when that one's purchase time is strictly after the kept one's, so ties
     * go to the earlier id in the list; returns "" when none exists.
     */
    public String latestPurchasedProductId() {
        TransactionDetails transactionDetails = null;

        for (String productId : (List<String>) renewableProductIds()) {
            TransactionDetails transaction = billingProcessor.getSubscriptionTransactionDetails(productId);
            if (transaction == null) {
                continue;
            }
            if (transactionDetails == null) {
                transactionDetails = transaction;
                continue;
            }
            // Compares the candidate's purchaseData.purchaseTime against the purchaseTime field of
            // the TransactionDetails currently kept.
            if (transaction.purchaseInfo.purchaseData.purchaseTime.after(transactionDetails.purchaseTime)) {
                transactionDetails = transaction;
            }
        }

        if (transactionDetails != null) {
            return transactionDetails.purchaseInfo.purchaseData.productId;
        }

        return "";
    }

    /**
     * Any failure, such as the missing file on first run, unreadable data or a wrong type, leaves
     * an empty map so later put calls have something to write to.
     */
    private void loadCachedOrderIdRecord() {
        try {
            File f = new File(DalvoMex.getApplicationContext().getFilesDir().getPath().concat("/orderIdRecord.txt"));
            FileInputStream inputStream = new FileInputStream(f);
            ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
            orderIdRecord = (HashMap)objectInputStream.readObject();
            objectInputStream.close();
        } catch (Exception e){
            orderIdRecord = new HashMap();
        }
    }

    /**
     * Rewrites the whole file from the in-memory map on each call; write errors are only printed,
     * so memory and disk may differ until the next successful save.
     */
    private void saveOrderIdRecord() {
        if (orderIdRecord != null){
            try{
                File f = new File(DalvoMex.getApplicationContext().getFilesDir().getPath().concat("/orderIdRecord.txt"));
                FileOutputStream outputStream = new FileOutputStream(f);
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
                objectOutputStream.writeObject(orderIdRecord);
                objectOutputStream.close();

            } catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Selects the newest subscription the same way latestPurchasedProductId does, then verifies it
     * and checks its order id with two chained cloud calls. The callback fires only when the
     * subscription is unexpired and the server says the order id is unused, so every other outcome
     * produces no callback at all.
     */
    public void checkLatestPurchaseInfo(final LatestPurchaseInfoCallback callback) {

        TransactionDetails transactionDetails = null;

        for (String productId : (List<String>) renewableProductIds()) {
            TransactionDetails transaction = billingProcessor.getSubscriptionTransactionDetails(productId);
            if (transaction == null) {
                continue;
            }
            if (transactionDetails == null) {
                transactionDetails = transaction;
                continue;
            }
            if (transaction.purchaseInfo.purchaseData.purchaseTime.after(transactionDetails.purchaseTime)) {
                transactionDetails = transaction;
            }
        }

        final TransactionDetails finalTransactionDetails = transactionDetails;

        // With no stored subscription this returns without ever calling the callback.
        if (transactionDetails == null) {
            return;
        }
        HashMap parameters = new HashMap();
        parameters.put("packageName", transactionDetails.purchaseInfo.purchaseData.packageName);
        parameters.put("purchaseToken", transactionDetails.purchaseInfo.purchaseData.purchaseToken);
        parameters.put("productId", transactionDetails.purchaseInfo.purchaseData.productId);
        parameters.put("autoRenewing", transactionDetails.purchaseInfo.purchaseData.autoRenewing);

        MLCloudManager.callFunctionInBackground("verifyGoogleReceipt", parameters, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap response, MLException error) {

                // Only a non-null response with code 200 counts as verified; anything else ends
                // the chain silently.
                if (response != null && (int)(response.get("code")) == 200) {
                    Map subscription = (Map)response.get("subscription");
                    // Converts milliseconds to seconds, for example 1700000000123 becomes
                    // 1700000000, which is the unit every stored expiry uses.
                    final long parsedExpire = (long)subscription.get("expiryTimeMillis") / 1000;

                    // Prefers the server's orderId and falls back to the one in the local purchase
                    // data when the response has none.
                    String tempOrderId = finalTransactionDetails.purchaseInfo.purchaseData.orderId;
                    if (subscription.containsKey("orderId")) {
                        tempOrderId = (String)subscription.get("orderId");
                    }
                    final String orderId = tempOrderId;
                    final String productId = finalTransactionDetails.purchaseInfo.purchaseData.productId;

                    PhoneNumbersUtil.sharedPreferences().edit().putLong(productId, parsedExpire).commit();

                    // The key joins product id and expiry in seconds, for example
                    // "com.renravio.call.phoneone_1700000000".
                    // generatedTransactionIdForProductId must build the key the same way to find
                    // the entry.
                    String orderIdKey = String.format("%s_%d", productId, parsedExpire);
                    // Unlike orderId above, this value comes straight from the subscription map,
                    // so the recorded entry is null when the response has no orderId.
                    String tranId = (String)subscription.get("orderId");
                    orderIdRecord.put(orderIdKey, tranId);
                    saveOrderIdRecord();


                    //是否过期
                    long nowTime = new Date().getTime()/1000;
                    // Both sides are in seconds; an expired subscription stops here, after its
                    // expiry and record have already been saved.
                    if (parsedExpire < nowTime) {
                        Log.d(TAG,"verifyGoogleReceipt expire --> "+parsedExpire);
                        return;
                    }

                    HashMap orderParameters = new HashMap();
                    orderParameters.put("orderId", orderId);
                    // Asks the server whether this order id has already been used before reporting
                    // the purchase as available.
                    MLCloudManager.callFunctionInBackground("checkOrderId", orderParameters, new FunctionCallback<HashMap>() {
                        @Override
                        public void done(HashMap response, MLException error) {
                            if (response != null && (int)(response.get("code")) == 200) {
                                boolean used = (boolean)(response.get("used"));
                                // The first argument is always true in this call.
                                if (!used && callback != null) {
                                    callback.latestPurchaseInfo(true, productId, parsedExpire);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the key exactly as the verification callbacks do, so for "com.renravio.call.phoneone"
     * and 1700000000 it looks up "com.renravio.call.phoneone_1700000000"; returns "" when there is
     * no entry.
     */
    public String generatedTransactionIdForProductId(String productId, long expire) {

        String orderIdKey = String.format("%s_%d", productId, expire);
        if (orderIdRecord.containsKey(orderIdKey)) {
            return (String)orderIdRecord.get(orderIdKey);
        }
        return "";
    }

    /**
     * Returns the stored subscription's raw responseData string, or "" when productId is null or
     * the library holds no transaction for it.
     */
    public String receiptStringForProduct(String productId) {
        String transactionId = "";
        if (productId != null) {
            TransactionDetails transactionDetails = billingProcessor.getSubscriptionTransactionDetails(productId);
            if (transactionDetails != null) {
                transactionId = transactionDetails.purchaseInfo.responseData;
            }
        }

        return transactionId;
    }


    /**
     * Fixed dollar prices for the five subscription ids only; the trial month costs the same as
     * the plain month, and coin packs have no entry.
     */
    public float priceDollarForProductId(String productId) {
        HashMap productIds = new HashMap();
        productIds.put(InnerAppPurchasing.kProductIdWeekly, 3.99f);
        productIds.put(InnerAppPurchasing.kProductIdMonth, 9.99f);
        productIds.put(InnerAppPurchasing.kProductIdSmallYear, 24.99f);
        productIds.put(InnerAppPurchasing.kProductIdBigYear, 59.99f);
        productIds.put(InnerAppPurchasing.kProductIdMonthWithTry, 9.99f);

        return (float)productIds.get(productId);
    }

    /**
     * Builds a new list on each call; its order decides ties in the newest-purchase scans, since
     * an equal purchase time keeps the earlier id.
     */
    public List renewableProductIds() {
        List array = new ArrayList();
        array.add(InnerAppPurchasing.kProductIdWeekly);
        array.add(InnerAppPurchasing.kProductIdMonthWithTry);
        array.add(InnerAppPurchasing.kProductIdMonth);
        array.add(InnerAppPurchasing.kProductIdSmallYear);
        array.add(InnerAppPurchasing.kProductIdBigYear);

        return array;
    }

    /**
     * One-time purchase flow used for coin packs, gated on both the billing service being
     * available and one-time purchases being supported.
     */
    public void startBuyProduct(Activity activity, String productId) {
        if (!BillingProcessor.isIabServiceAvailable(activity)) {
            Log.d(TAG, "In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
            showIAPServiceUnavailable(activity);
            return;
        }
        if (!billingProcessor.isOneTimePurchaseSupported()) {
            showIAPServiceUnavailable(activity);
            return;
        }

        Log.d(TAG, "startBuyProduct productId = "+productId);
        // curtActivity is set before purchase so that onProductPurchased and onBillingError can
        // show the HUD on this activity.
        curtActivity = activity;
        billingProcessor.purchase(activity, productId);
        purchasingProductId = productId;
    }

    /**
     * Subscription flow; the second gate uses isSubscriptionUpdateSupported, the same check as
     * startUpdateSubscription.
     */
    public void startSubscribtion(Activity activity, String productId) {
        if (!BillingProcessor.isIabServiceAvailable(activity)) {
            Log.d(TAG, "In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
            showIAPServiceUnavailable(activity);
            return;
        }
        if (!billingProcessor.isSubscriptionUpdateSupported()) {
            showIAPServiceUnavailable(activity);
            return;
        }

        Log.d(TAG, "startSubscribtion productId = "+productId);
        curtActivity = activity;
        billingProcessor.subscribe(activity, productId);
        purchasingProductId = productId;
    }

    /**
     * Replaces currentProductId with updateProductId through the library's update flow, and
     * records the new id as the one being purchased.
     */
    public void startUpdateSubscription(Activity activity, String currentProductId, String updateProductId) {
        if (!BillingProcessor.isIabServiceAvailable(activity)) {
            Log.d(TAG, "In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
            showIAPServiceUnavailable(activity);
            return;
        }
        if (!billingProcessor.isSubscriptionUpdateSupported()) {
            showIAPServiceUnavailable(activity);
            return;
        }

        Log.d(TAG, "startUpdateSubscription old = "+currentProductId+ " new = "+updateProductId);
        curtActivity = activity;
        billingProcessor.updateSubscription(activity, currentProductId, updateProductId);
        purchasingProductId = updateProductId;
    }

    /**
     * Non-cancelable dialog, so only the OK button, whose listener does nothing beyond the default
     * dismissal, closes it.
     */
    private void showIAPServiceUnavailable(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Oops!");
        builder.setMessage("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        builder.setCancelable(false);

        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Library callback after a purchase completes. Subscription ids go on to server verification
     * and reporting, while every other id is treated as a coin pack and credited through
     * "addCoin".
     */
    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails transactionDetails) {

        Log.d(TAG, "onProductPurchased productId = "+productId+ ", transaction = "+transactionDetails.toString());

        // The try only guards this diagnostic log of the purchase fields.
        try {
            Log.d(TAG, String.format("onProductPurchased ADD PurchaseInfo.responseData = %s, PurchaseInfo.purchaseData.STR = %s",
                    transactionDetails.purchaseInfo.responseData,
                    transactionDetails.purchaseInfo.purchaseData.toString()));
        } catch (Exception e) {
            Log.d(TAG, String.format("onProductPurchased ADD error = "+e.toString()));
        }

        PurchaseData purchaseData = transactionDetails.purchaseInfo.purchaseData;

        Log.d(TAG, String.format("onProductPurchased data = (orderId = %s,\n packageName = %s,\n productId = %s,\n purchaseTime = %s)",
                purchaseData.orderId,
                purchaseData.packageName,
                purchaseData.productId,
                purchaseData.purchaseTime
                ));

        Log.d(TAG, String.format("\n purchaseState = "+purchaseData.purchaseState+"\n developerPayload = "+purchaseData.developerPayload+"\n purchaseToken = "+purchaseData.purchaseToken+"\n autoRenewing = "+purchaseData.autoRenewing));

        List renewableIds = renewableProductIds();
        if (renewableIds.contains(productId)) {
            // Refreshes only this product; the completion notification follows only once the
            // server verifies it and the expiry is still in the future.
            startRefreshingExpiredTime(productId);
        } else{
            //recharge
            HashMap parameters = new HashMap();
            parameters.put("email", PhoneNumbersUtil.currentEmail());
            // Platform 1 is also sent with "refreshSubscription" in reportServerExpiresDateInfo.
            parameters.put("platform", 1);
            parameters.put("productId", productId);
            // The receipt sent is the raw responseData of the purchase.
            parameters.put("receipt", transactionDetails.purchaseInfo.responseData);

            if (curtActivity != null) {
                SVProgressHUD.sharedView(curtActivity).show();
            }

            MLCloudManager.callFunctionInBackground("addCoin", parameters, new FunctionCallback<HashMap>() {
                @Override
                public void done(HashMap response, MLException e) {

                    // Success needs no error, a non-null response and code 200; any other outcome
                    // goes to the failure branch.
                    if (e == null && response != null && (int)response.get("code") == 200) {
                        int coin = (int)response.get("coin");
                        UserAccountsModel userAccountsModel = new UserAccountsModel();
                        userAccountsModel.setEmail(PhoneNumbersUtil.currentEmail());
                        userAccountsModel.setMaskNumber(PhoneNumbersUtil.currentNumber());
                        userAccountsModel.setCoins(coin);

                        // Stores the coin total returned by the server rather than adding to the
                        // local balance.
                        AppDatabase.sharedDatabase().updateUserCoins(userAccountsModel, new AppDatabase.DBCallbackMap() {
                            @Override
                            public void onResponse(boolean ret, Map map) {
                                Log.d(TAG, "SUCCESS ");
                                if (curtActivity != null) {
                                    SVProgressHUD.sharedView(curtActivity).showSuccessWithStatus("Successfully");
                                    curtActivity = null;
                                }

                                // Consumed only after the server credit and the local update, so
                                // Play allows the same pack to be bought again; the failure branch
                                // leaves the purchase unconsumed.
                                billingProcessor.consumePurchase(productId);
                                NotificationCenter.postNotification(DalvoMex.getApplicationContext(),NotificationType.kPurchaseCoinsSuccessNotification, null);
                            }
                        });
                    } else {
                        // On failure the HUD is dismissed without a status and a failure
                        // notification is posted.
                        if (curtActivity != null) {
                            SVProgressHUD.sharedView(curtActivity).dismiss();
                            curtActivity = null;
                        }
                        NotificationCenter.postNotification(DalvoMex.getApplicationContext(),NotificationType.kPurchaseCoinsFaildNotification, null);
                    }
                }
            });
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Log.d(TAG, "onPurchaseHistoryRestored");
    }

    /**
     * Shows the error HUD for any purchase in progress. The subscription failure notification is
     * posted only when the last requested product is a renewable id, so coin pack errors produce
     * just the HUD.
     */
    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {

        Log.d(TAG, "onBillingError errorCode = "+errorCode);

        if (error != null) {
            Log.d(TAG, "onBillingError ERROR = "+error.toString());
        }
        if (curtActivity != null) {
            SVProgressHUD.sharedView(curtActivity).showErrorWithStatus("Failed");
            curtActivity = null;
        }

        List renewableIds = renewableProductIds();
        if (renewableIds.contains(purchasingProductId)) {
            HashMap<String, String> purchaseCompleteUserInfo = new HashMap<String, String>();
            purchaseCompleteUserInfo.put("failed", "purchaseRenewableFaild");
            NotificationCenter.postNotification(DalvoMex.getApplicationContext(), NotificationType.kPurchaseRenewablePackageComplete, purchaseCompleteUserInfo);
        }
    }

    @Override
    public void onBillingInitialized() {
        Log.d(TAG, "onBillingInitialized");
    }

    /**
     * A null id means the newest subscription among all renewable ids, while a non-null id checks
     * only that product. Only the non-null case can post the completion notification.
     */
    private void startRefreshingExpiredTime(final String refreshingProductId) {
        TransactionDetails transactionDetails = null;

        if (refreshingProductId == null) {

            for (String productId : (List<String>) renewableProductIds()) {
                TransactionDetails transaction = billingProcessor.getSubscriptionTransactionDetails(productId);
                if (transaction == null) {
                    continue;
                }
                if (transactionDetails == null) {
                    transactionDetails = transaction;
                    continue;
                }
                if (transaction.purchaseInfo.purchaseData.purchaseTime.after(transactionDetails.purchaseTime)) {
                    transactionDetails = transaction;
                }
            }
        } else {
            transactionDetails = billingProcessor.getSubscriptionTransactionDetails(refreshingProductId);
        }

        if (transactionDetails != null) {
            HashMap parameters = new HashMap();
            parameters.put("packageName", transactionDetails.purchaseInfo.purchaseData.packageName);
            parameters.put("purchaseToken", transactionDetails.purchaseInfo.purchaseData.purchaseToken);
            parameters.put("productId", transactionDetails.purchaseInfo.purchaseData.productId);
            parameters.put("autoRenewing", transactionDetails.purchaseInfo.purchaseData.autoRenewing);

            final TransactionDetails finalTransactionDetails = transactionDetails;
            MLCloudManager.callFunctionInBackground("verifyGoogleReceipt", parameters, new FunctionCallback<HashMap>() {
                @Override
                public void done(HashMap response, MLException e) {

                    if (response != null && (int)(response.get("code")) == 200) {
                        Map subscription = (Map)response.get("subscription");
                        long parsedExpire = (long)subscription.get("expiryTimeMillis") / 1000;

                        PhoneNumbersUtil.sharedPreferences().edit().putLong(finalTransactionDetails.purchaseInfo.purchaseData.productId, parsedExpire).commit();

                        // Same key format as generatedTransactionIdForProductId uses for lookups.
                        String orderIdKey = String.format("%s_%d", finalTransactionDetails.purchaseInfo.purchaseData.productId, parsedExpire);
                        String tranId = (String)subscription.get("orderId");
                        orderIdRecord.put(orderIdKey, tranId);
                        saveOrderIdRecord();

                        //是否过期
                        long nowTime = new Date().getTime()/1000;
                        // An expired subscription stops before reporting and notification, but its
                        // expiry and order id record are already saved above.
                        if (parsedExpire < nowTime) {
                            Log.d(TAG,"verifyGoogleReceipt expire --> "+parsedExpire);
                            return;
                        }

                        String productId = finalTransactionDetails.purchaseInfo.purchaseData.productId;
                        //上报
                        reportServerExpiresDateInfo(parsedExpire, productId, finalTransactionDetails);

                        // The startup refresh passes null, so it reports to the server but never
                        // posts the completion notification.
                        if (refreshingProductId != null && refreshingProductId.equals(productId)) {
                            HashMap<String, String> purchaseCompleteUserInfo = new HashMap<String, String>();
                            purchaseCompleteUserInfo.put("productId", refreshingProductId);
                            purchaseCompleteUserInfo.put("expire", String.valueOf(parsedExpire));

                            Log.d("a", Thread.currentThread().getName());
                            NotificationCenter.postNotification(DalvoMex.getApplicationContext(), NotificationType.kPurchaseRenewablePackageComplete, purchaseCompleteUserInfo);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns silently for a null or empty id or when the library holds no transaction for it;
     * expire is in seconds, as reportServerExpiresDateInfo expects.
     */
    public void checkTransactionThenReportServerForPorductId(String productId, long expire) {
        if (productId == null || productId.length() == 0) {
            return;
        }
        TransactionDetails transactionDetails = billingProcessor.getSubscriptionTransactionDetails(productId);

        if(transactionDetails==null){
             return;
        }

        reportServerExpiresDateInfo(expire, productId, transactionDetails);
    }

    /**
     * Takes the expiry in seconds and ignores past values. It finds the user's local number in the
     * product's subscription group, or else saves the product as pending. It then calls
     * "refreshSubscription" at most once per 24 hours per product and updates local accounting on
     * success.
     */
    private void reportServerExpiresDateInfo(long expires, final String forProductId, final TransactionDetails transactionInfo) {
        // The value logged is the current time in milliseconds, not expires.
        Log.d(TAG, String.format("tellServerExpiresDateInfo expiresDataS is %s, will discard if before NOW", new Date().getTime()));

        long nowTime = new Date().getTime() / 1000;

        if (expires < nowTime) {
            return;
        }

        Log.d(TAG, String.format("Debug renewable IAP: tellServerExpiresDate, date = %s, productId = %s", expires, forProductId));
        // groupIdForProductId returns 0, so this matches every number whose group id is 0 or
        // negative.
        int iapGroup = groupIdForProductId(forProductId);

        final String email =  PhoneNumbersUtil.currentEmail();

        AppDatabase.sharedDatabase().userNumbersWithEmail(email, new AppDatabase.DBCallbackList() {
            @Override
            public void onResponse(List arr) {
                String nstrNumber = "";
                boolean hasNumber = false;

                for (PhoneNumberInfo obj : (List<PhoneNumberInfo>)arr) {

                    int subId = obj.getSubscriptionGroupId();

                    // Negative group ids are treated as group 0.
                    if (subId < 0) {
                        subId = 0;
                    }

                    // When several numbers match, the last one in the list is used.
                    if (iapGroup == subId) {
                        hasNumber = true;
                        nstrNumber = obj.getLocalMaskNumber();
                    }

                }

                // With no matching number, the product and expiry are saved under fixed keys,
                // overwriting any earlier pending pair.
                if (hasNumber==false) {
                    PhoneNumbersUtil.sharedPreferences().edit().putString("renewable.without.number1", forProductId).commit();
                    PhoneNumbersUtil.sharedPreferences().edit().putLong("renewable.without.number.expire1", expires).commit();
                    return;
                }

                if (nstrNumber.length() <= 0) {
                    return;
                }

                // refresh at most once a day per product
                final String lastRefreshTimeKey = kLastRefreshKey.concat(forProductId);
                long lastRefreshTime = PhoneNumbersUtil.sharedPreferences().getLong(lastRefreshTimeKey, 0);
                long nowTime = new Date().getTime();
                // Values are milliseconds and 86400000 is 24 hours; for example, a last refresh at
                // 1000 with now at 86400999 gives 86399999, so the call is skipped.
                if (nowTime - lastRefreshTime < 86400000) {
                    return;
                }

                String localeIdentifier = PhoneNumbersUtil.mlInstallationLocale();
                // The receipt sent is the raw responseData of the stored transaction.
                String transactionId = transactionInfo.purchaseInfo.responseData;

                final String finalNstrNumber = nstrNumber;
                HashMap parameters = new HashMap();
                parameters.put("email", email);
                parameters.put("number", nstrNumber);
                parameters.put("expire", expires);
                parameters.put("productId", forProductId);
                parameters.put("receipt", transactionId);
                parameters.put("locale", localeIdentifier);
                parameters.put("platform", 1);

                MLCloudManager.callFunctionInBackground("refreshSubscription", parameters, new FunctionCallback<HashMap>() {
                    @Override
                    public void done(HashMap response, MLException error) {
                        if (error == null && response != null) {
                            // The timestamp is written only after a successful call, so a failed
                            // refresh is retried the next time this runs.
                            PhoneNumbersUtil.sharedPreferences().edit().putLong(lastRefreshTimeKey, new Date().getTime()).commit();

                            UpdateAccountingHelper.updateAccountingInBackground(false);

                            AppDatabase.sharedDatabase().updateSubscriptionInfoForNumber(finalNstrNumber, forProductId, expires);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns 0 for every product id, which puts all products in one group.
     */
    public int groupIdForProductId(String productId) {
        return 0;
    }

    /**
     * Receives the verified, unused subscription from checkLatestPurchaseInfo, with the expiry in
     * seconds.
     */
    public interface LatestPurchaseInfoCallback{
        void latestPurchaseInfo(boolean b, String productId, long parsedExpire);
    }

}
