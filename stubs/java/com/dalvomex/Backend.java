package com.dalvomex;

import android.content.Context;
import android.content.Intent;

import com.dalvomex.exception.MLException;
import com.dalvomex.utils.Md5;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stands in for the backend server the SDK talks to (not to be had): users and sessions, and
 * every cloud function the app calls, answered in-process from the parameters, the stored state
 * and the catalogue (backend-catalogue.json on the class path: packages, coin packs, number
 * inventory per country, trial area codes, announcements). It also plays FCM: pushes are
 * broadcasts "com.google.android.c2dm.intent.RECEIVE" to the app's own package.
 *
 * The state is one JSON file, STATE_FILE in the app's files dir, read at first use (and again
 * whenever something else changed the file) and written after each change:
 * <pre>
 * seq         last id number handed out
 * users       {userName: {password (MD5 hex of "userName:password"; none for anonymous),
 *              anonymous, coin, default_mask_number, last_called_number, trialUsed,
 *              currentInstallationId, deviceToken, pushType, platform, pushMessageContent,
 *              checkInDay "yyyy-MM-dd", giftVersions {version: true}}}
 * sessions    {sessionToken: userName}
 * numbers     {number (E.164): {number, objectId "num" + digits, owner (userName), status
 *              (0 bought, 8 subscription active, 9 trial reserved), max_seconds, max_messages,
 *              max_images, package_seconds, package_messages, package_images,
 *              package_starttime, package_expiration, subscription_expiration (epoch s),
 *              subscription_product_id, subscriptionGroupId, nickName, memo, recording,
 *              greetingFile, voicemailTimeout, airplane, callReply, messageReply}}
 * messages    [{objectId, from, to, body, mms, type (0 text, 3 video), createdAt, delivered,
 *              paid, and for type 3: name (thumbnail URL), vicinity (video URL), longitude}]
 * recordings  [{objectId, path (in the FileStore), voiceMail, number, from, to, createdAt,
 *              fetched}]
 * contacts    [{objectId, owner, number, firstName, lastName, alreadyFriend, companyName,
 *              contactType, localizedNumber, photoURL, createdAt}]
 * blackList   [{email, number, blocked_incomming, block_call, block_sms, block_mms, reason,
 *              updatedAt}]
 * bills       {number: [store purchase {phoneNumber, buy_time (s), package_price (coins),
 *              tel (s), sms, mms} or use {number, startMs (ms), sms | mms | minutes, coins}],
 *              oldest first}
 * calls       {callSid: {from, to}} (incoming calls pushed and not yet ended, rejected or cancelled)
 * usedOrders  {orderId: the number it was bound to, or "coins:" + userName}
 * receipts    {purchaseToken: {"productId": "com.renravio.call.phonetwo",
 *              "orderId": "GPA.1234-5678-9012-34567", "purchaseTime": 1700000000000 (ms)}}
 * </pre>
 * "receipts" is what the store would confirm. No stand-in code writes it: only a test may add an
 * entry (by writing the file). verifyGoogleReceipt looks the purchaseToken up there;
 * purchasePackage, refreshSubscription and addCoin take the store's purchase JSON (the "receipt"
 * the app sends: purchaseToken, productId, orderId...) and look its purchaseToken up there. A
 * purchase without an entry for the same product is refused, and so is a subscription that has
 * run out: it runs from purchaseTime for its package's duration (days).
 */
public final class Backend {

    public static final String STATE_FILE = "dalvomex-backend.json";

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * The state can't be read or written, or the catalogue is missing: the backend can't answer.
     */
    static class Unavailable extends RuntimeException {
        Unavailable(Throwable cause) {
            super(cause);
        }
    }

    private static JSONObject catalogue;
    private static JSONObject state;
    private static File stateFile;
    private static long stateLength;
    private static long stateModified;

    private Backend() {
    }

    // ---------------------------------------------------------------- users and sessions

    static synchronized void signUp(String userName, String password, String anonymousName) throws MLException {
        if (userName == null || userName.length() == 0 || password == null || password.length() == 0) {
            throw new MLException("A user name and a password are required");
        }
        try {
            JSONObject users = section("users");
            if (users.has(userName)) {
                throw new MLException("The user name " + userName + " is already taken");
            }
            JSONObject user = newUser(false);
            user.put("password", Md5.encode(userName + ":" + password));
            JSONObject anonymous = anonymousName != null ? users.optJSONObject(anonymousName) : null;
            if (anonymous != null && anonymous.optBoolean("anonymous")) {
                moveAccount(anonymousName, anonymous, userName, user);
            }
            users.put(userName, user);
            save();
        } catch (JSONException e) {
            throw new Unavailable(e);
        }
    }

    static synchronized MLUser logIn(String userName, String password) throws MLException {
        JSONObject user = userName != null ? section("users").optJSONObject(userName) : null;
        if (user == null || user.optBoolean("anonymous")
                || !user.optString("password").equals(Md5.encode(userName + ":" + password))) {
            throw new MLException("Invalid username or password");
        }
        return newSession(userName, false);
    }

    static synchronized MLUser become(String sessionToken) throws MLException {
        String userName = section("sessions").optString(sessionToken, null);
        JSONObject user = userName != null ? section("users").optJSONObject(userName) : null;
        if (user == null) {
            throw new MLException("The session is not valid, please log in again");
        }
        return mlUser(userName, sessionToken, user.optBoolean("anonymous"));
    }

    static synchronized MLUser logInAnonymously() {
        try {
            String userName = "anonymous-" + nextSeq();
            section("users").put(userName, newUser(true));
            return newSession(userName, true);
        } catch (JSONException e) {
            throw new Unavailable(e);
        }
    }

    private static MLUser newSession(String userName, boolean anonymous) {
        String token = UUID.randomUUID().toString().replace("-", "");
        try {
            section("sessions").put(token, userName);
        } catch (JSONException e) {
            throw new Unavailable(e);
        }
        save();
        return mlUser(userName, token, anonymous);
    }

    private static MLUser mlUser(String userName, String token, boolean anonymous) {
        MLUser user = new MLUser();
        user.userName = userName;
        user.sessionToken = token;
        user.anonymous = anonymous;
        return user;
    }

    private static JSONObject newUser(boolean anonymous) throws JSONException {
        JSONObject user = new JSONObject();
        user.put("anonymous", anonymous);
        user.put("coin", catalogue().getInt("newUserCoins"));
        user.put("default_mask_number", "");
        user.put("last_called_number", "");
        user.put("trialUsed", false);
        return user;
    }

    /**
     * Moves an anonymous user's numbers, coins, contacts and black list to the account signing up.
     */
    private static void moveAccount(String fromName, JSONObject from, String toName, JSONObject to) throws JSONException {
        to.put("coin", to.optInt("coin") + from.optInt("coin"));
        to.put("trialUsed", from.optBoolean("trialUsed"));
        to.put("default_mask_number", from.optString("default_mask_number"));
        from.put("coin", 0);
        from.put("default_mask_number", "");
        for (JSONObject number : ownedNumbers(fromName)) {
            number.put("owner", toName);
        }
        JSONArray contacts = list("contacts");
        for (int i = 0; i < contacts.length(); i++) {
            if (fromName.equals(contacts.getJSONObject(i).optString("owner"))) {
                contacts.getJSONObject(i).put("owner", toName);
            }
        }
        JSONArray rules = list("blackList");
        for (int i = 0; i < rules.length(); i++) {
            if (fromName.equals(rules.getJSONObject(i).optString("email"))) {
                rules.getJSONObject(i).put("email", toName);
            }
        }
    }

    // ---------------------------------------------------------------- cloud functions

    static synchronized Object call(String name, Map<String, ?> p) throws MLException {
        try {
            switch (name) {
                case "userInfo": return userInfo(p);
                case "setUserNumber": return setUserNumber(p);
                case "updateNumberInfo": return updateNumberInfo(p);
                case "startTrial": return startTrial(p);
                case "numberPool": return numberPool(p);
                case "tryNumber": return tryNumber(p);
                case "unTryNumber": return unTryNumber(p);
                case "searchNumbers": return searchNumbers(p);
                case "purchasePackage": return purchasePackage(p);
                case "discardUserNumber": return discardUserNumber(p);
                case "numberRecording": return numberRecording(p);
                case "getPhoneLocation": return getPhoneLocation(p);
                case "numberPackages": return numberPackages(p);
                case "verifyGoogleReceipt": return verifyGoogleReceipt(p);
                case "checkOrderId": return checkOrderId(p);
                case "refreshSubscription": return refreshSubscription(p);
                case "addCoin": return addCoin(p);
                case "checkInCoin": return checkInCoin(p);
                case "giftCoin": return giftCoin(p);
                case "purchaseForMessage": return purchaseForMessage(p);
                case "twilioSendMessage": return sendMessages(p, false);
                case "internalMessageToNumber": return sendMessages(p, true);
                case "fetchUserMessages": return fetchUserMessages(p);
                case "reportfetchedMessages": return reportFetchedMessages(p);
                case "publicMessages": return publicMessages(p);
                case "fetchUserRecordings": return fetchUserRecordings(p);
                case "reportFetchedRecordings": return reportFetchedRecordings(p);
                case "fetchContacts": return fetchContacts(p);
                case "saveOrUpdateContact": return saveOrUpdateContact(p);
                case "deleteContact": return deleteContact(p);
                case "blackList": return blackList(p);
                case "readBlackList": return readBlackList(p);
                case "numberBills": return numberBills(p);
                case "twilioAccessToken": return twilioAccessToken(p);
                case "airplaneMode": return airplaneMode(p);
                default:
                    throw new MLException("There is no cloud function named " + name);
            }
        } catch (JSONException e) {
            throw new Unavailable(e);
        } catch (IOException e) {
            throw new Unavailable(e);
        }
    }

    private static Object userInfo(Map<String, ?> p) throws JSONException, MLException {
        String email = str(p, "email");
        JSONObject user = requireUser(email);
        for (String key : new String[]{"currentInstallationId", "deviceToken", "pushType", "platform", "pushMessageContent"}) {
            if (p.get(key) != null) {
                user.put(key, p.get(key));
            }
        }
        save();
        HashMap<String, Object> info = new HashMap<>();
        info.put("email", email);
        info.put("coin", user.optInt("coin"));
        info.put("default_mask_number", user.optString("default_mask_number"));
        info.put("last_called_number", user.optString("last_called_number"));
        info.put("photoUrl", "");
        info.put("socialName", "");
        info.put("gender", 0);
        info.put("age", 0);
        info.put("randomMessaging", false);
        ArrayList<HashMap<String, Object>> numbers = new ArrayList<>();
        for (JSONObject number : ownedNumbers(email)) {
            HashMap<String, Object> entry = new HashMap<>();
            for (String key : new String[]{"number", "objectId", "subscription_product_id", "memo",
                    "greetingFile", "callReply", "messageReply"}) {
                entry.put(key, number.optString(key));
            }
            // a number never named has no nickname (the app then shows its default name)
            entry.put("nickName", number.has("nickName") ? number.getString("nickName") : null);
            for (String key : new String[]{"status", "max_seconds", "max_messages", "max_images", "package_seconds",
                    "package_messages", "package_images", "package_starttime", "package_expiration",
                    "subscription_expiration", "subscriptionGroupId", "voicemailTimeout"}) {
                entry.put(key, number.optInt(key));
            }
            entry.put("recording", number.optBoolean("recording"));
            entry.put("airplane", number.optBoolean("airplane"));
            numbers.add(entry);
        }
        HashMap<String, Object> result = result(200);
        result.put("canTry", !user.optBoolean("trialUsed"));
        result.put("userInfo", info);
        result.put("numbers", numbers);
        return result;
    }

    private static Object setUserNumber(Map<String, ?> p) throws JSONException, MLException {
        JSONObject user = requireUser(str(p, "email"));
        String number = str(p, "number");
        JSONObject owned = owned(str(p, "email"), number);
        if (!"".equals(number) && owned == null) {
            return result(201);
        }
        user.put("default_mask_number", owned != null ? owned.getString("number") : "");
        save();
        return result(200);
    }

    private static Object updateNumberInfo(Map<String, ?> p) throws JSONException {
        JSONObject number = owned(str(p, "email"), str(p, "number"));
        if (number == null) {
            return result(201);
        }
        if (p.containsKey("nickName")) {
            number.put("nickName", str(p, "nickName"));
        }
        if (p.containsKey("memo")) {
            number.put("memo", str(p, "memo"));
        }
        if (p.get("voicemailTimeout") != null) {
            number.put("voicemailTimeout", integer(p, "voicemailTimeout", 0));
        }
        save();
        return result(200);
    }

    /**
     * Takes the user's one free trial: 200, or 201 when it was taken already.
     */
    private static Object startTrial(Map<String, ?> p) throws JSONException, MLException {
        JSONObject user = requireUser(str(p, "email"));
        if (user.optBoolean("trialUsed")) {
            return result(201);
        }
        user.put("trialUsed", true);
        save();
        return result(200);
    }

    /**
     * The free-trial pool: for the trial area codes of the asked country (or of every trial
     * country when it has none), the first numbers of the inventory that nobody owns.
     */
    private static Object numberPool(Map<String, ?> p) throws JSONException {
        String country = str(p, "countryCode");
        JSONObject trial = catalogue().getJSONObject("trialAreaCodes");
        List<String> countries = new ArrayList<>();
        if (country != null && trial.has(country)) {
            countries.add(country);
        } else {
            for (Iterator<String> it = trial.keys(); it.hasNext(); ) {
                countries.add(it.next());
            }
        }
        ArrayList<HashMap<String, Object>> pool = new ArrayList<>();
        for (String iso : countries) {
            JSONArray areas = trial.getJSONArray(iso);
            for (int i = 0; i < areas.length(); i++) {
                for (String number : freeNumbers(iso, areas.getString(i), catalogue().getInt("poolPerAreaCode"))) {
                    HashMap<String, Object> entry = new HashMap<>();
                    entry.put("objectId", "num" + digits(number));
                    entry.put("number", number);
                    pool.add(entry);
                }
            }
        }
        HashMap<String, Object> result = result(200);
        result.put("result", page(pool, p));
        return result;
    }

    /**
     * Reserves a pool number as the user's trial number (status 9, no allowance until a store
     * subscription is confirmed through refreshSubscription): 201 trial used already, 202 taken,
     * 204 not a pool number.
     */
    private static Object tryNumber(Map<String, ?> p) throws JSONException, MLException {
        String email = str(p, "email");
        JSONObject user = requireUser(email);
        String number = poolNumber(str(p, "objectId"));
        if (number == null) {
            return result(204);
        }
        if (user.optBoolean("trialUsed")) {
            return result(201);
        }
        if (number(number) != null) {
            return result(202);
        }
        int now = now();
        newNumber(number, email, 9, null, now + catalogue().getInt("trialHoldDays") * 86400, 0, "");
        user.put("trialUsed", true);
        save();
        return result(200);
    }

    /**
     * Gives a reserved trial number back to the pool; the trial stays used.
     */
    private static Object unTryNumber(Map<String, ?> p) throws JSONException {
        String email = str(p, "email");
        String number = poolNumber(str(p, "objectId"));
        JSONObject owned = owned(email, number);
        if (owned == null || owned.optInt("status") != 9) {
            return result(201);
        }
        removeNumber(owned);
        save();
        return result(200);
    }

    private static Object searchNumbers(Map<String, ?> p) throws JSONException {
        String iso = str(p, "isoCountry");
        JSONObject inventory = iso != null ? catalogue().getJSONObject("inventory").optJSONObject(iso) : null;
        ArrayList<HashMap<String, Object>> numbers = new ArrayList<>();
        if (inventory != null) {
            String area = str(p, "areacode");
            if (area == null || area.length() == 0) {
                area = inventory.getString("defaultAreaCode");
            }
            for (String number : freeNumbers(iso, area, catalogue().getInt("searchLimit"))) {
                HashMap<String, Object> entry = new HashMap<>();
                entry.put("phoneNumber", number);
                entry.put("friendlyName", "+" + inventory.getString("dialCode") + " " + area + " "
                        + number.substring(1 + inventory.getString("dialCode").length() + area.length()));
                numbers.add(entry);
            }
        }
        HashMap<String, Object> result = result(200);
        result.put("result", numbers);
        return result;
    }

    /**
     * A number with a subscription package ("rp": the package's objectId), paid in the store: the
     * receipt must be confirmed (see the class comment) and its order not used for another number.
     * A new number is assigned (201: not, or no longer, available); one of the user's numbers is
     * switched to the package (an upgrade). An add-on pack ("ap") is paid in coins instead.
     */
    private static Object purchasePackage(Map<String, ?> p) throws JSONException, MLException {
        String email = str(p, "email");
        JSONObject user = requireUser(email);
        if (p.containsKey("ap")) {
            return purchaseAddOn(user, email, p);
        }
        JSONObject pack = find(catalogue().getJSONArray("packages"), "objectId", str(p, "rp"));
        if (pack == null || !pack.getString("productId").equals(str(p, "productId"))) {
            throw new MLException("There is no such package");
        }
        JSONObject receipt = confirmedReceipt(str(p, "receipt"), pack.getString("productId"));
        int expiration = subscriptionExpiration(receipt, pack);
        JSONObject owned = owned(email, str(p, "number"));
        String usedBy = section("usedOrders").optString(receipt.getString("orderId"), null);
        if (usedBy != null && (owned == null || !usedBy.equals(owned.getString("number")))) {
            throw new MLException("This purchase has been used for a number already");
        }
        if (owned != null) {
            if (usedBy == null) {
                subscribe(owned, pack, expiration, receipt.getString("orderId"));
                save();
            }
            return result(200);
        }
        String number = str(p, "number");
        if (number == null || number(number) != null || inventoryCountry(number) == null) {
            return result(201);
        }
        newNumber(number, email, 0, pack, expiration, expiration, pack.getString("productId"));
        section("usedOrders").put(receipt.getString("orderId"), number);
        billPurchase(number, pack, 0);
        save();
        return result(200);
    }

    /**
     * An add-on pack ("ap": its objectId) for one of the user's numbers, paid in coins: its
     * messages, pictures and seconds are added to the number's allowance. 201: not the user's
     * number; 202: too few coins.
     */
    private static Object purchaseAddOn(JSONObject user, String email, Map<String, ?> p) throws JSONException, MLException {
        JSONObject pack = find(catalogue().getJSONArray("addOnPacks"), "objectId", str(p, "ap"));
        if (pack == null) {
            throw new MLException("There is no such pack");
        }
        JSONObject number = owned(email, str(p, "number"));
        if (number == null) {
            return result(201);
        }
        if (user.optInt("coin") < pack.getInt("coin")) {
            return result(202);
        }
        user.put("coin", user.optInt("coin") - pack.getInt("coin"));
        int seconds = pack.getInt("telMinutes") * 60;
        for (String kind : new String[]{"seconds", "messages", "images"}) {
            int more = kind.equals("seconds") ? seconds : pack.getInt(kind.equals("messages") ? "sms" : "mms");
            number.put("max_" + kind, number.optInt("max_" + kind) + more);
            number.put("package_" + kind, number.optInt("package_" + kind) + more);
        }
        billPurchase(number.getString("number"), pack, pack.getInt("coin"));
        save();
        HashMap<String, Object> result = result(200);
        result.put("coin", user.optInt("coin"));
        return result;
    }

    private static Object discardUserNumber(Map<String, ?> p) throws JSONException {
        JSONObject number = owned(str(p, "email"), str(p, "number"));
        if (number == null) {
            return result(201);
        }
        removeNumber(number);
        save();
        return result(200);
    }

    private static Object numberRecording(Map<String, ?> p) throws JSONException {
        JSONObject number = owned(str(p, "email"), str(p, "number"));
        if (number == null) {
            return result(201);
        }
        number.put("recording", Boolean.TRUE.equals(p.get("recording")));
        save();
        return result(200);
    }

    /**
     * The country of a number: by the given ISO code, else by the longest matching dial code.
     */
    private static Object getPhoneLocation(Map<String, ?> p) throws JSONException {
        JSONObject countries = catalogue().getJSONObject("countries");
        String iso = str(p, "countryCode");
        JSONObject country = iso != null ? countries.optJSONObject(iso.toUpperCase(Locale.US)) : null;
        if (country == null) {
            String digits = digits(str(p, "number"));
            for (Iterator<String> it = countries.keys(); it.hasNext(); ) {
                JSONObject candidate = countries.getJSONObject(it.next());
                String dialCode = candidate.getString("dialCode");
                if (digits.startsWith(dialCode)
                        && (country == null || dialCode.length() > country.getString("dialCode").length())) {
                    country = candidate;
                }
            }
        }
        HashMap<String, Object> result = result(200);
        result.put("info", country != null ? country.getString("name") : "");
        return result;
    }

    /**
     * The subscription packages ("rp"; "tel" in seconds, or in minutes for ver 200 and later;
     * "duration" in days) and the add-on packs ("ap"; pack_type 0 messages, 1 pictures, 2 minutes;
     * "tel" in seconds; "coin" the price in coins).
     */
    private static Object numberPackages(Map<String, ?> p) throws JSONException {
        Object ver = p.get("ver");
        boolean minutes = ver instanceof Number && ((Number) ver).doubleValue() >= 200;
        ArrayList<HashMap<String, Object>> rp = new ArrayList<>();
        JSONArray packages = catalogue().getJSONArray("packages");
        for (int i = 0; i < packages.length(); i++) {
            JSONObject pack = packages.getJSONObject(i);
            HashMap<String, Object> entry = new HashMap<>();
            entry.put("objectId", pack.getString("objectId"));
            entry.put("productId", pack.getString("productId"));
            entry.put("package_name", pack.getString("package_name"));
            entry.put("sms", pack.getInt("sms"));
            entry.put("mms", pack.getInt("mms"));
            entry.put("tel", minutes ? pack.getInt("telMinutes") : pack.getInt("telMinutes") * 60);
            entry.put("duration", pack.getInt("duration"));
            entry.put("price", pack.getDouble("price"));
            entry.put("subscriptionGroupId", pack.getInt("subscriptionGroupId"));
            rp.add(entry);
        }
        ArrayList<HashMap<String, Object>> ap = new ArrayList<>();
        JSONArray addOns = catalogue().getJSONArray("addOnPacks");
        for (int i = 0; i < addOns.length(); i++) {
            JSONObject pack = addOns.getJSONObject(i);
            HashMap<String, Object> entry = new HashMap<>();
            for (String key : new String[]{"objectId", "package_name"}) {
                entry.put(key, pack.getString(key));
            }
            for (String key : new String[]{"pack_type", "sms", "mms", "coin"}) {
                entry.put(key, pack.getInt(key));
            }
            entry.put("tel", pack.getInt("telMinutes") * 60);
            ap.add(entry);
        }
        HashMap<String, Object> result = result(200);
        result.put("rp", rp);
        result.put("ap", ap);
        return result;
    }

    /**
     * 200 with the subscription's expiryTimeMillis and orderId when the store confirmed this
     * purchaseToken for this product; 201 otherwise.
     */
    private static Object verifyGoogleReceipt(Map<String, ?> p) throws JSONException {
        String token = str(p, "purchaseToken");
        JSONObject receipt = token != null ? receipts().optJSONObject(token) : null;
        JSONObject pack = packageForProduct(str(p, "productId"));
        if (receipt == null || pack == null || !receipt.getString("productId").equals(pack.getString("productId"))) {
            return result(201);
        }
        HashMap<String, Object> subscription = new HashMap<>();
        subscription.put("expiryTimeMillis", receipt.getLong("purchaseTime") + pack.getInt("duration") * 86400000L);
        subscription.put("orderId", receipt.getString("orderId"));
        HashMap<String, Object> result = result(200);
        result.put("subscription", subscription);
        return result;
    }

    /**
     * Whether a confirmed order is bound to a number or credited already; 201 for an order the
     * store never confirmed.
     */
    private static Object checkOrderId(Map<String, ?> p) throws JSONException {
        String orderId = str(p, "orderId");
        JSONObject receipts = receipts();
        for (Iterator<String> it = receipts.keys(); it.hasNext(); ) {
            if (receipts.getJSONObject(it.next()).getString("orderId").equals(orderId)) {
                HashMap<String, Object> result = result(200);
                result.put("used", section("usedOrders").has(orderId));
                return result;
            }
        }
        return result(201);
    }

    /**
     * Renews the subscription of one of the user's numbers from a confirmed receipt: a new order
     * refills the package (a reserved trial number becomes active, status 8); the order seen
     * before changes nothing.
     */
    private static Object refreshSubscription(Map<String, ?> p) throws JSONException, MLException {
        String email = str(p, "email");
        JSONObject number = owned(email, str(p, "number"));
        if (number == null) {
            throw new MLException("The number is not yours");
        }
        JSONObject pack = packageForProduct(str(p, "productId"));
        if (pack == null) {
            throw new MLException("There is no such package");
        }
        JSONObject receipt = confirmedReceipt(str(p, "receipt"), pack.getString("productId"));
        int expiration = subscriptionExpiration(receipt, pack);
        String orderId = receipt.getString("orderId");
        String usedBy = section("usedOrders").optString(orderId, null);
        if (usedBy != null && !usedBy.equals(number.getString("number"))) {
            throw new MLException("This purchase has been used for another number");
        }
        if (usedBy == null) {
            subscribe(number, pack, expiration, orderId);
            if (number.optInt("status") == 9) {
                number.put("status", 8);
            }
            save();
        }
        return result(200);
    }

    /**
     * Credits a confirmed coin pack once per order and returns the balance.
     */
    private static Object addCoin(Map<String, ?> p) throws JSONException, MLException {
        String email = str(p, "email");
        JSONObject user = requireUser(email);
        String productId = str(p, "productId");
        JSONObject packs = catalogue().getJSONObject("coinPacks");
        if (productId == null || !packs.has(productId)) {
            throw new MLException("There is no such coin pack");
        }
        JSONObject receipt = confirmedReceipt(str(p, "receipt"), productId);
        if (!section("usedOrders").has(receipt.getString("orderId"))) {
            user.put("coin", user.optInt("coin") + packs.getInt(productId));
            section("usedOrders").put(receipt.getString("orderId"), "coins:" + email);
            save();
        }
        HashMap<String, Object> result = result(200);
        result.put("coin", user.optInt("coin"));
        return result;
    }

    /**
     * The daily check-in reward, at most checkInMaxCoins, once a day (UTC): 201 when taken today.
     */
    private static Object checkInCoin(Map<String, ?> p) throws JSONException, MLException {
        JSONObject user = requireUser(str(p, "email"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String today = format.format(new Date());
        if (today.equals(user.optString("checkInDay"))) {
            return result(201);
        }
        user.put("checkInDay", today);
        return credit(user, Math.min(integer(p, "coin", 0), catalogue().getInt("checkInMaxCoins")));
    }

    /**
     * The reward for rating the app, at most giftMaxCoins, once per app version: 201 when taken.
     */
    private static Object giftCoin(Map<String, ?> p) throws JSONException, MLException {
        JSONObject user = requireUser(str(p, "email"));
        JSONObject versions = user.optJSONObject("giftVersions");
        if (versions == null) {
            versions = new JSONObject();
            user.put("giftVersions", versions);
        }
        String version = String.valueOf(p.get("version"));
        if (versions.has(version)) {
            return result(201);
        }
        versions.put(version, true);
        return credit(user, Math.min(integer(p, "coin", 0), catalogue().getInt("giftMaxCoins")));
    }

    private static Object credit(JSONObject user, int coins) throws JSONException {
        user.put("coin", user.optInt("coin") + coins);
        save();
        HashMap<String, Object> result = result(200);
        result.put("coin", user.optInt("coin"));
        return result;
    }

    /**
     * Unlocks a message received on one of the user's numbers for unlockMessageCoins: 200 with the
     * balance, 202 not enough coins, 201 no such message.
     */
    private static Object purchaseForMessage(Map<String, ?> p) throws JSONException, MLException {
        String email = str(p, "email");
        JSONObject user = requireUser(email);
        JSONObject message = find(list("messages"), "objectId", str(p, "messageId"));
        if (message == null || owned(email, message.getString("to")) == null) {
            return result(201);
        }
        if (message.optInt("paid") < 100) {
            int cost = catalogue().getInt("unlockMessageCoins");
            if (user.optInt("coin") < cost) {
                return result(202);
            }
            user.put("coin", user.optInt("coin") - cost);
            message.put("paid", 100);
            save();
        }
        HashMap<String, Object> result = result(200);
        result.put("coin", user.optInt("coin"));
        return result;
    }

    /**
     * twilioSendMessage (SMS, or MMS whose body is the picture's URL) and internalMessageToNumber
     * (a video to another user of this backend): one result per recipient. A domestic text uses
     * one message of the sender number's package, a picture or video one picture; an
     * international text costs internationalMessageCoins instead. 200 sent (and, when a user of
     * this backend owns the recipient number, stored for it and pushed), 202 package used up
     * ("left"), 203 not enough coins, 206 the recipient blocked the sender, 210 failed (not the
     * user's number; a video to a number nobody here owns).
     */
    private static Object sendMessages(Map<String, ?> p, boolean video) throws JSONException {
        String email = str(p, "email");
        String from = str(p, "from");
        JSONObject user = email != null ? section("users").optJSONObject(email) : null;
        JSONObject sender = owned(email, from);
        boolean picture = video || Boolean.TRUE.equals(p.get("mms"));
        String quota = picture ? "package_images" : "package_messages";
        boolean delivered = false;
        ArrayList<HashMap<String, Object>> results = new ArrayList<>();
        for (Object item : list(p, "toNumbers")) {
            String to = String.valueOf(item);
            HashMap<String, Object> result = new HashMap<>();
            result.put("to", to);
            JSONObject recipient = number(to);
            int code;
            int coins = 0;
            if (user == null || sender == null || (video && recipient == null)) {
                code = 210;
            } else if (blocked(to, from, picture ? "block_mms" : "block_sms")) {
                code = 206;
            } else if (!active(sender)) {
                code = 202;
                result.put("left", 0);
            } else if (!video && international(from, to)) {
                coins = catalogue().getInt("internationalMessageCoins");
                code = user.optInt("coin") < coins ? 203 : 200;
                if (code == 200) {
                    user.put("coin", user.optInt("coin") - coins);
                }
            } else {
                int left = sender.optInt(quota);
                code = left < 1 ? 202 : 200;
                if (code == 200) {
                    sender.put(quota, left - 1);
                } else {
                    result.put("left", left);
                }
            }
            if (code == 200) {
                result.put("from", from);
                JSONObject bill = new JSONObject();
                bill.put("number", to);
                bill.put("startMs", System.currentTimeMillis());
                bill.put(picture ? "mms" : "sms", 1);
                bill.put("coins", coins);
                bill(sender.getString("number"), bill);
                if (recipient != null) {
                    JSONObject message = new JSONObject();
                    if (video) {
                        message.put("type", 3);
                        message.put("body", "");
                        message.put("mms", false);
                        message.put("name", str(p, "name"));
                        message.put("vicinity", str(p, "vicinity"));
                        message.put("longitude", Integer.parseInt(str(p, "longitude")));
                    } else {
                        message.put("type", 0);
                        message.put("body", str(p, "body"));
                        message.put("mms", picture);
                    }
                    deliver(sender.getString("number"), recipient, message);
                    delivered = true;
                }
            }
            if (sender != null) {
                result.put(quota, sender.optInt(quota));
            }
            result.put("code", code);
            results.add(result);
        }
        save();
        if (delivered) {
            push(extras("type", "message"));
        }
        return results;
    }

    private static Object fetchUserMessages(Map<String, ?> p) throws JSONException {
        String email = str(p, "email");
        List<String> numbers = new ArrayList<>();
        for (Object number : list(p, "numbers")) {
            JSONObject owned = owned(email, String.valueOf(number));
            if (owned != null) {
                numbers.add(owned.getString("number"));
            }
        }
        List<Integer> types = new ArrayList<>();
        for (Object type : list(p, "types")) {
            types.add(((Number) type).intValue());
        }
        ArrayList<Object> messages = new ArrayList<>();
        JSONArray all = list("messages");
        for (int i = 0; i < all.length(); i++) {
            JSONObject message = all.getJSONObject(i);
            if (!message.optBoolean("delivered") && numbers.contains(message.getString("to"))
                    && types.contains(message.getInt("type"))) {
                HashMap<String, Object> entry = toJava(message);
                entry.remove("delivered");
                entry.remove("paid");
                messages.add(entry);
            }
        }
        HashMap<String, Object> result = result(200);
        result.put("messages", page(messages, p));
        return result;
    }

    private static Object reportFetchedMessages(Map<String, ?> p) throws JSONException {
        List<?> ids = list(p, "messages");
        JSONArray all = list("messages");
        for (int i = 0; i < all.length(); i++) {
            JSONObject message = all.getJSONObject(i);
            if (ids.contains(message.getString("objectId")) && owned(str(p, "email"), message.getString("to")) != null) {
                message.put("delivered", true);
            }
        }
        save();
        return result(200);
    }

    /**
     * The catalogue's announcements for the locale (an announcement without "locales" is for
     * all), newest first.
     */
    private static Object publicMessages(Map<String, ?> p) throws JSONException {
        String locale = str(p, "locale");
        ArrayList<HashMap<String, Object>> announcements = new ArrayList<>();
        JSONArray all = catalogue().getJSONArray("announcements");
        for (int i = 0; i < all.length(); i++) {
            JSONObject announcement = all.getJSONObject(i);
            JSONArray locales = announcement.optJSONArray("locales");
            if (locales == null || contains(locales, locale)) {
                HashMap<String, Object> entry = toJava(announcement);
                entry.remove("locales");
                announcements.add(entry);
            }
        }
        Collections.sort(announcements, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> a, HashMap<String, Object> b) {
                return ((String) b.get("createdAt")).compareTo((String) a.get("createdAt"));
            }
        });
        HashMap<String, Object> result = result(200);
        result.put("result", page(announcements, p));
        return result;
    }

    /**
     * The recordings and voicemails of the user's numbers not fetched yet. The app reports only
     * voicemails back, so a call recording counts as fetched once handed out.
     */
    private static Object fetchUserRecordings(Map<String, ?> p) throws JSONException, IOException {
        String email = str(p, "email");
        ArrayList<JSONObject> waiting = new ArrayList<>();
        JSONArray all = list("recordings");
        for (int i = 0; i < all.length(); i++) {
            JSONObject recording = all.getJSONObject(i);
            if (!recording.optBoolean("fetched") && owned(email, recording.getString("number")) != null) {
                waiting.add(recording);
            }
        }
        ArrayList<HashMap<String, Object>> recordings = new ArrayList<>();
        for (JSONObject recording : page(waiting, p)) {
            HashMap<String, Object> entry = toJava(recording);
            entry.remove("path");
            entry.remove("fetched");
            entry.put("url", "https://" + FileStore.url(recording.getString("path")));
            recordings.add(entry);
            if (!recording.optBoolean("voiceMail")) {
                recording.put("fetched", true);
            }
        }
        save();
        HashMap<String, Object> result = result(200);
        result.put("recordings", recordings);
        return result;
    }

    private static Object reportFetchedRecordings(Map<String, ?> p) throws JSONException {
        List<?> ids = list(p, "recordings");
        JSONArray all = list("recordings");
        for (int i = 0; i < all.length(); i++) {
            JSONObject recording = all.getJSONObject(i);
            if (ids.contains(recording.getString("objectId")) && owned(str(p, "email"), recording.getString("number")) != null) {
                recording.put("fetched", true);
            }
        }
        save();
        return result(200);
    }

    private static Object fetchContacts(Map<String, ?> p) throws JSONException {
        String email = str(p, "email");
        ArrayList<HashMap<String, Object>> contacts = new ArrayList<>();
        JSONArray all = list("contacts");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("owner").equals(email)) {
                HashMap<String, Object> entry = toJava(all.getJSONObject(i));
                entry.put("email", entry.remove("owner"));
                contacts.add(entry);
            }
        }
        HashMap<String, Object> result = result(200);
        result.put("contacts", contacts);
        return result;
    }

    /**
     * Creates a contact (editObjectId null) or updates the user's contact editObjectId (201 when it
     * is not the user's); returns its objectId.
     */
    private static Object saveOrUpdateContact(Map<String, ?> p) throws JSONException, MLException {
        String email = str(p, "email");
        requireUser(email);
        JSONObject contact;
        String editObjectId = str(p, "editObjectId");
        if (editObjectId != null) {
            contact = find(list("contacts"), "objectId", editObjectId);
            if (contact == null || !contact.getString("owner").equals(email)) {
                return result(201);
            }
        } else {
            contact = new JSONObject();
            contact.put("objectId", "contact" + nextSeq());
            contact.put("owner", email);
            contact.put("createdAt", createdAt());
            contact.put("photoURL", "");
            list("contacts").put(contact);
        }
        contact.put("number", str(p, "number"));
        contact.put("firstName", str(p, "firstName"));
        contact.put("lastName", str(p, "lastName"));
        contact.put("localizedNumber", str(p, "localizedNumber"));
        contact.put("alreadyFriend", integer(p, "alreadyFriend", 0));
        contact.put("companyName", p.get("companyName") != null ? str(p, "companyName") : "");
        contact.put("contactType", integer(p, "contactType", 0));
        if (p.get("photo") != null) {
            contact.put("photoURL", str(p, "photo"));
        }
        save();
        HashMap<String, Object> result = result(200);
        result.put("objectId", contact.getString("objectId"));
        return result;
    }

    private static Object deleteContact(Map<String, ?> p) throws JSONException {
        JSONArray contacts = list("contacts");
        for (int i = 0; i < contacts.length(); i++) {
            JSONObject contact = contacts.getJSONObject(i);
            if (contact.getString("objectId").equals(str(p, "objectId")) && contact.getString("owner").equals(str(p, "email"))) {
                contacts.remove(i);
                save();
                return result(200);
            }
        }
        return result(201);
    }

    /**
     * Sets the rule of one of the user's numbers for one sender (all flags false unblocks).
     */
    private static Object blackList(Map<String, ?> p) throws JSONException {
        String email = str(p, "email");
        JSONObject number = owned(email, str(p, "number"));
        if (number == null) {
            return result(201);
        }
        String sender = str(p, "blocked_incomming");
        JSONObject rule = null;
        JSONArray rules = list("blackList");
        for (int i = 0; i < rules.length(); i++) {
            JSONObject candidate = rules.getJSONObject(i);
            if (candidate.getString("number").equals(number.getString("number"))
                    && sameNumber(candidate.getString("blocked_incomming"), sender)) {
                rule = candidate;
            }
        }
        if (rule == null) {
            rule = new JSONObject();
            rule.put("email", email);
            rule.put("number", number.getString("number"));
            rule.put("blocked_incomming", sender);
            rules.put(rule);
        }
        for (String flag : new String[]{"block_call", "block_sms", "block_mms"}) {
            rule.put(flag, Boolean.TRUE.equals(p.get(flag)));
        }
        rule.put("reason", p.get("reason") != null ? str(p, "reason") : "");
        rule.put("updatedAt", createdAt());
        save();
        return result(200);
    }

    private static Object readBlackList(Map<String, ?> p) throws JSONException {
        String email = str(p, "email");
        JSONObject number = p.containsKey("number") ? owned(email, str(p, "number")) : null;
        ArrayList<HashMap<String, Object>> blackList = new ArrayList<>();
        JSONArray rules = list("blackList");
        for (int i = 0; i < rules.length(); i++) {
            JSONObject rule = rules.getJSONObject(i);
            boolean active = rule.optBoolean("block_call") || rule.optBoolean("block_sms") || rule.optBoolean("block_mms");
            if (active && rule.getString("email").equals(email)
                    && (!p.containsKey("number") || (number != null && number.getString("number").equals(rule.getString("number"))))) {
                HashMap<String, Object> entry = toJava(rule);
                entry.remove("email");
                blackList.add(entry);
            }
        }
        HashMap<String, Object> result = result(200);
        result.put("blackList", blackList);
        return result;
    }

    /**
     * The bills of one of the user's numbers, newest first.
     */
    private static Object numberBills(Map<String, ?> p) throws JSONException {
        JSONObject number = owned(str(p, "email"), str(p, "number"));
        if (number == null) {
            return result(201);
        }
        JSONArray bills = section("bills").optJSONArray(number.getString("number"));
        ArrayList<HashMap<String, Object>> entries = new ArrayList<>();
        for (int i = bills != null ? bills.length() - 1 : -1; i >= 0; i--) {
            entries.add(toJava(bills.getJSONObject(i)));
        }
        HashMap<String, Object> result = result(200);
        result.put("result", page(entries, p));
        return result;
    }

    private static Object twilioAccessToken(Map<String, ?> p) {
        String email = str(p, "email");
        if (email == null || !section("users").has(email)) {
            return result(201);
        }
        HashMap<String, Object> result = result(200);
        result.put("token", UUID.randomUUID().toString());
        return result;
    }

    /**
     * Airplane mode and auto replies of one of the user's numbers; an absent or null value keeps
     * the stored one. While airplane mode is on, a text from another number of this backend is
     * answered with messageReply and calls don't ring.
     */
    private static Object airplaneMode(Map<String, ?> p) throws JSONException {
        JSONObject number = owned(str(p, "email"), str(p, "number"));
        if (number == null) {
            return result(201);
        }
        for (String key : new String[]{"airplane", "greetingFile", "callReply", "messageReply"}) {
            if (p.get(key) != null) {
                number.put(key, p.get(key));
            }
        }
        save();
        return result(200);
    }

    // ---------------------------------------------------------------- crash reports (CrashReporter)

    /**
     * Keeps the app's crash records (each the JSON text the SDK cached) in "crashReports".
     */
    static synchronized void saveCrashReports(List<String> reports) {
        try {
            JSONArray kept = list("crashReports");
            for (String report : reports) {
                kept.put(new JSONObject(report));
            }
        } catch (JSONException e) {
            throw new Unavailable(e);
        }
        save();
    }

    // ---------------------------------------------------------------- the phone network (PhoneNetwork)

    static synchronized void receiveMessage(String from, String to, String body) throws JSONException {
        JSONObject recipient = number(to);
        if (recipient == null || blocked(to, from, "block_sms")) {
            return;
        }
        JSONObject message = new JSONObject();
        message.put("type", 0);
        message.put("body", body);
        message.put("mms", false);
        deliver(from, recipient, message);
        save();
        push(extras("type", "message"));
    }

    static synchronized void receiveRecording(String from, String to, boolean voiceMail, byte[] audio)
            throws JSONException, IOException {
        JSONObject owner = number(to);
        if (owner == null) {
            return;
        }
        JSONObject recording = new JSONObject();
        recording.put("objectId", "recording" + nextSeq());
        recording.put("path", FileStore.save(voiceMail ? "voicemail.mp3" : "recording.mp3", audio, null));
        recording.put("voiceMail", voiceMail);
        recording.put("number", owner.getString("number"));
        recording.put("from", from);
        recording.put("to", owner.getString("number"));
        recording.put("createdAt", createdAt());
        recording.put("fetched", false);
        list("recordings").put(recording);
        save();
        push(extras("type", "recording"));
    }

    static synchronized String incomingCall(String from, String to) throws JSONException {
        JSONObject number = number(to);
        if (number == null) {
            return null;
        }
        section("users").getJSONObject(number.getString("owner")).put("last_called_number", number.getString("number"));
        String callSid = null;
        if (!number.optBoolean("airplane") && !blocked(to, from, "block_call")) {
            callSid = "CA" + Md5.encode("call" + nextSeq());
            JSONObject call = new JSONObject();
            call.put("from", from);
            call.put("to", number.getString("number"));
            section("calls").put(callSid, call);
            push(callPush("twilio.voice.call", from, number.getString("number"), callSid));
        }
        save();
        return callSid;
    }

    static synchronized void cancelCall(String callSid) throws JSONException {
        JSONObject call = section("calls").optJSONObject(callSid);
        if (call == null) {
            return;
        }
        section("calls").remove(callSid);
        save();
        push(callPush("twilio.voice.cancel", call.getString("from"), call.getString("to"), callSid));
    }

    static synchronized void callRejected(String callSid) {
        section("calls").remove(callSid);
        save();
    }

    /**
     * A connected call has ended, as the voice service tells the server: an incoming call (one
     * pushed here) uses the called number's minutes, an outgoing one the calling number's minutes
     * (per started minute), or coins when international: the seconds talked at 200 × the voice
     * price of the called number's prefix (rounded up) coins a minute, rounded up. Each call is
     * billed to the user's number.
     */
    static synchronized void callEnded(String callSid, String from, String to, int seconds) throws JSONException {
        boolean incoming = section("calls").remove(callSid) != null;
        JSONObject number = number(incoming ? to : from);
        if (number == null) {
            return;
        }
        int minutes = (seconds + 59) / 60;
        int coins = 0;
        if (!incoming && international(from, to)) {
            JSONObject prices = catalogue().getJSONObject("voicePrices");
            String digits = digits(to);
            float price = 0;
            for (int i = 1; i <= digits.length(); i++) {
                float prefixPrice = Float.parseFloat(prices.optString(digits.substring(0, i), "0"));
                if (prefixPrice > 0) {
                    price = prefixPrice;
                }
            }
            coins = (int) Math.ceil(seconds * (int) Math.ceil(200 * price) / 60.0);
            JSONObject user = section("users").getJSONObject(number.getString("owner"));
            user.put("coin", Math.max(0, user.optInt("coin") - coins));
        } else {
            number.put("package_seconds", Math.max(0, number.optInt("package_seconds") - minutes * 60));
        }
        JSONObject bill = new JSONObject();
        bill.put("number", incoming ? from : to);
        bill.put("startMs", System.currentTimeMillis() - seconds * 1000L);
        bill.put("minutes", minutes);
        bill.put("coins", coins);
        bill(number.getString("number"), bill);
        save();
    }

    private static Map<String, String> callPush(String type, String from, String to, String callSid) {
        Map<String, String> extras = extras("twi_message_type", type);
        extras.put("twi_from", from);
        extras.put("twi_to", to);
        extras.put("twi_call_sid", callSid);
        return extras;
    }

    private static Map<String, String> extras(String key, String value) {
        Map<String, String> extras = new HashMap<>();
        extras.put(key, value);
        return extras;
    }

    /**
     * Sends the push to the app as FCM would: a broadcast to its own package, posted to the main
     * thread.
     */
    private static void push(final Map<String, String> extras) {
        DalvoMex.post(new Runnable() {
            @Override
            public void run() {
                Context context = DalvoMex.getApplicationContext();
                Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
                intent.setPackage(context.getPackageName());
                for (Map.Entry<String, String> extra : extras.entrySet()) {
                    intent.putExtra(extra.getKey(), extra.getValue());
                }
                context.sendBroadcast(intent);
            }
        });
    }

    // A stored file's URL names it for good, as a cloud store's random names do: never the same
    // twice, whatever the state.
    static synchronized String newFileId() {
        String id = "f" + nextSeq() + "-" + UUID.randomUUID().toString().substring(0, 8);
        save();
        return id;
    }

    // ---------------------------------------------------------------- numbers, messages, bills

    /**
     * Stores an incoming message for a number owned here. With airplane mode on and a message
     * reply set, the reply goes back when the sender is a number of this backend too.
     */
    private static void deliver(String from, JSONObject recipient, JSONObject message) throws JSONException {
        store(from, recipient.getString("number"), message);
        JSONObject sender = number(from);
        if (sender != null && recipient.optBoolean("airplane") && recipient.optString("messageReply").length() > 0) {
            JSONObject reply = new JSONObject();
            reply.put("type", 0);
            reply.put("body", recipient.getString("messageReply"));
            reply.put("mms", false);
            store(recipient.getString("number"), sender.getString("number"), reply);
        }
    }

    private static void store(String from, String to, JSONObject message) throws JSONException {
        message.put("objectId", "message" + nextSeq());
        message.put("from", from);
        message.put("to", to);
        message.put("createdAt", createdAt());
        message.put("delivered", false);
        message.put("paid", 0);
        list("messages").put(message);
    }

    private static JSONObject newNumber(String number, String owner, int status, JSONObject pack, int expiration,
                                        int subscriptionExpiration, String productId) throws JSONException {
        JSONObject record = new JSONObject();
        record.put("number", number);
        record.put("objectId", "num" + digits(number));
        record.put("owner", owner);
        record.put("status", status);
        setPackage(record, pack, expiration);
        record.put("subscription_expiration", subscriptionExpiration);
        record.put("subscription_product_id", productId);
        record.put("subscriptionGroupId", pack != null ? pack.getInt("subscriptionGroupId") : 0);
        record.put("memo", "");
        record.put("recording", false);
        record.put("greetingFile", "");
        record.put("voicemailTimeout", catalogue().getInt("voicemailTimeout"));
        record.put("airplane", false);
        record.put("callReply", "");
        record.put("messageReply", "");
        section("numbers").put(number, record);
        return record;
    }

    /**
     * The package's full allowance (none without a package) from now until expiration.
     */
    private static void setPackage(JSONObject number, JSONObject pack, int expiration) throws JSONException {
        int seconds = pack != null ? pack.getInt("telMinutes") * 60 : 0;
        int messages = pack != null ? pack.getInt("sms") : 0;
        int images = pack != null ? pack.getInt("mms") : 0;
        number.put("max_seconds", seconds);
        number.put("max_messages", messages);
        number.put("max_images", images);
        number.put("package_seconds", seconds);
        number.put("package_messages", messages);
        number.put("package_images", images);
        number.put("package_starttime", now());
        number.put("package_expiration", expiration);
    }

    private static void removeNumber(JSONObject number) throws JSONException {
        JSONObject owner = section("users").optJSONObject(number.getString("owner"));
        if (owner != null && owner.optString("default_mask_number").equals(number.getString("number"))) {
            owner.put("default_mask_number", "");
        }
        section("numbers").remove(number.getString("number"));
    }

    /**
     * Whether a number can be used: not a reserved trial number, and its package or subscription
     * has not run out.
     */
    private static boolean active(JSONObject number) {
        return number.optInt("status") != 9
                && Math.max(number.optInt("package_expiration"), number.optInt("subscription_expiration")) >= now();
    }

    /**
     * The number takes the subscription package until expiration, bound to the store order, and
     * the purchase is billed.
     */
    private static void subscribe(JSONObject number, JSONObject pack, int expiration, String orderId) throws JSONException {
        setPackage(number, pack, expiration);
        number.put("subscription_expiration", expiration);
        number.put("subscription_product_id", pack.getString("productId"));
        section("usedOrders").put(orderId, number.getString("number"));
        billPurchase(number.getString("number"), pack, 0);
    }

    /**
     * A package or pack bought for the number: its allowance, and its price in coins (0 when paid
     * in the store).
     */
    private static void billPurchase(String number, JSONObject pack, int coins) throws JSONException {
        JSONObject bill = new JSONObject();
        bill.put("phoneNumber", number);
        bill.put("buy_time", now());
        bill.put("package_price", coins);
        bill.put("tel", pack.getInt("telMinutes") * 60);
        bill.put("sms", pack.getInt("sms"));
        bill.put("mms", pack.getInt("mms"));
        bill(number, bill);
    }

    private static void bill(String number, JSONObject bill) throws JSONException {
        JSONObject bills = section("bills");
        if (!bills.has(number)) {
            bills.put(number, new JSONArray());
        }
        bills.getJSONArray(number).put(bill);
    }

    private static boolean blocked(String to, String from, String flag) throws JSONException {
        JSONArray rules = list("blackList");
        for (int i = 0; i < rules.length(); i++) {
            JSONObject rule = rules.getJSONObject(i);
            if (sameNumber(rule.getString("number"), to) && sameNumber(rule.getString("blocked_incomming"), from)
                    && rule.optBoolean(flag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * As the app counts it: only +1 to +1 and +44 to +44 are domestic.
     */
    private static boolean international(String from, String to) {
        String plusTo = to.startsWith("+") ? to : "+" + to;
        return !(from.startsWith("+1") && plusTo.startsWith("+1")) && !(from.startsWith("+44") && plusTo.startsWith("+44"));
    }

    /**
     * The record of a number owned here, found by its digits; null when nobody owns it.
     */
    private static JSONObject number(String number) throws JSONException {
        String digits = digits(number);
        if (digits.length() == 0) {
            return null;
        }
        JSONObject numbers = section("numbers");
        for (Iterator<String> it = numbers.keys(); it.hasNext(); ) {
            String key = it.next();
            if (digits(key).equals(digits)) {
                return numbers.getJSONObject(key);
            }
        }
        return null;
    }

    private static JSONObject owned(String email, String number) throws JSONException {
        JSONObject record = number(number);
        return record != null && record.getString("owner").equals(email) ? record : null;
    }

    private static List<JSONObject> ownedNumbers(String email) throws JSONException {
        List<JSONObject> owned = new ArrayList<>();
        JSONObject numbers = section("numbers");
        for (Iterator<String> it = numbers.keys(); it.hasNext(); ) {
            JSONObject number = numbers.getJSONObject(it.next());
            if (number.getString("owner").equals(email)) {
                owned.add(number);
            }
        }
        return owned;
    }

    private static boolean sameNumber(String a, String b) {
        return digits(a).length() > 0 && digits(a).equals(digits(b));
    }

    private static String digits(String number) {
        return number == null ? "" : number.replaceAll("[^0-9]", "");
    }

    // ---------------------------------------------------------------- inventory and catalogue

    /**
     * The first count numbers of a country's inventory for an area code that nobody owns:
     * "+" dialCode area subscriberPrefix index (indexDigits digits), e.g. +1 415 55501 00. None
     * for an area code of the wrong length.
     */
    private static List<String> freeNumbers(String iso, String area, int count) throws JSONException {
        JSONObject inventory = catalogue().getJSONObject("inventory").getJSONObject(iso);
        List<String> numbers = new ArrayList<>();
        if (!area.matches("[0-9]{" + inventory.getInt("areaCodeLength") + "}")) {
            return numbers;
        }
        int indexDigits = inventory.getInt("indexDigits");
        for (int index = 0; index < Math.pow(10, indexDigits) && numbers.size() < count; index++) {
            String number = "+" + inventory.getString("dialCode") + area + inventory.getString("subscriberPrefix")
                    + String.format(Locale.US, "%0" + indexDigits + "d", index);
            if (number(number) == null) {
                numbers.add(number);
            }
        }
        return numbers;
    }

    /**
     * The inventory country of a number, or null when it is not an inventory number.
     */
    private static String inventoryCountry(String number) throws JSONException {
        JSONObject inventories = catalogue().getJSONObject("inventory");
        for (Iterator<String> it = inventories.keys(); it.hasNext(); ) {
            String iso = it.next();
            JSONObject inventory = inventories.getJSONObject(iso);
            if (number.matches("\\+" + inventory.getString("dialCode") + "[0-9]{" + inventory.getInt("areaCodeLength") + "}"
                    + inventory.getString("subscriberPrefix") + "[0-9]{" + inventory.getInt("indexDigits") + "}")) {
                return iso;
            }
        }
        return null;
    }

    /**
     * The number of a pool objectId ("num" + digits), or null when it is not in the trial pool.
     */
    private static String poolNumber(String objectId) throws JSONException {
        if (objectId == null || !objectId.matches("num[0-9]+")) {
            return null;
        }
        String number = "+" + objectId.substring(3);
        if (inventoryCountry(number) == null) {
            return null;
        }
        JSONObject trial = catalogue().getJSONObject("trialAreaCodes");
        for (Iterator<String> it = trial.keys(); it.hasNext(); ) {
            String iso = it.next();
            String dialCode = catalogue().getJSONObject("inventory").getJSONObject(iso).getString("dialCode");
            JSONArray areas = trial.getJSONArray(iso);
            for (int i = 0; i < areas.length(); i++) {
                if (number.startsWith("+" + dialCode + areas.getString(i))) {
                    return number;
                }
            }
        }
        return null;
    }

    private static JSONObject packageForProduct(String productId) throws JSONException {
        return find(catalogue().getJSONArray("packages"), "productId", productId);
    }

    /**
     * The "receipts" entry of a store purchase JSON's purchaseToken, if it is for productId.
     */
    private static JSONObject confirmedReceipt(String purchaseJson, String productId) throws MLException {
        JSONObject receipt = null;
        if (purchaseJson != null && purchaseJson.length() > 0) {
            try {
                receipt = receipts().optJSONObject(new JSONObject(purchaseJson).optString("purchaseToken"));
            } catch (JSONException e) {
                // not a purchase the store made
            }
        }
        if (receipt == null || !receipt.optString("productId").equals(productId)) {
            throw new MLException("The purchase could not be verified");
        }
        return receipt;
    }

    /**
     * Seconds since the epoch when a confirmed subscription ends; refused when it has ended.
     */
    private static int subscriptionExpiration(JSONObject receipt, JSONObject pack) throws JSONException, MLException {
        int expiration = (int) ((receipt.getLong("purchaseTime") + pack.getInt("duration") * 86400000L) / 1000);
        if (expiration < now()) {
            throw new MLException("The subscription has expired");
        }
        return expiration;
    }

    private static JSONObject catalogue() {
        if (catalogue == null) {
            InputStream in = Backend.class.getResourceAsStream("/backend-catalogue.json");
            if (in == null) {
                throw new Unavailable(new IOException("backend-catalogue.json is not on the class path"));
            }
            try {
                catalogue = new JSONObject(new String(read(in), "UTF-8"));
            } catch (IOException | JSONException e) {
                throw new Unavailable(e);
            }
        }
        return catalogue;
    }

    // ---------------------------------------------------------------- state file

    private static JSONObject state() {
        File file = new File(DalvoMex.getApplicationContext().getFilesDir(), STATE_FILE);
        if (state == null || !file.equals(stateFile) || file.length() != stateLength || file.lastModified() != stateModified) {
            try {
                state = file.exists() ? new JSONObject(new String(read(new FileInputStream(file)), "UTF-8")) : new JSONObject();
            } catch (IOException | JSONException e) {
                throw new Unavailable(e);
            }
            stateFile = file;
            stateLength = file.length();
            stateModified = file.lastModified();
        }
        return state;
    }

    private static void save() {
        try {
            OutputStream out = new FileOutputStream(stateFile);
            try {
                out.write(state.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new Unavailable(e);
        }
        stateLength = stateFile.length();
        stateModified = stateFile.lastModified();
    }

    private static JSONObject section(String name) {
        JSONObject state = state();
        JSONObject section = state.optJSONObject(name);
        if (section == null) {
            section = new JSONObject();
            try {
                state.put(name, section);
            } catch (JSONException e) {
                throw new Unavailable(e);
            }
        }
        return section;
    }

    /**
     * The store's confirmations, read only: written by tests, never by the stand-in.
     */
    private static JSONObject receipts() {
        JSONObject receipts = state().optJSONObject("receipts");
        return receipts != null ? receipts : new JSONObject();
    }

    private static JSONArray list(String name) throws JSONException {
        JSONObject state = state();
        if (state.optJSONArray(name) == null) {
            state.put(name, new JSONArray());
        }
        return state.getJSONArray(name);
    }

    /**
     * The next id number; the caller saves the state.
     */
    private static int nextSeq() {
        JSONObject state = state();
        try {
            state.put("seq", state.optInt("seq") + 1);
        } catch (JSONException e) {
            throw new Unavailable(e);
        }
        return state.optInt("seq");
    }

    /**
     * The whole stream, which is closed.
     */
    static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }

    // ---------------------------------------------------------------- small helpers

    private static JSONObject requireUser(String email) throws MLException {
        JSONObject user = email != null ? section("users").optJSONObject(email) : null;
        if (user == null) {
            throw new MLException("There is no user " + email);
        }
        return user;
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static HashMap<String, Object> result(int code) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("code", code);
        return result;
    }

    private static <T> ArrayList<T> page(List<T> all, Map<String, ?> p) {
        int skip = Math.min(integer(p, "skip", 0), all.size());
        int limit = integer(p, "limit", all.size());
        return new ArrayList<>(all.subList(skip, Math.min(all.size(), skip + limit)));
    }

    private static String str(Map<String, ?> p, String key) {
        Object value = p.get(key);
        return value != null ? value.toString() : null;
    }

    private static int integer(Map<String, ?> p, String key, int defaultValue) {
        Object value = p.get(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    private static List<?> list(Map<String, ?> p, String key) {
        Object value = p.get(key);
        return value instanceof List ? (List<?>) value : new ArrayList<>();
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static String createdAt() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * A stored JSON object as HashMap (arrays as ArrayList), with whole numbers as Integer where
     * they fit, else Long.
     */
    static HashMap<String, Object> toJava(JSONObject object) throws JSONException {
        return (HashMap<String, Object>) toJava((Object) object);
    }

    static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            JSONObject object = (JSONObject) value;
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        if (value instanceof Long && (Long) value == ((Long) value).intValue()) {
            return ((Long) value).intValue();
        }
        return value == JSONObject.NULL ? null : value;
    }
}
