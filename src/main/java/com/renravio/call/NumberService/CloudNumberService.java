/*
 * Wraps the app's server-side cloud functions. Each static method builds a parameter map, usually
 * starting with the signed-in email from PhoneNumbersUtil, and passes it by name to
 * MLCloudManager.callFunctionInBackground. The reply then becomes a callback, a log line or a
 * local AppDatabase write. A reply counts as successful when the map is non-null and its "code"
 * entry equals 200; the exception argument is not consulted for that. Message fetching reshapes
 * server records into MessagingInfo objects on an AsyncTask, while contact sync and block-list
 * reads store what they receive in AppDatabase.
 */
package com.renravio.call.NumberService;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.renravio.call.Models.ContactInsideApp;
import com.renravio.call.Models.InAppPurchaseInfo;
import com.renravio.call.Models.MessagingInfo;
import com.renravio.call.Models.UserAccountsModel;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.Tools.InnerAppPurchasing;
import com.dalvomex.FunctionCallback;
import com.dalvomex.MLCloudManager;
import com.dalvomex.MLInstallation;
import com.dalvomex.DalvoMex;
import com.dalvomex.exception.MLException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Observes a lifecycle owner; registering INSTANCE with one makes onResume fire on each resume,
 * though the handler only logs.
 */
public class CloudNumberService implements LifecycleObserver {
    /**
     * Created eagerly at class load, so sharedInstance never returns null, and the private
     * constructor keeps it the only instance.
     */
    private static CloudNumberService INSTANCE = new CloudNumberService();
    private CloudNumberService(){};

    public static CloudNumberService sharedInstance(){
        return INSTANCE;
    }

    /**
     * Called by the lifecycle library when an owner this observer is registered with reaches
     * ON_RESUME; it has no effect besides the debug log.
     */
    @OnLifecycleEvent((Lifecycle.Event.ON_RESUME))
    void onResume(LifecycleOwner owner) {
        Log.d("CloudNumberService", "LifecycleObserver onResume");
    }

    /**
     * Requests the first page of the user's recordings, ten at most from offset zero. Unlike the
     * bill and block-list requests, failure here (no email or a server error) is reported as an
     * empty list rather than null, so callers can iterate the result directly.
     */
    public static void fetchRecordingFiles(final APICallbackList callback){
        String email = PhoneNumbersUtil.currentEmail();
        if (email != null && email.length() > 0){
            Map data = new HashMap();
            data.put("email", email);
            data.put("skip", 0);
            data.put("limit", 10);
            MLCloudManager.callFunctionInBackground("fetchUserRecordings", data, new FunctionCallback<HashMap>() {
                @Override
                public void done(HashMap o, MLException e) {
                    if (e == null){
                        // Only the exception decides success here; the "code" field is not
                        // checked, and whatever the "recordings" entry holds, including null, goes
                        // to the callback.
                        List recordings = (List)o.get("recordings");

                        if (callback != null){
                            callback.onResponse(recordings);
                        }
                    } else {
                        if (callback != null){
                            callback.onResponse(new ArrayList());
                        }
                    }
                }
            });
        } else {
            if (callback != null){
                callback.onResponse(new ArrayList());
            }
        }
    }

    /**
     * Tells the server one recording was fetched, wrapping its id in a one-item list because the
     * function takes a "recordings" list. Nothing is sent unless both email and id are non-empty,
     * and the reply is ignored.
     */
    public static void reportRecordingDownload(String recordingObjectId){
        String email = PhoneNumbersUtil.currentEmail();
        if (email != null && recordingObjectId != null && email.length() > 0 && recordingObjectId.length() > 0){
            List recordings = new ArrayList();
            recordings.add(recordingObjectId);

            Map data = new HashMap();
            data.put("email", email);
            data.put("recordings", recordings);

            MLCloudManager.callFunctionInBackground("reportFetchedRecordings", data, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, MLException e) {
                }
            });
        }
    }

    /**
     * Blocks calls, SMS and MMS from calledNumber for the user's current number through the
     * "blackList" function; unBlockNumber calls the same function with all three flags false. A
     * null reason is sent as "no reason" so the field is always present.
     */
    public static void blockNumber(String calledNumber, String reason, final APICallbackMap callback) {
        Map data = new HashMap();
        data.put("email", PhoneNumbersUtil.currentEmail());
        data.put("number", PhoneNumbersUtil.currentNumber());
        data.put("blocked_incomming", calledNumber);
        data.put("block_call", true);
        data.put("block_sms", true);
        data.put("block_mms", true);
        if (reason != null){
            data.put("reason", reason);
        } else {
            data.put("reason", "no reason");
        }

        MLCloudManager.callFunctionInBackground("blackList", data, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, MLException e) {
                boolean isSucess = false;
                // Success is decided by the reply's code alone; the callback receives the raw map
                // and exception as well, so callers can read server details on failure.
                if (map != null && ((int) map.get("code") == 200)){
                    isSucess = true;
                }
                if (callback != null){
                    callback.onResponse(isSucess, map, e);
                }
            }
        });
    }

    /**
     * Reverses blockNumber, but the owning number comes from the phoneNumber argument instead of
     * PhoneNumbersUtil.currentNumber(), so a caller can unblock on a number other than the current
     * one. No reason field is sent.
     */
    public static void unBlockNumber(String calledNumber, String phoneNumber, final APICallbackMap callback) {
        Map data = new HashMap();
        data.put("email", PhoneNumbersUtil.currentEmail());
        data.put("number", phoneNumber);
        data.put("blocked_incomming", calledNumber);
        data.put("block_call", false);
        data.put("block_sms", false);
        data.put("block_mms", false);

        MLCloudManager.callFunctionInBackground("blackList", data, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, MLException e) {
                boolean isSucess = false;
                if (map != null && ((int) map.get("code") == 200)){
                    isSucess = true;
                }
                if (callback != null){
                    callback.onResponse(isSucess, map, e);
                }
            }
        });
    }

    /**
     * Pages through bills of a given number with caller-supplied skip and limit, e.g. skip 20 and
     * limit 10 ask for the third page of ten. The list comes from the "result" entry; on failure
     * the callback receives null rather than an empty list.
     */
    public static void requestBillsOfNumber(String number, int skip, int limit, final APICallbackList callback){
        Map data = new HashMap();
        data.put("email", PhoneNumbersUtil.currentEmail());
        data.put("number", number);
        data.put("skip", skip);
        data.put("limit", limit);
        MLCloudManager.callFunctionInBackground("numberBills", data, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, MLException e) {
                if (map != null && ((int) map.get("code") == 200)){
                    List bills = (List) map.get("result");
                    if (callback != null){
                        callback.onResponse(bills);
                    }
                } else {
                    if (callback != null){
                        callback.onResponse(null);
                    }
                }
            }
        });
    }

    /**
     * Reads the block list of one number and hands back the "blackList" entry, or null when the
     * reply is missing or its code is not 200.
     */
    public static void requestBlockListForNumber(String number, final APICallbackList callback){
        Map data = new HashMap();
        data.put("email", PhoneNumbersUtil.currentEmail());
        data.put("number", number);
        MLCloudManager.callFunctionInBackground("readBlackList", data, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, MLException e) {
                if (map != null && ((int) map.get("code") == 200)){
                    List blackList = (List) map.get("blackList");
                    if (callback != null){
                        callback.onResponse(blackList);
                    }
                } else {
                    if (callback != null){
                        callback.onResponse(null);
                    }
                }
            }
        });
    }

    /**
     * Calls the same "readBlackList" function keyed by email only, without a number, and writes
     * the returned list straight into AppDatabase instead of returning it; a null email sends
     * nothing.
     */
    public static void requestBlockListForEmail(String email){
        if (email != null){
            Map data = new HashMap();
            data.put("email", email);

            MLCloudManager.callFunctionInBackground("readBlackList", data, new FunctionCallback<HashMap>() {
                @Override
                public void done(HashMap map, MLException e) {
                    if (map != null && ((int) map.get("code") == 200)){
                        List blackList = (List) map.get("blackList");
                        AppDatabase.sharedDatabase().storeBlackListInfo(blackList);
                    }
                }
            });
        }
    }

    /* Tip - make sure there are inter phone numbers when local messages is empty;*/
    public static void fetchUserMessagesForNumbers(List<String> origianlPhoneNumbers, final APICallbackList callback){
        // Requires a non-empty current email; otherwise the callback gets null and nothing is
        // sent.
        if (PhoneNumbersUtil.currentEmail().length() > 0){
            final List<String> phoneNumbers;
            // A null argument is replaced by a new list; a non-null list is used as is, so the
            // entry added below also lands in the caller's own list.
            if (origianlPhoneNumbers == null){
                phoneNumbers = new ArrayList<>();
            } else {
                phoneNumbers = origianlPhoneNumbers;
            }

            // An empty list gets one fixed placeholder number so the "numbers" field sent to the
            // server always has at least one entry.
            if (phoneNumbers.size() == 0){
                phoneNumbers.add("+09999999999");
            }

            // These are the type codes the parser below distinguishes: 1 becomes a location
            // message, 3 a video message, and other codes stay text or picture depending on the
            // mms flag.
            final List<Integer> messageTypes = new ArrayList<>();
            messageTypes.add(0);
            messageTypes.add(1);
            messageTypes.add(3);

            Map data = new HashMap();
            data.put("email", PhoneNumbersUtil.currentEmail());
            data.put("numbers", phoneNumbers);
            data.put("skip", 0);
            data.put("limit", 20);
            data.put("types", messageTypes);
            MLCloudManager.callFunctionInBackground("fetchUserMessages", data, new FunctionCallback<HashMap>() {
                @Override
                public void done(final HashMap result, MLException e) {
                    // Parsing runs in an AsyncTask so the per-message URL fetches in
                    // doInBackground stay off the main thread; onPostExecute then delivers the
                    // list on the main thread.
                    if (result != null && ((int) result.get("code") == 200)){
                        /* 拼装所有message数据*/
                        AsyncTask<Void, Void, List> task = new AsyncTask<Void, Void, List>() {
                            @Override
                            protected List doInBackground(Void... voids) { /* 把数据拼装成规定的数据格式; */
                                List res = (List)result.get("messages");
                                List moList = new ArrayList();
                                // nullToEmpty lets a missing "messages" entry produce an empty
                                // list instead of failing. Each record becomes an incoming,
                                // unread, successful MessagingInfo, with "to" as the local mask
                                // number and "from" as the other party.
                                for (Object item : PhoneNumbersUtil.nullToEmpty(res)){
                                    Map msgRes = (Map) item;
                                    MessagingInfo mo = new MessagingInfo();
                                    mo.setLocalMaskNumber((String) msgRes.get("to"));
                                    mo.setTime(PhoneNumbersUtil.dateWithString((String) msgRes.get("createdAt")));
                                    mo.setMessageObjectIdOfServer((String) msgRes.get("objectId"));
                                    mo.setCalleeNumber((String) msgRes.get("from"));

                                    // The mms flag is checked before the type code, so an MMS
                                    // record is treated as a picture whatever its type; e.g. mms
                                    // true with type 3 yields a picture, not a video.
                                    boolean isMMS = (boolean) msgRes.get("mms");
                                    mo.setMessageType(isMMS ? MessagingInfo.MessageTypePicture : MessagingInfo.MessageTypeText);
                                    mo.setState(MessagingInfo.MPNMessageStateSuccess);

                                    int msgType = (int) msgRes.get("type");
                                    if (isMMS == true){ /* mms message;*/
                                        // For MMS the "body" field holds a URL whose contents
                                        // become the picture data; the same body string is still
                                        // copied into the SMS content below.
                                        mo.setMmsContent(PhoneNumbersUtil.dataWithContentsOfURL((String) msgRes.get("body")));
                                        mo.setState(MessagingInfo.MPNMessageStateSuccess);
                                    } else if (msgType == 1) { /* location message;*/
                                        // Location records carry coordinates and place names as
                                        // strings; the thumbnail, when present, arrives
                                        // Base64-encoded and is decoded to bytes here.
                                        mo.setMessageType(MessagingInfo.MessageTypeLocation);
                                        mo.setAdd_latitude((String) msgRes.get("latitude"));
                                        mo.setAdd_longitude((String) msgRes.get("longitude"));
                                        mo.setAdd_name((String) msgRes.get("name"));
                                        mo.setAdd_vicinity((String) msgRes.get("vicinity"));
                                        String thumb = (String) msgRes.get("thumbnail");
                                        if (thumb != null){
                                            mo.setAdd_thumb(Base64.decode(thumb, Base64.DEFAULT));
                                        }
                                        mo.setState(MessagingInfo.MPNMessageStateSuccess);
                                    } else if (msgType == 3) {
                                        // Video records reuse the location field names: "name"
                                        // holds the thumbnail URL, "vicinity" the video URL and
                                        // "longitude" the duration as an int. The state is set to
                                        // ready-for-download instead of success, so the video
                                        // itself is fetched later.
                                        mo.setMessageType(MessagingInfo.MessageTypeVideo);
                                        String thumbUrl = (String) msgRes.get("name");
                                        mo.setVidThumbURL(thumbUrl);
                                        mo.setVideoURL((String) msgRes.get("vicinity"));
                                        mo.setVideoDuration((int) msgRes.get("longitude"));
                                        mo.setVideoThumb(PhoneNumbersUtil.dataWithContentsOfURL(thumbUrl));
                                        mo.setState(MessagingInfo.MPNMessageStateReadyForDownload);
                                    }

                                    // Set for every record after the type branches, so text,
                                    // location and video messages all keep the raw body string.
                                    mo.setSmsContent((String) msgRes.get("body")); /* sms 载体*/
                                    mo.setBeInComming(true);
                                    mo.setWasRead(false);

                                    mo.setWasSuccessed(true);

                                    moList.add(mo);
                                }
                                return moList;
                            }

                            @Override
                            protected void onPostExecute(List list) {
                                if (callback != null){
                                    callback.onResponse(list);
                                }
                            }
                        };
                        task.execute();

                    } else {
                        // A missing reply or a code other than 200 yields null, not an empty list,
                        // so callers must check before iterating.
                        if (callback != null){
                            callback.onResponse(null);
                        }
                    }
                }
            });
        } else {
            if (callback != null){
                callback.onResponse(null);
            }
        }
    }

    /**
     * Collects the server object ids of the given messages, treating a null list as empty, and
     * reports them as fetched for the current email and number; the outcome is only logged.
     */
    public static void reportFetchedMessages(List<MessagingInfo> messages){
        List objectIdOfServerIds = new ArrayList();
        for (MessagingInfo mo: PhoneNumbersUtil.nullToEmpty(messages)){
            objectIdOfServerIds.add(mo.getMessageObjectIdOfServer());
        }

        Map data = new HashMap();
        data.put("email", PhoneNumbersUtil.currentEmail());
        data.put("number", PhoneNumbersUtil.currentNumber());
        data.put("messages", objectIdOfServerIds);
        MLCloudManager.callFunctionInBackground("reportfetchedMessages", data, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, MLException e) {
                boolean isSucess = false;
                if (map != null && ((int) map.get("code") == 200)){
                    isSucess = true;
                }
                Log.d("CloudNumberService", "reportfetchedMessages success = " + isSucess);
            }
        });
    }

    /**
     * Sets the user's default mask number on the server; a null number is sent as an empty string,
     * and the result is only logged.
     */
    public static void updateDefaultMaskNumber(String maskNumber){
        Map data = new HashMap();
        data.put("email", PhoneNumbersUtil.currentEmail());
        data.put("number", maskNumber != null ? maskNumber : "");
        MLCloudManager.callFunctionInBackground("setUserNumber", data, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, MLException e) {
                boolean isSucess = false;
                if (map != null && ((int) map.get("code") == 200)){
                    isSucess = true;
                }
                Log.d("CloudNumberService", "updateDefaultMaskNumber success = " + isSucess);
            }
        });
    }

    /**
     * Buys a package for a mask number via "purchasePackage". The package's own type string is
     * used as the key for its object id, so a package of type "rp" sends "rp" mapped to its id,
     * and only that type adds the renewal fields below.
     */
    public static void purchasePackageForNumber(InAppPurchaseInfo package_, String maskedNumber, boolean replace, boolean changeCircle, Map receipt, final APICallbackMap callback){
        String packageType = package_.getType();

        // Locale comes from the current installation record; when absent, "us" is sent.
        String locale = (String) MLInstallation.getCurrentInstallation().get("locale");
        if (locale == null){
            locale = "us"; /* default locale value;*/
        }

        Map data = new HashMap();
        data.put("email", PhoneNumbersUtil.currentEmail());
        data.put("number", maskedNumber != null ? maskedNumber : "");
        data.put(packageType, package_.getObjectId());
        data.put("locale", locale);
        data.put("platform", 1);
        if (packageType.equals("rp")) {
            String productId = "";
            // A supplied receipt map provides productId and expire; without one, both are read
            // from shared preferences, falling back to "" and 0. Either way the productId then
            // selects the receipt string fetched from InnerAppPurchasing.
            if (receipt != null) {
                productId = (String) receipt.get("productId");
                data.put("expire", receipt.get("expire"));
                data.put("productId", productId);
            } else {
                productId = PhoneNumbersUtil.sharedPreferences().getString("renewable.without.number1", "");
                data.put("expire", PhoneNumbersUtil.sharedPreferences().getLong("renewable.without.number.expire1", 0));
                data.put("productId", productId);
            }
            data.put("receipt", InnerAppPurchasing.sharedInstance().receiptStringForProduct(productId));
        }

        MLCloudManager.callFunctionInBackground("purchasePackage", data, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, MLException e) {
                boolean isSucess = false;
                // The callback gets success plus the raw map and exception, matching the block and
                // trial calls.
                if (map != null && ((int) map.get("code") == 200)){
                    isSucess = true;
                }
                if (callback != null){
                    callback.onResponse(isSucess, map, e);
                }
            }
        });
    }

    /**
     * Gives up a mask number on the server through "discardUserNumber"; a null number is sent as
     * "", and the result is only logged.
     */
    public static void releaseNumber(String maskNumber){
        Map data = new HashMap();
        data.put("email", PhoneNumbersUtil.currentEmail());
        data.put("number", maskNumber != null ? maskNumber : "");
        MLCloudManager.callFunctionInBackground("discardUserNumber", data, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, MLException e) {
                boolean isSucess = false;
                if (map != null && ((int) map.get("code") == 200)){
                    isSucess = true;
                }
                Log.d("CloudNumberService", "discardUserNumber success = " + isSucess);
            }
        });
    }

    /**
     * Sends the push-message-content preference through the "userInfo" function, but only when
     * both the email and the installation id are non-empty; otherwise the method returns without
     * any call.
     */
    public static void shouldPostMessageContent(boolean flag){
        String email = PhoneNumbersUtil.currentEmail();
        String installationId = MLInstallation.getCurrentInstallation().getInstallationId();

        if (email.length() <= 0 || installationId.length() <= 0){
        } else {
            Map data = new HashMap();
            data.put("email", email);
            data.put("currentInstallationId", installationId);
            data.put("pushMessageContent", flag);

            MLCloudManager.callFunctionInBackground("userInfo", data, new FunctionCallback<HashMap>() {
                @Override
                public void done(HashMap map, MLException e) {
                    boolean isSucess = (map != null && (int) map.get("code") == 200) ? true : false;
                    Log.d("CloudNumberService", "userInfo success = " + isSucess);
                }
            });
        }
    }

    /**
     * Updates a number's nickname and memo; a null nickname or memo is left out of the request, so
     * only the fields given are sent. Nothing is sent if the email, installation id or number is
     * empty.
     */
    public static void updateNickname(String nickname, String memo, String number){
        String email = PhoneNumbersUtil.currentEmail();
        String installationId = MLInstallation.getCurrentInstallation().getInstallationId();

        if (email.length() <= 0 || installationId.length() <= 0 || number.length() <= 0){
        } else {
            Map data = new HashMap();
            data.put("email", email);
            data.put("currentInstallationId", installationId);
            data.put("number", number);
            if (nickname != null){
                data.put("nickName", nickname);
            }
            if (memo != null){
                data.put("memo", memo);
            }
            MLCloudManager.callFunctionInBackground("updateNumberInfo", data, new FunctionCallback<HashMap>() {
                @Override
                public void done(HashMap map, MLException e) {
                    boolean isSucess = (map != null && (int) map.get("code") == 200) ? true : false;
                    Log.d("CloudNumberService", "updateNumberInfo success = " + isSucess);
                }
            });
        }
    }

    /**
     * Starts the trial for the signed-in email. Without an email the callback is called at once
     * with false and a null map and exception, so callers can tell the missing-email case by the
     * null map.
     */
    public static void startTrialCompletion(final APICallbackMap callback){
        String email = PhoneNumbersUtil.currentEmail();
        if (email.length() > 0){
            Map param = new HashMap();
            param.put("email", email);
            MLCloudManager.callFunctionInBackground("startTrial", param, new FunctionCallback<HashMap>() {
                @Override
                public void done(HashMap map, MLException e) {
                    boolean isSucess = (map != null && (int) map.get("code") == 200) ? true : false;
                    if (callback != null){
                        callback.onResponse(isSucess, map, e);
                    }
                }
            });
        } else {
            Log.e("CloudNumberService", "startTrial no email");
            if (callback != null){
                callback.onResponse(false, null, null);
            }
        }
    }

    /**
     * Asks the server for the user's info and returns its "last_called_number". The same
     * "userInfo" call also resends the push-message-content flag read from shared preferences
     * (default false), keeping the server in step with the local setting.
     */
    public static void calledNumberByIncommingCall(final APICallbackString callback){
        String email = PhoneNumbersUtil.currentEmail();
        String installationId = MLInstallation.getCurrentInstallation().getInstallationId();
        boolean shouldPostContent = PhoneNumbersUtil.sharedPreferences().getBoolean("PushMessageContent", false);

        if (email.length() <= 0 || installationId.length() <= 0){
            Log.e("CloudNumberService", "calledNumberByIncommingCall no email");
            if (callback != null){
                callback.onResponse(null);
            }
        } else {
            Map data = new HashMap();
            data.put("email", email);
            data.put("currentInstallationId", installationId);
            data.put("pushMessageContent", shouldPostContent);

            MLCloudManager.callFunctionInBackground("userInfo", data, new FunctionCallback<HashMap>() {
                @Override
                public void done(HashMap map, MLException e) {
                    boolean isSucess = false;
                    if (map != null && ((int) map.get("code") == 200)){
                        isSucess = true;
                        // The called number is read from the nested "userInfo" map; a missing
                        // number reaches the callback as null, the same value used for failure.
                        Map info = (Map) map.get("userInfo");
                        String calledNumber = (String) info.get("last_called_number");
                        if (callback != null){
                            callback.onResponse(calledNumber);
                        }
                    } else {
                        if (callback != null){
                            callback.onResponse(null);
                        }
                    }
                    Log.d("CloudNumberService", "userInfo success = " + isSucess);
                }
            });
        }
    }

    /* Adds coins on the server and stores the returned balance locally;*/
    public static void restoreAddingCoinWithParam(Map param, final APICallbackMap callback) {
        // The param map is forwarded unchanged, so callers build it themselves. The returned
        // "coin" value replaces the local balance stored for the current email and mask number.
        MLCloudManager.callFunctionInBackground("addCoin", param, new FunctionCallback<Map>() {
            @Override
            public void done(Map map, MLException e) {
                int coin = (int) map.get("coin");

                UserAccountsModel model = new UserAccountsModel();
                model.setEmail(PhoneNumbersUtil.currentEmail());
                model.setMaskNumber(PhoneNumbersUtil.currentNumber());
                model.setCoins(coin);
                // The callback reports the database update's result and info rather than the
                // server reply, and its exception argument is always null.
                AppDatabase.sharedDatabase().updateUserCoins(model, new AppDatabase.DBCallbackMap() {
                    @Override
                    public void onResponse(boolean result, Map info) {
                        if (callback != null) {
                            callback.onResponse(result, info, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends a check-in coin amount for the current email; the callback gets true only for a code
     * of 200 and receives the map and exception either way.
     */
    public static void checkInAddingCoin(int coin, final APICallbackMap callback) {
        Map param = new HashMap();
        param.put("email", PhoneNumbersUtil.currentEmail());
        param.put("coin", coin);

        MLCloudManager.callFunctionInBackground("checkInCoin", param, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, MLException e) {
                if (map != null && (int) map.get("code") == 200){
                    if (callback != null){
                        callback.onResponse(true, map, e);
                    }
                } else {
                    if (callback != null){
                        callback.onResponse(false, map, e);
                    }
                }
            }
        });
    }

    /**
     * Sends a coin gift together with the app's version name. If the package lookup throws, "0.0"
     * is sent as the version instead.
     */
    public static void raiteAddingCoin(int coin, final APICallbackMap callback) {
        String versionName = "0.0";
        try {
            versionName = DalvoMex.getApplicationContext().getPackageManager()
                    .getPackageInfo(DalvoMex.getApplicationContext().getPackageName(), 0).versionName; /* versionName*/
        } catch (Exception exp){};

        Map param = new HashMap();
        param.put("email", PhoneNumbersUtil.currentEmail());
        param.put("coin", coin);
        param.put("version", versionName);

        MLCloudManager.callFunctionInBackground("giftCoin", param, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, MLException e) {
                if (map != null && (int) map.get("code") == 200){
                    if (callback != null){
                        callback.onResponse(true, map, e);
                    }
                } else {
                    if (callback != null){
                        callback.onResponse(false, map, e);
                    }
                }
            }
        });
    }

    /**
     * Turns call recording on or off for the current number; the local database is not touched
     * here, unlike in reportNumberDisablingRecordingIfNeeded.
     */
    public static void setNumberRecording(boolean recording, final APICallbackMap callback) {
        Map param = new HashMap();
        param.put("email", PhoneNumbersUtil.currentEmail());
        param.put("number", PhoneNumbersUtil.currentNumber());
        param.put("recording", recording);

        MLCloudManager.callFunctionInBackground("numberRecording", param, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, MLException e) {
                if (map != null && (int) map.get("code") == 200){
                    if (callback != null){
                        callback.onResponse(true, map, e);
                    }
                } else {
                    if (callback != null){
                        callback.onResponse(false, map, e);
                    }
                }
            }
        });
    }

    /* About the 'disable recording' check-in logic;*/
    public static void reportNumberDisablingRecordingIfNeeded() {
        // The number is captured once so the database update in the reply refers to the same
        // number the check used.
        final String number = PhoneNumbersUtil.currentNumber();
        boolean recording = AppDatabase.sharedDatabase().maskedNumberModelWithNumber(number).isRecording();
        // Only a number stored as recording is reported; if it is already off, no call is made.
        // The local flag is cleared only after the server replies with 200, so after a failed call
        // it stays on and a later call sends the request again.
        if (recording){
            Map param = new HashMap();
            param.put("email", PhoneNumbersUtil.currentEmail());
            param.put("number", PhoneNumbersUtil.currentNumber());
            param.put("recording", false);

            MLCloudManager.callFunctionInBackground("numberRecording", param, new FunctionCallback<HashMap>() {
                @Override
                public void done(HashMap map, MLException e) {
                    if (map != null && (int) map.get("code") == 200){
                        AppDatabase.sharedDatabase().updateRecordingStatusOfMaskedNumber(number, false);
                    }
                }
            });
        }
    }

    /**
     * Looks up a place name for a phone number. Numbers of three characters or fewer are answered
     * "UnKnown" without a call; e.g. "911" has length 3. Longer numbers are sent with a country
     * code derived by PhoneNumbersUtil.
     */
    public static void searchNumberLocation(final String phoneNumber, final APICallbackString callback) {
        if (phoneNumber.length() <= 3){
            if (callback != null){
                callback.onResponse("UnKnown");
            }
        } else {
            final String countryCode = PhoneNumbersUtil.countryCode4Number(phoneNumber);
            Map param = new HashMap();
            param.put("email", PhoneNumbersUtil.currentEmail());
            param.put("number", phoneNumber);
            param.put("countryCode", countryCode);

            MLCloudManager.callFunctionInBackground("getPhoneLocation", param, new FunctionCallback<HashMap>() {
                @Override
                public void done(HashMap map, MLException e) {
                    // "UnKnown" is also the result for a failed reply or an empty or absent
                    // "info", so the callback always gets a non-null string.
                    String result = "UnKnown";
                    if (map != null && (int) map.get("code") == 200) {
                        String info = (String) map.get("info");
                        if (info != null && info.length() > 0) {
                            result = info;
                        }
                    }
                    if (callback != null) {
                        callback.onResponse(result);
                    }
                }
            });
        }
    }

    /**
     * Creates or updates a contact on the server, sending only when the contact has no photo data;
     * otherwise no request is made. The friend flag is sent as 1 or 0, and "photo" is added only
     * for a non-empty photo URL.
     */
    public static void saveOrUpdateContact(final ContactInsideApp contact, String editObjectId, final APICallbackString callback) {
        if (contact.getContactPhoto() == null){
            int alreadyFriend = (contact.isBeingFriendAlready()) ? 1 : 0;
            Map param = new HashMap();
            param.put("email", PhoneNumbersUtil.currentEmail());
            param.put("localizedNumber", PhoneNumbersUtil.currentNumber());
            param.put("number", contact.getContactPhonenumber());
            param.put("firstName", contact.getContactFirstname());
            param.put("lastName", contact.getContactLastname());
            param.put("alreadyFriend", alreadyFriend);
            param.put("companyName", contact.getCompanyName());
            param.put("contactType", contact.getContactType());
            param.put("editObjectId", editObjectId);
            if (contact.getPhotoURL() != null && contact.getPhotoURL().length() > 0){
                param.put("photo", contact.getPhotoURL());
            }

            MLCloudManager.callFunctionInBackground("saveOrUpdateContact", param, new FunctionCallback<HashMap>() {
                @Override
                public void done(HashMap map, MLException e) {
                    // The callback gets the server's object id on success and an empty string
                    // otherwise, so callers test for emptiness rather than null.
                    String objectId = "";
                    if (map != null && (int) map.get("code") == 200) {
                        objectId = map.get("objectId").toString();
                    }
                    if (callback != null){
                        callback.onResponse(objectId);
                    }
                }
            });
        }
    }

    /**
     * Deletes a contact by its server object id; the callback always gets a null info map, with
     * success decided by the code.
     */
    public static void deleteContact(String contactObjectId, final APICallbackMap callback) {
        Map param = new HashMap();
        param.put("email", PhoneNumbersUtil.currentEmail());
        param.put("objectId", contactObjectId);
        MLCloudManager.callFunctionInBackground("deleteContact", param, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, MLException e) {
                boolean isSuccess = false;
                if (map != null && (int) map.get("code") == 200) {
                    isSuccess = true;
                }
                if (callback != null){
                    callback.onResponse(isSuccess, null, e);
                }

            }
        });
    }

    /**
     * Downloads the contacts for the current email, saves them in bulk through AppDatabase, then
     * reloads them with ContactLoader; without an email it returns at once.
     */
    public static void synContactsInBackground() {
        String email = PhoneNumbersUtil.currentEmail();
        if (email.length() <= 0) {
            return;
        }

        Map param = new HashMap();
        param.put("email", email);
        MLCloudManager.callFunctionInBackground("fetchContacts", param, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, MLException e) {
                if (map != null && (int) map.get("code") == 200){
                    List contacts = (List) map.get("contacts");

                    ArrayList<ContactInsideApp> contactModels = new ArrayList<>();
                    for (Object item : PhoneNumbersUtil.nullToEmpty(contacts)){
                        // Each contact map is read for "number", "alreadyFriend", "companyName",
                        // "contactType", "objectId", "createdAt", "email" and "photoURL" without
                        // null checks; only last name, first name and "localizedNumber" are
                        // treated as optional.
                        Map contactDic = (Map) item;
                        ContactInsideApp contact = new ContactInsideApp();
                        contact.setContactPhonenumber(contactDic.get("number").toString());
                        // The server's integer flag maps 1 to true and every other value to false.
                        contact.setBeingFriendAlready(((int) contactDic.get("alreadyFriend")) == 1 ? true : false);
                        contact.setCompanyName(contactDic.get("companyName").toString());
                        contact.setContactType((int) contactDic.get("contactType"));
                        if (contactDic.get("lastName") != null){
                            contact.setContactLastname(contactDic.get("lastName").toString());
                        }
                        if (contactDic.get("firstName") != null){
                            contact.setContactFirstname(contactDic.get("firstName").toString());
                        }
                        contact.setObjectId(contactDic.get("objectId").toString());
                        if (contactDic.get("localizedNumber") != null){
                            contact.setLocalNumber(contactDic.get("localizedNumber").toString());
                        }

                        String createdAt = contactDic.get("createdAt").toString();
                        // The createdAt text is parsed with this pattern, whose Z field reads a
                        // numeric zone offset such as +0000. If parsing fails, the contact gets
                        // the current time instead, so one bad date does not drop the contact.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                        try {
                            contact.setCreateTime(simpleDateFormat.parse(createdAt));
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                            contact.setCreateTime(new Date());
                        }

                        contact.setAccountEmail(contactDic.get("email").toString());
                        contact.setPhotoURL(contactDic.get("photoURL").toString());

                        contactModels.add(contact);
                    }
                    AppDatabase.sharedDatabase().batchSavingContacts(contactModels);
                    // The database's tasks run one after another, so the loader reads the contacts
                    // once they are stored, and the lists naming them redraw.
                    ContactLoader.sharedLoader().loadContactInApp();
                }
            }
        });
    }

    /**
     * Delivers a single string result; the methods using it pass null, "" or "UnKnown" on failure,
     * depending on the call.
     */
    public interface APICallbackString {
        public void onResponse(String result);
    }

    /**
     * Carries success, the raw server reply and the exception; some paths pass a null map or
     * exception, so implementations should check both.
     */
    public interface APICallbackMap {
        public void onResponse(boolean result, Map info, MLException e);
    }

    /**
     * Delivers a list result; depending on the method, failure arrives as null or as an empty
     * list.
     */
    public interface APICallbackList {
        public void onResponse(List resList);
    }

}
