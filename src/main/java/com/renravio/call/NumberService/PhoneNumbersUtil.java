/*
 * Static helpers shared by the number services. They cover a private preferences file named
 * NumberPreferences, which holds maps as JSON strings and the current number under the user's
 * email. They also cover the signed-in user's email, server date parsing, day boundaries, phone
 * number formatting and length checks. The rest are lookups into the country code and voice price
 * tables provided by JSONResourceLoader. countryCode4Number finds a number's country by its
 * longest matching dial prefix, and minDiamonds4InternationalCall turns that country into a
 * minimum balance tier.
 */
package com.renravio.call.NumberService;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.renravio.call.BuyNumbers.LocalManager;
import com.dalvomex.MLInstallation;
import com.dalvomex.MLUser;
import com.dalvomex.DalvoMex;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumbersUtil {
    public static final String kShouldRingKey = "shouldRingKey";
    public static final String kShouldVibrateKey = "shouldVibrate";
    public static final String kShouldPushMessageContent = "shouldPushMessageContent";

    public static SharedPreferences sharedPreferences() {
        Context context = DalvoMex.getApplicationContext();
        return context.getSharedPreferences("NumberPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Stores the map as one JSON string under mapName, replacing any earlier value;
     * loadMapFromPreferences reverses this. Values must be types JSONObject can wrap, and nested
     * maps and lists come back as HashMap and ArrayList.
     */
    public static void saveMapToPreferences(String mapName, Map<String, Object> map) {
        SharedPreferences sharedPref = sharedPreferences();
        if (sharedPref == null) {
            return;
        }
        // 将map转换为字符串

        JSONObject json = new JSONObject(map);
        String jsonString = json.toString();

        // 保存数据
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(mapName).commit();
        editor.putString(mapName, jsonString);
        editor.commit();
    }

    /**
     * Never returns null. A missing key gives an empty map, and a parse failure gives an empty or
     * partly filled one, because the exception stops the copy at the failing key.
     */
    public static Map<String, Object> loadMapFromPreferences(String mapName) {
        Map<String, Object> map = new HashMap<String, Object>();
        SharedPreferences sharedPref = sharedPreferences();
        if (sharedPref == null) {
            return map;
        }
        try {
            JSONObject emptyJson = new JSONObject();
            // A missing key reads as an empty JSON object, so the first call for a name yields an
            // empty map.
            String mapStr = sharedPref.getString(mapName, emptyJson.toString());
            JSONObject jsonObject = new JSONObject(mapStr);

            Iterator<String> keysItr = jsonObject.keys();
            while (keysItr.hasNext()) {
                String key = keysItr.next();
                Object value = fromJSON(jsonObject.get(key));
                map.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Nested JSON objects and arrays back as the maps and lists they were saved from.
     */
    private static Object fromJSON(Object value) throws JSONException {
        // Converts depth first; JSON null and primitive values are returned unchanged.
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<String, Object>();
            Iterator<String> keysItr = ((JSONObject) value).keys();
            while (keysItr.hasNext()) {
                String key = keysItr.next();
                map.put(key, fromJSON(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(fromJSON(((JSONArray) value).get(i)));
            }
            return list;
        }
        return value;
    }

    /**
     * Returns the signed-in user's name, which is used as the email, or "" when nobody is signed
     * in or the name is unset.
     */
    public static String currentEmail() {
        if (MLUser.getCurrentUser() == null) {
            return "";
        }
        String userName = MLUser.getCurrentUser().getUserName();
        if (userName == null) {
            return "";
        }
        return userName;
    }

    /**
     * The current number is stored in preferences with the email as key; "" is returned when
     * nothing is stored for it.
     */
    public static String currentNumber() {
        SharedPreferences sharedPreferences = sharedPreferences();
        return sharedPreferences.getString(currentEmail(), "");
    }

    public static Date dateWithString(String string) {
        Date date = null;
        try {
            // Expects server timestamps with milliseconds and a trailing time zone. Null or
            // unparsable input falls back to the current time, so the result is never null.
            SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZ");
            date = dfs.parse(string);
        } catch (Exception e) {
            date = new Date();
            Log.e("CloudNumberService", "dateWithString no result for " + string);
        }

        return date;
    }

    /**
     * Returns the shared immutable empty list for null or empty input, so callers may iterate the
     * result but must not add to it.
     */
    public static <E> List<E> nullToEmpty(List<E> list) {
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }

        return list;
    }

    /**
     * Reads the whole body into memory in 2048-byte chunks on the calling thread. It returns null
     * on a malformed URL or any IO error, including an error status, since getInputStream throws
     * then.
     */
    public static byte[] dataWithContentsOfURL(String urlString) {
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int len = 0;
            while ((len = bis.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            conn.disconnect();
            is.close();
            byte[] data = baos.toByteArray();
            baos.flush();
            return data;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Both day bounds use the default time zone. Example: a date at 14:30 gives 00:00:00.000 here
     * and 23:59:59.999 from getEndOfDay, both on the same calendar day.
     */
    public static Date getStartOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date getEndOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    public static boolean isSameDay(Date d1, Date d2) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(d1);
        c2.setTime(d2);
        // Days match only when both day of year and year agree in the default time zone, so the
        // same day number in different years is not the same day.
        return c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)
                && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
    }

    public static String formatFriendlyNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return "";
        }
        // A missing + is added because parse runs without a default region and then needs the
        // international form. Strings still shorter than 5 characters after that are returned
        // unparsed.
        if (phoneNumber.startsWith("+") == false) {
            phoneNumber = "+" + phoneNumber;
        }
        if (phoneNumber.length() < 5) {
            return phoneNumber;
        }
        Phonenumber.PhoneNumber numberProto = null;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(DalvoMex.getApplicationContext());
        try {
            numberProto = phoneUtil.parse(phoneNumber, null);
        } catch (NumberParseException e) {
            e.printStackTrace();
            return phoneNumber;
        }
        // Example: +14155550123 becomes +1 415-555-0123; a number libphonenumber cannot parse
        // comes back with only the added +.
        phoneNumber = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

        return phoneNumber;

    }


    /**
     * 过滤字符，留下+、括号和数字
     * @param phoneNumber 输入电话号码
     * @return 输出符合格式的电话号码
     */
    public static String formatPhoneNumber(String phoneNumber) {
        // The character class keeps +, parentheses and digits, so spaces, dashes and letters are
        // dropped. Example: "1 (415) 555-0123" becomes "+1(415)5550123".
        String filterOtherString = "[^+(0-9)]";
        String format = phoneNumber.replaceAll(filterOtherString, "");

        if (format.startsWith("+") == false) {
            format = "+" + format;
        }

        return format;
    }

    public static boolean validToNumberLength(String phoneNumber) {
        // Accepts 5 to 18 characters, counting any + and separators; null is rejected.
        return (phoneNumber != null && phoneNumber.length() > 4 && phoneNumber.length() <= 18);
    }

    public static String currentCountryPrefixCode() {
        // Uses the country chosen in LocalManager.
        String countryCode = LocalManager.sharedManager().getSelectedCountryCode();
        Log.d("PhoneNumbersUtil", "countryCodeMap--->>>" + countryCode);

        return numberPrefixCode4Country(countryCode);
    }

    public static String numberPrefixCode4Country(String countryCode) {
        Map countries = JSONResourceLoader.sharedInstance().countryCodeMap();
        // Lookup is by the upper-cased code. An unknown country falls back to prefix "1", while a
        // known one without a prefix gives "".
        String keyCountry = countryCode.toUpperCase();

        Map codeMap = (Map) countries.get(keyCountry);

        if (codeMap == null) {
            return "1"; // Default
        }
        String value = (String) codeMap.get("prefix");
        if (value == null) {
            value = "";
        }
        return value;
    }

    public static String countryCode4Number(String phoneNumber) {
        Map countries = JSONResourceLoader.sharedInstance().countryCodeMap();
        // The number's text is compared as given with each prefix string, with no digit filtering.
        List<Map> countryCodeMapList = new ArrayList<>(countries.values());
        String longstCountry = "";
        String longstPrefix = "";
        for (Map country : countryCodeMapList) {
            String prefix = (String) country.get("prefix");
            if (prefix == null) {
                continue;
            }
            // Among matching prefixes the longest wins, with later entries winning ties (a dial
            // code that several countries share). Returns "" when none match.
            if (phoneNumber.startsWith(prefix)) {
                String currentCountryCode = (String) country.get("countryCode");
                // Example: with prefixes 1 and 1264, the number 12645550123 matches both, and the
                // country of 1264 is kept because it is longer.
                if (prefix.length() >= longstPrefix.length()) {
                    longstCountry = currentCountryCode;
                    longstPrefix = prefix;
                }
            }
        }

        return longstCountry;
    }

    public static boolean isTryNumber() {
        // Returns true for every caller.
        return true;
    }

    public static String mlInstallationLocale() {
        MLInstallation installation = MLInstallation.getCurrentInstallation();
        String country = (String) installation.get("locale");
        // Defaults to "us" when the installation has no locale value.
        if (country == null) {
            country = "us";
        }
        return country;
    }

    public static boolean isInternationalCall2Number(String toNumber) {
        if (toNumber.startsWith("+") == false) {
            toNumber = "+" + toNumber;
        }
        // Uses the number stored for the current email. If none is stored, neither rule below
        // matches and every call counts as international.
        String myNumber = PhoneNumbersUtil.currentNumber();

        // +1 号码之间的呼叫不算国际呼叫
        if (myNumber.startsWith("+1") && toNumber.startsWith("+1")) {
            return false;
        }
        // +44 号码之间的呼叫不算国际呼叫
        if (myNumber.startsWith("+44") && toNumber.startsWith("+44")) {
            return false;
        }
        // Only the +1 and +44 pairs are exempt; +33 to +33, for example, still returns true.
        return true;
    }

    public static float voicePriceToNumber(String phoneNumber) {
        Map prices = JSONResourceLoader.sharedInstance().voicePriceMap();
        // Only digits are kept, then every prefix from 1 digit up to the whole number is looked
        // up. The longest prefix with a positive price sets the result, and 0 is returned when
        // none match. Example: for +1 415 555, the prefixes 1, 14, 141, 1415 and so on are tried;
        // if both 1 and 1415 are priced, 1415's price is returned even when it is lower. Prices
        // are stored as strings, and a non-numeric one throws NumberFormatException.
        String pureNumberStr = phoneNumber.replaceAll("[^0-9]", "");
        float maxPrice = 0;
        for (int i = 1; i <= pureNumberStr.length(); i++) {
            String prefix = pureNumberStr.substring(0, i);
            if (prices.containsKey(prefix) == false) {
                continue;
            }
            float currentPrice = Float.parseFloat((String) prices.get(prefix));
            if (currentPrice > 0) {
                maxPrice = currentPrice;
            }
        }
        return maxPrice;
    }

    public static int minDiamonds4InternationalCall(String phoneNumber) {

        // The country comes from the longest matching dial prefix. No match gives "", which falls
        // to the 100 tier unless the number starts with +44.
        String countryCode = countryCode4Number(phoneNumber).toUpperCase();

        ArrayList countrys10 = new ArrayList();
        countrys10.add("US");
        countrys10.add("CA");
        countrys10.add("DE");

        // Tiers: 10 for the three countries listed here, 20 for the second list, and 100 for
        // everything else.
        if (countrys10.contains(countryCode)) {
            return 10;
        }


        ArrayList countrys20 = new ArrayList();
        countrys20.add("AT");
        countrys20.add("BE");
        countrys20.add("HR");
        countrys20.add("CZ");


        countrys20.add("EE");

        countrys20.add("HU");
        countrys20.add("IE");
        countrys20.add("PL");
        countrys20.add("SE");

        countrys20.add("FR");
        countrys20.add("GB");
        countrys20.add("IN");

        countrys20.add("JP");
        countrys20.add("NZ");
        countrys20.add("RU");

        countrys20.add("BR");
        countrys20.add("CN");
        countrys20.add("SG");
        countrys20.add("TW");


        countrys20.add("ID");


        if (countrys20.contains(countryCode)) {
            return 20;
        }

        // Numbers starting with +44 get the 20 tier even when the prefix lookup resolved to a code
        // other than GB.
        if (phoneNumber.startsWith("+44")) {
            return 20;
        }

        return 100;
    }

}
