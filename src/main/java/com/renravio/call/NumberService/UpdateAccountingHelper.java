/*
 * Keeps the signed-in account and its phone numbers in step with the server.
 * updateAccountingInBackground sends one "userInfo" cloud call and passes the reply down a chain:
 * account fields and coins are stored first, then the number list is filtered and saved to the
 * local database (or cleared when the server sends none), and kUserInfoLoaded is set when that
 * database step reports back. When the account has no numbers but a recent purchase exists, a
 * dialog lets the user pick a new number, either through the renewal screen or through a one-off
 * free trial number. Other methods re-fetch "userInfo" only for the coin balance or hand the raw
 * reply to a caller.
 */
package com.renravio.call.NumberService;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.renravio.call.BuyNumbers.BoughtNumberActivity;
import com.renravio.call.MainActivity;
import com.renravio.call.Models.InAppPurchaseInfo;
import com.renravio.call.Models.PhoneNumberInfo;
import com.renravio.call.Models.UserAccountsModel;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.Tools.InnerAppPurchasing;
import com.renravio.call.Tools.NotificationCenter;
import com.renravio.call.Tools.NotificationType;
import com.dalvomex.FunctionCallback;
import com.dalvomex.MLCloudManager;
import com.dalvomex.MLInstallation;
import com.dalvomex.DalvoMex;
import com.dalvomex.exception.MLException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UpdateAccountingHelper {

    /**
     * Set to true only in the database callbacks of updateMaskNumberWithMaskNumbers and
     * cleanMaskNumbersInfoCompleteHandler, whether or not that database step succeeded. It is
     * never set back to false here.
     */
    private static boolean kUserInfoLoaded = false;
    private static int kSocialNumberCount = 0;

    /**
     * Blocks a second updateAccountingInBackground while its "userInfo" request is still waiting.
     * It is set just before the request is sent and cleared as the first step of the reply
     * callback.
     */
    private static boolean isLoading = false;

    public static boolean userInfoBeLoaded() {
        return kUserInfoLoaded;
    }

    /**
     * Returns a random number from 105 to 299 that stays the same for the life of the process.
     * Math.random() is in [0, 1), so (int)(r * 195) is 0 to 194, plus 105. Because the result is
     * never 0, the first value is cached and never drawn again.
     */
    public static int socialNumberCount() {
        if (kSocialNumberCount == 0) {
            kSocialNumberCount = (int) (Math.random() * 195) + 105;
        }
        return kSocialNumberCount;
    }

    /**
     * Does nothing unless there is a non-empty current email and an installation id. It also does
     * nothing while an earlier call is still waiting. isFirstLaunch is passed on to
     * updateMaskNumberWithMaskNumbers, where it decides whether numbers with status 9 are
     * released.
     */
    public static void updateAccountingInBackground(final boolean isFirstLaunch) {
        if(isLoading){
            return;
        }

        String email = PhoneNumbersUtil.currentEmail();
        MLInstallation currentInstallation = MLInstallation.getCurrentInstallation();
        String currentInstallationId = currentInstallation.getInstallationId();
        if (email != null && email.length() != 0 && currentInstallationId != null) {
            final boolean pushMessageContent = PhoneNumbersUtil.sharedPreferences().getBoolean("PushMessageContent", false);
            // Set only once every check has passed, so a call that returns early never leaves the
            // guard stuck.
            isLoading = true;
            Map<String, Object> params = new HashMap<>();
            params.put("email", email);
            params.put("currentInstallationId", currentInstallationId);
            params.put("pushMessageContent", pushMessageContent);
            params.put("platform", 1);

            // The push token and the "fcm" push type are sent only when a token was stored
            // earlier. Without one, the server gets the request without push routing details.
            String deviceToken = PhoneNumbersUtil.sharedPreferences().getString("deviceToken", null);
            if(deviceToken!=null){
                params.put("deviceToken", deviceToken);
                params.put("pushType", "fcm");
            }
            MLCloudManager.callFunctionInBackground("userInfo", params, new FunctionCallback<HashMap>() {
                @Override
                public void done(HashMap map, MLException e) {
                    // Cleared before the reply is inspected, so a failed or non-200 reply still
                    // allows the next call.
                    isLoading = false;
                    if (map != null && (int) map.get("code") == 200) {
                        boolean canTry = (boolean)map.get("canTry");
                        // A false "canTry" flag is kept in preferences as "haveUsedAppKey".
                        // Nothing here ever sets it back to false.
                        if (!canTry) {
                            PhoneNumbersUtil.sharedPreferences().edit().putBoolean("haveUsedAppKey", true).commit();
                        }
                        final Map userInfo = (Map) map.get("userInfo");
                        final List<Map> numbers = (List<Map>) map.get("numbers");
                        AirplaneHelper.storeNumberInfos(numbers);
                        // Only the first number's status is kept in preferences. An empty or
                        // missing list leaves the earlier stored status as it was.
                        if(numbers != null && numbers.size() > 0) {
                            int status = (int) numbers.get(0).get("status");
                            PhoneNumbersUtil.sharedPreferences().edit().putInt("status", status).commit();
                        }
                        // The number update waits until the account info is stored. A null
                        // "numbers" list clears every local masked number, while an empty list
                        // still goes through updateMaskNumberWithMaskNumbers. There it leads to
                        // updateAndCleanMaskedNumbers with an empty list.
                        UpdateAccountingHelper.updateUserAccountInfoWithDic(userInfo, numbers, new AppDatabase.DBCallbackVoid() {
                            @Override
                            public void onResponse() {
                                if (numbers != null) {
                                    UpdateAccountingHelper.updateMaskNumberWithMaskNumbers((String) userInfo.get("email"), numbers, isFirstLaunch);
                                } else {
                                    UpdateAccountingHelper.cleanMaskNumbersInfoCompleteHandler(null);
                                }
                            }
                        });

                        // With no numbers on the server, a purchase that is still recorded on the
                        // device shows the choose-number dialog straight away. This path does not
                        // make the "checkOrderId" check that showChooseAlertControllerForProductId
                        // makes.
                        if (numbers == null || numbers.size() == 0) {
                            InnerAppPurchasing.sharedInstance().checkLatestPurchaseInfo(new InnerAppPurchasing.LatestPurchaseInfoCallback() {
                                @Override
                                public void latestPurchaseInfo(boolean hasPurchase, String productId, long expireAtS) {
                                    if (hasPurchase) {
                                        justShowChooseNumberAlertForProductId(productId, expireAtS);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds a UserAccountsModel from the server map and stores it through updateUserCoins. The
     * handler runs right after that request is issued, not from a database callback, so the
     * caller's next step does not wait for the write. An empty or missing email skips all storage
     * but still calls the handler, so the chain in updateAccountingInBackground goes on.
     */
    public static void updateUserAccountInfoWithDic(Map userInfo, List<Map> numbers, final AppDatabase.DBCallbackVoid handler) {
        String email = (String) userInfo.get("email");
        if (email == null || email.length() == 0) {
            if (handler != null) {
                handler.onResponse();
            }
            return;
        }


        List<String> numberList = new ArrayList<>();
        // nullToEmpty lets a missing "numbers" list give an empty numberList instead of failing in
        // the loop.
        for (Map mobilePhone : PhoneNumbersUtil.nullToEmpty(numbers)) {
            numberList.add((String) mobilePhone.get("number"));
        }

        UserAccountsModel user = new UserAccountsModel();
        user.setEmail(email);
        user.setCoins((int) userInfo.get("coin"));
        user.setMaskNumber((String) userInfo.get("default_mask_number"));
        user.setPhotoUrl((String) userInfo.get("photoUrl"));
        user.setSocialName((String) userInfo.get("socialName"));
        user.setGender((int) userInfo.get("gender"));
        user.setAge((int) userInfo.get("age"));
        user.setRandomMessaging((boolean) userInfo.get("randomMessaging"));

        // When the server sends a list of photos, they are joined with "__+__" into one string and
        // replace the single "photoUrl" set above. For example, ["a", "b"] is stored as "a__+__b".
        List<String> photoUrls = (List<String>) userInfo.get("photoUrls");
        if (photoUrls != null && photoUrls.size() > 0) {
            user.setPhotoUrl(TextUtils.join("__+__", photoUrls));
        }

        // The default mask number is stored in preferences under the email itself as the key. If
        // currentNumber() reports empty and the server lists any number, the next write replaces
        // that value with the first listed number.
        PhoneNumbersUtil.sharedPreferences().edit().putString(email, user.getMaskNumber()).commit();
        if (PhoneNumbersUtil.currentNumber().length() <= 0 && numberList.size() > 0) {
            PhoneNumbersUtil.sharedPreferences().edit().putString(email, numberList.get(0)).commit();
        }
        AppDatabase.sharedDatabase().updateUserCoins(user, null);
        if (handler != null) {
            handler.onResponse();
        }
    }

    /**
     * Turns each server number map into a PhoneNumberInfo and then replaces the local set in one
     * call to updateAndCleanMaskedNumbers. Entries with an empty number or an expired package are
     * left out. Status-9 entries on a first launch are released on the server and also left out of
     * the local set.
     */
    public static void updateMaskNumberWithMaskNumbers(String email, List<Map> mobilePhones, boolean isFirstLaunch) {
        List<PhoneNumberInfo> numbers = new ArrayList<>();

        for (Map data : PhoneNumbersUtil.nullToEmpty(mobilePhones)) {
            final String mobileNumber = (String)data.get("number");
            if(mobileNumber != null && mobileNumber.length() > 0) {
                PhoneNumberInfo numberModel = new PhoneNumberInfo(email, mobileNumber);
                // Server limits come in seconds and are turned into whole minutes by integer
                // division. For example, 119 seconds gives 1 minute and 59 seconds gives 0.
                numberModel.setMinsCount((int) data.get("max_seconds") / 60);
                numberModel.setMessagesCount((int) data.get("max_messages"));
                numberModel.setImagesCount((int) data.get("max_images"));

                numberModel.setLeftMins((int) data.get("package_seconds") / 60);
                numberModel.setLeftMessages((int) data.get("package_messages"));
                numberModel.setLeftImages((int) data.get("package_images"));

                numberModel.setNickName((String) data.get("nickName"));
                numberModel.setMemo((String) data.get("memo"));

                numberModel.setRecording((boolean) data.get("recording"));

                numberModel.setSubscriptionGroupId((int) data.get("subscriptionGroupId"));
                numberModel.setSubProductId((String) data.get("subscription_product_id"));

                numberModel.setGreetingFile((String) data.get("greetingFile"));
                numberModel.setVoicemailTimeout((int) data.get("voicemailTimeout"));

                // Current time in Unix seconds, the same unit the package and subscription
                // timestamps are compared in.
                long nowTimestamp = new Date().getTime() / 1000;
                int packageExpiredAt = (int) data.get("package_expiration");
                // The skip is decided by "package_expiration" alone. A later
                // "subscription_expiration" does not keep a number whose package has already
                // expired.
                if (packageExpiredAt < nowTimestamp) {//过期的 过滤
                    Log.d("UpdateAccountingHelper", "filter number=" + mobileNumber);
                    continue;
                } else {

                    int subscription_expiration = 0;
                    if (data.get("subscription_expiration") != null) {
                        subscription_expiration = (int) data.get("subscription_expiration");
                    }
                    // The later of the two expiry times sets the day counts. A missing
                    // subscription expiry counts as 0, so the package expiry is used alone.
                    int expire_time = Math.max(packageExpiredAt, subscription_expiration);

                    // Whole days from package start to expiry, using 86400 seconds per day and
                    // integer division. For example, a start of 1,000,000 and an expiry of
                    // 3,592,000 differ by 2,592,000 seconds, which gives 30 days.
                    int days = ((int) expire_time - (int) data.get("package_starttime")) / 86400;
                    numberModel.setDaysCount(days);
                    //剩余时间
                    long leftSeconds = expire_time - nowTimestamp;
                    // Whole days still left, rounded down. 86,399 seconds left gives 0 days, and
                    // Math.max keeps the value from going below 0.
                    numberModel.setLeftDays(Math.max(0, (int) (leftSeconds / 86400)));
                    numberModel.setStatus((int) data.get("status"));
                    // On a first launch, a status-9 number is released through "unTryNumber" and
                    // is never added to the local list. The outcome is only logged, so a failed
                    // release still leaves the number out of local storage. On any later launch,
                    // status-9 numbers are kept like any other.
                    if(numberModel.getStatus() == 9 && isFirstLaunch){
                        final String objectId = (String) data.get("objectId");
                        Map<String, Object> params = new HashMap<>();
                        params.put("email", PhoneNumbersUtil.currentEmail());
                        params.put("objectId", objectId);

                        MLCloudManager.callFunctionInBackground("unTryNumber", params, new FunctionCallback<HashMap>() {
                            @Override
                            public void done(HashMap map, MLException e) {
                                if(map != null && (Integer)map.get("code") == 200) {
                                    Log.d("UpdateAccountingHelper", "untry number success =" + mobileNumber);
                                }
                                else{
                                    Log.d("UpdateAccountingHelper", "untry number failed =" + mobileNumber);
                                }
                            }
                        });
                    }
                    else{
                        numbers.add(numberModel);
                    }

                }
            }
        }

        // Even an empty list is passed on. The completion marks user info as loaded and posts
        // kDidUpdatedUserInfoNotification so listeners can reload, whatever isSuccess is.
        AppDatabase.sharedDatabase().updateAndCleanMaskedNumbers(numbers, new AppDatabase.DBCallbackMap() {
            @Override
            public void onResponse(boolean isSuccess, Map info) {
                kUserInfoLoaded = true;
                NotificationCenter.postNotification(DalvoMex.getApplicationContext(), NotificationType.kDidUpdatedUserInfoNotification, null);
            }
        });
    }

    /**
     * Clears every locally stored masked number, then marks user info as loaded and calls the
     * optional handler. This runs whether or not the clear succeeded.
     */
    public static void cleanMaskNumbersInfoCompleteHandler(final AppDatabase.DBCallbackVoid handler) {
        AppDatabase.sharedDatabase().cleanAllMaskedNumbersCompletion(new AppDatabase.DBCallbackMap() {
            @Override
            public void onResponse(boolean isSuccess, Map info) {
                kUserInfoLoaded = true;
                if (handler != null) {
                    handler.onResponse();
                }
            }
        });
    }

    /**
     * Shows the choose-number dialog only after the server confirms that this purchase's order id
     * has not been used yet. A missing email, an empty transaction id, a network error, a non-200
     * code or "used" being true all end quietly with no dialog.
     */
    public static void showChooseAlertControllerForProductId(final String productId, final long expireAtS) {

        final String email = PhoneNumbersUtil.currentEmail();
        if (email == null || email.length() == 0) {
            return;
        }
        String transactionId = InnerAppPurchasing.sharedInstance().generatedTransactionIdForProductId(productId, expireAtS);
        if (transactionId == null || transactionId.length() == 0) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", transactionId);
        MLCloudManager.callFunctionInBackground("checkOrderId", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, MLException e) {
                //如果已经用过该orderId 则不显示选号对话框
                if (map != null
                        && (Integer)map.get("code") == 200
                        &&(boolean)map.get("used") == false) {
                    justShowChooseNumberAlertForProductId(productId, expireAtS);
                }
            }
        });
    }

    /**
     * Every dialog, progress HUD and Intent in this class is built on the activity that
     * MainActivity.mainContext() returns.
     */
    private static MainActivity getTopActivity() {
        return MainActivity.mainContext();

    }

    /**
     * The notification is posted before the dialog is built, so listeners hear about it before
     * anything is shown. The dialog cannot be cancelled, so the user has to press one of its two
     * buttons. AlertDialog buttons dismiss the dialog by default, so "Cancel" only closes it.
     */
    private static void justShowChooseNumberAlertForProductId(final String productId, final long expireS) {
        NotificationCenter.postNotification(DalvoMex.getApplicationContext(), NotificationType.kWillShowReSelectNumberDialogNotification, null);
        // Create a new Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(getTopActivity());

//Setting message manually and performing action on button click
        builder.setTitle("Select new number");
        builder.setMessage("The purchase failed or login expired, please select a new number. (Free and no charge.)");
        builder.setCancelable(false);
        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // "OK" asks the server for the package list in the installation's locale and keeps a
        // progress HUD up while it waits. It then picks the package whose productId matches the
        // purchase and, if several match, keeps the last one.
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String locale = PhoneNumbersUtil.mlInstallationLocale();
                Map<String, Object> params = new HashMap<>();
                params.put("ver", 200);
                params.put("locale", locale);

                // The HUD stays up here and is dismissed later, either in this callback before the
                // renewal screen opens or in loadNumberPoolThenPurchase.
                SVProgressHUD.sharedView(getTopActivity()).showWithStatus("");
                MLCloudManager.callFunctionInBackground("numberPackages", params, new FunctionCallback<HashMap>() {
                    @Override
                    public void done(HashMap map, MLException e) {

                        if (map != null && (int) map.get("code") == 200) {
                            List<Map> packages = (List<Map>) map.get("rp");
                            InAppPurchaseInfo package_evan = null;
                            for (Map package_ : packages) {
                                String producId_ = (String) package_.get("productId");
                                if (producId_.equals(productId)) {
                                    package_evan = new InAppPurchaseInfo();
                                    package_evan.setBeingSubscribeIAP(true);
                                    package_evan.setPackageName((String) package_.get("package_name"));
                                    package_evan.setSmsCount((int) package_.get("sms"));
                                    package_evan.setMmsCount((int) package_.get("mms"));
                                    package_evan.setTelMinuteCount((int) package_.get("tel"));
                                    package_evan.setAliveDuration((int) package_.get("duration"));
                                    package_evan.setObjectId((String) package_.get("objectId"));
                                    package_evan.setPriceDollar(String.valueOf(package_.get("price")));
                                    package_evan.setProductId((String) package_.get("productId"));
                                    package_evan.setType("rp");
                                }
                            }

                            if (package_evan == null) return;

                            // Only the month-with-trial product gets a free pool number right
                            // away. Every other product opens BoughtNumberActivity in renew mode,
                            // with the package and the purchase expiry.
                            if (productId.equals(InnerAppPurchasing.kProductIdMonthWithTry)) {
                                loadNumberPoolThenPurchase(productId, expireS, package_evan);
                            } else {
                                SVProgressHUD.sharedView(getTopActivity()).dismiss();
                                //buy number again
                                Intent intent = new Intent(getTopActivity(), BoughtNumberActivity.class);
                                intent.putExtra("selectedPackage", package_evan);
                                intent.putExtra("toRenewNumber", true);
                                intent.putExtra("numberExpiration", expireS);

                                getTopActivity().startActivity(intent);
                            }

                        } else {
                            SVProgressHUD.sharedView(getTopActivity()).showErrorWithStatus("Network failure, please try again later!");
                        }
                    }
                });
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Takes the first free number from the pool for the device's country and claims it with
     * "tryNumber" and "extraTrial" set to 1. It then saves the account and the number locally, in
     * that order. Every failure path shows an error on the HUD instead of a dialog.
     */
    private static void loadNumberPoolThenPurchase(final String productId, final long expireS, final InAppPurchaseInfo packageInfo) {
        String country = Locale.getDefault().getCountry();
        Map<String, Object> params = new HashMap<>();

        // skip 0 with limit 1 asks for a single number, the first one the server returns.
        params.put("skip", 0);
        params.put("limit", 1);
        // The device country code, under the key the login screen's pool request uses too.
        params.put("countryCode" ,country != null ? country:"");

        MLCloudManager.callFunctionInBackground("numberPool", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, MLException e) {
                if (map != null && (int) map.get("code") == 200) {
                    final List<Map> mobileNumDic = (List<Map>) map.get("result");
                    if (mobileNumDic == null || mobileNumDic.size() == 0) {
                        SVProgressHUD.sharedView(getTopActivity()).showErrorWithStatus("No free trail number now, please try again later!");
                        return;
                    }

                    // Only the first pool entry is claimed. Its "number" is read again later when
                    // the claim succeeds.
                    final HashMap freeNumDic = (HashMap) mobileNumDic.get(0);
                    String id = (String) freeNumDic.get("objectId");
                    String email = PhoneNumbersUtil.currentEmail();
                    Map<String, Object> params = new HashMap<>();
                    params.put("email", email);
                    params.put("objectId", id);
                    params.put("extraTrial", 1);
                    MLCloudManager.callFunctionInBackground("tryNumber", params, new FunctionCallback<HashMap>() {
                        @Override
                        public void done(HashMap map, MLException e) {
                            SVProgressHUD.sharedView(getTopActivity()).dismiss();
                            if (map != null) {
                                int code = (Integer) map.get("code");
                                if (code == 200) {
                                    //启用成功 之前有购买
                                    String number = (String) freeNumDic.get("number");
                                    CloudNumberService.updateDefaultMaskNumber(number);
                                    PhoneNumbersUtil.sharedPreferences().edit().putString(PhoneNumbersUtil.currentEmail(), number).commit();
                                    final PhoneNumberInfo numberModel = new PhoneNumberInfo(PhoneNumbersUtil.currentEmail(), number);
                                    // The local record gets one tenth of each package amount. For
                                    // example, tel 300, sms 100 and duration 30 give 30 minutes,
                                    // 10 messages and 3 days, and each left-over count starts
                                    // equal to its total.
                                    numberModel.setMinsCount(packageInfo.getTelMinuteCount() / 10);
                                    numberModel.setMessagesCount(packageInfo.getSmsCount() / 10);
                                    numberModel.setDaysCount(packageInfo.getAliveDuration() / 10);

                                    numberModel.setLeftMins(packageInfo.getTelMinuteCount() / 10);
                                    numberModel.setLeftMessages(packageInfo.getSmsCount() / 10);
                                    numberModel.setLeftDays(packageInfo.getAliveDuration() / 10);

                                    int groupId = InnerAppPurchasing.sharedInstance().groupIdForProductId(productId);
                                    numberModel.setSubscriptionGroupId(groupId);
                                    numberModel.setRecording(false);

                                    //设置状态
                                    numberModel.setStatus(8);

                                    // This model carries only the email and the new mask number,
                                    // so only those fields come from here. The number record is
                                    // saved inside updateUserCoins' callback, so the account is
                                    // written first.
                                    UserAccountsModel user = new UserAccountsModel();
                                    user.setEmail(PhoneNumbersUtil.currentEmail());
                                    user.setMaskNumber(number);

                                    AppDatabase.sharedDatabase().updateUserCoins(user, new AppDatabase.DBCallbackMap() {
                                        @Override
                                        public void onResponse(boolean isSuccess, Map info) {
                                            AppDatabase.sharedDatabase().saveMaskedNumber(numberModel, new AppDatabase.DBCallbackMap() {
                                                @Override
                                                public void onResponse(boolean isSuccess, Map info) {
                                                    SVProgressHUD.sharedView(getTopActivity()).dismiss();
                                                    if (isSuccess) {
                                                        //建号成功后, 移除本地保存的待分配订阅记录
                                                        String renewableProductid = PhoneNumbersUtil.sharedPreferences().getString("renewable.without.number1", "");
                                                        if (renewableProductid.equals(InnerAppPurchasing.kProductIdMonthWithTry)) {
                                                            PhoneNumbersUtil.sharedPreferences().edit().remove("renewable.without.number1").commit();
                                                            PhoneNumbersUtil.sharedPreferences().edit().remove("renewable.without.number.expire1").commit();
                                                        }
                                                        showSuccessDialog();
                                                        InnerAppPurchasing.sharedInstance().checkTransactionThenReportServerForPorductId(productId, expireS);
                                                    }
                                                }
                                            });
                                        }
                                    });
                                } else if (code == 201) {
                                    SVProgressHUD.sharedView(getTopActivity()).showErrorWithStatus("You've applied test number and it's once and only.");
                                } else {
                                    SVProgressHUD.sharedView(getTopActivity()).showErrorWithStatus("Free trial error");
                                }
                            } else {
                                SVProgressHUD.sharedView(getTopActivity()).showErrorWithStatus("Network error, try later");
                            }
                        }
                    });
                } else {
                    SVProgressHUD.sharedView(getTopActivity()).showErrorWithStatus("Network failure, please try again later!");
                }

            }
        });
    }

    /**
     * A plain confirmation that cannot be cancelled, with a single button that only closes it.
     */
    private static void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getTopActivity());

//Setting message manually and performing action on button click
        builder.setTitle("Succeeded!");
        builder.setMessage("You can make calls and send messages now.");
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
     * Refreshes only the coin balance. It sends a shorter "userInfo" request without the platform
     * or push token, and it is not stopped by isLoading. An empty email or installation id returns
     * without a request, and a failed reply is only logged.
     */
    public static void updateAccountDiamondsInBackground() {

        final String email = PhoneNumbersUtil.currentEmail();
        MLInstallation currentInstallation = MLInstallation.getCurrentInstallation();
        String currentInstallationId = currentInstallation.getInstallationId();
        if (email == null || email.length() <= 0 || currentInstallationId == null || currentInstallationId.length() <= 0) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("currentInstallationId", currentInstallationId);

        final boolean pushMessageContent = PhoneNumbersUtil.sharedPreferences().getBoolean("PushMessageContent", false);

        params.put("pushMessageContent", pushMessageContent);

        MLCloudManager.callFunctionInBackground("userInfo", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, MLException e) {
                if (map != null && (int) map.get("code") == 200) {
                    final Map userInfo = (Map) map.get("userInfo");
                    AppDatabase.sharedDatabase().updateUserCoins((int) userInfo.get("coin"), email, null);
                } else {
                    Log.d("UpdateAccountingHelper", "updateAccountDiamondsInBackground  failed = " + email);
                }
            }
        });

    }
    /**
     * Sends the same short "userInfo" request and hands the whole reply map to the callback
     * without storing anything. If the email or installation id is missing, the callback gets
     * (false, null, null) before this method returns. A failed reply passes on the map and
     * exception as they came, and either may be null.
     */
    public static void fetchUserInfoCompletion(final CloudNumberService.APICallbackMap callback) {

        final String email = PhoneNumbersUtil.currentEmail();
        MLInstallation currentInstallation = MLInstallation.getCurrentInstallation();
        String currentInstallationId = currentInstallation.getInstallationId();
        if (email == null || email.length() <= 0 || currentInstallationId == null || currentInstallationId.length() <= 0) {
            if (callback != null) {
                callback.onResponse(false, null, null);
            }
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("currentInstallationId", currentInstallationId);

        final boolean pushMessageContent = PhoneNumbersUtil.sharedPreferences().getBoolean("PushMessageContent", false);

        params.put("pushMessageContent", pushMessageContent);

        MLCloudManager.callFunctionInBackground("userInfo", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, MLException e) {
                if (map != null && (int) map.get("code") == 200) {
                    if (callback != null) {
                        callback.onResponse(true, map, null);
                    }
                } else {
                    Log.d("UpdateAccountingHelper", "fetchUserInfoCompletion  failed = " + email);
                    if (callback != null) {
                        callback.onResponse(false, map, e);
                    }
                }
            }
        });

    }

}
