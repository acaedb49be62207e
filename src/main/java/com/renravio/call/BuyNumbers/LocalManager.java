/*
 * Keeps the chosen country code and a short list of most-used country codes, and builds country
 * lists for display from the data loaded by JSONResourceLoader. The most-used list is kept in
 * shared preferences as a JSON array string under "country.staple". It holds at most five codes,
 * most recent first. currentCountryCode pushes the device locale's country onto that list each
 * time it is called. sharedManager returns one lazily created instance, though the public
 * constructor can make others.
 */
package com.renravio.call.BuyNumbers;

import android.content.Context;
import android.content.SharedPreferences;

import com.renravio.call.NumberService.JSONResourceLoader;
import com.renravio.call.NumberService.PhoneNumbersUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalManager {
    private static LocalManager __manager;
    private static final String kStapleCountry = "country.staple";

    public LocalManager() {

    }

    /**
     * The setter only caches the code in memory; nothing here writes it to the
     * "selectedCountryCode" preference.
     */
    private String selectedCountryCode;

    /**
     * Loaded lazily. Only when no country was saved is the locale one taken, which also moves it
     * to the front of the most-used list.
     */
    public String getSelectedCountryCode() {
        if (selectedCountryCode == null)
            selectedCountryCode = PhoneNumbersUtil.sharedPreferences().getString("selectedCountryCode", null);
        if (selectedCountryCode == null)
            selectedCountryCode = currentCountryCode();
        return selectedCountryCode;
    }

    public void setSelectedCountryCode(String selectedCountryCode) {
        this.selectedCountryCode = selectedCountryCode;
    }

    public static LocalManager sharedManager() {
        if (__manager == null)
            __manager = new LocalManager();
        return __manager;
    }

    /**
     * Returns 0 when no mipmap resource has the name or the lookup throws. For example, "flag.png"
     * is looked up as "flag".
     */
    public static int getResourseIdFromMIPMAP(Context context, String resName, String packageName) {

        try {
            String finalResorceO = resName;
            // Only the ".png" extension at the end of the name is removed.
            if (resName.endsWith(".png"))
                finalResorceO = resName.replaceFirst("\\.png$", "");

            return context.getResources().getIdentifier(finalResorceO, "mipmap", packageName);
        } catch (Exception e) {
            return 0;
        }
    }


    public String currentCountryCode() {
        // The locale's country may be empty, in which case saveMostUsedCountryCode ignores it.
        String countryCode = Locale.getDefault().getCountry();
        saveMostUsedCountryCode(countryCode);
        return countryCode;
    }

    public Map countryInfoOfCode(String countryCode) {
        Map map = JSONResourceLoader.sharedInstance().countryCodeMap();
        // Returns null for a code that is not in the loaded map.
        return (Map) map.get(countryCode);
    }

    public ArrayList loadCountryInfoOfAll(boolean fetchMostUsed) {

        Map countryList = JSONResourceLoader.sharedInstance().countryCodeMap();
        // Without the most-used group, only the US and CA maps are returned. A code missing from
        // the data adds null.
        if (!fetchMostUsed) {
            String[] shouldList = new String[]{"US", "CA",};
            ArrayList res = new ArrayList();
            for (String str : shouldList) {
                res.add((Map) countryList.get(str));
            }
            return res;
        }

        ArrayList result = new ArrayList();
        ArrayList mostUsedISO = loadMostUsedCountryCodes();
        ArrayList mostUsed = new ArrayList();
        // Codes that are not in the data add null entries to the group.
        for (String str : (ArrayList<String>) mostUsedISO) {
            mostUsed.add(countryList.get(str));
        }

        Map mostCountryMap = new HashMap();
        // The most-used group comes first under the key "*", followed by the groups from the
        // sorted list in their order.
        mostCountryMap.put("*", mostUsed);
        result.add(mostCountryMap);

        List sortedList = JSONResourceLoader.sharedInstance().countryCodeSortedList();
        for (Map map : (List<Map>) sortedList) {
            String key = "";
            // Each sorted entry is read as a single-key map. With more keys, the last one iterated
            // would be used.
            for (String keyO : (Set<String>) map.keySet()) {
                key = keyO;
            }
            ArrayList array = (ArrayList) map.get(key);
            Map newList = new HashMap();
            newList.put(key, array);
            result.add(newList);
        }
        return result;
    }

    private ArrayList loadMostUsedCountryCodes() {
        SharedPreferences localStore = PhoneNumbersUtil.sharedPreferences();
        ArrayList iSOList = new ArrayList();
        if (localStore != null) {
            try {
                // With nothing saved, the default "{}" is not a JSON array, so parsing throws, the
                // exception is caught and an empty list is returned.
                String str = localStore.getString(kStapleCountry, new JSONObject().toString());
                JSONArray array = new JSONArray(str);
                for (int i = 0; i < array.length(); i++) {
                    iSOList.add(array.get(i));
                }
            } catch (Exception o) {
                o.printStackTrace();
            }
        }

        return iSOList;
    }

    public void saveMostUsedCountryCode(String countryCode) {
        if (countryCode == null || countryCode.length() == 0) {
            return;
        }

        ArrayList mostUsedISO = loadMostUsedCountryCodes();

        // A known code moves to the front. A new code is put first and the list is cut to five.
        // For example, [FR, US, CA] plus US gives [US, FR, CA], and a sixth new code drops the
        // last one.
        if (mostUsedISO.contains(countryCode)) {
            mostUsedISO.remove(countryCode);
            mostUsedISO.add(0, countryCode);
        } else {
            if (mostUsedISO.size() > 0) {
                mostUsedISO.add(0, countryCode);
                if (mostUsedISO.size() > 5) {
                    mostUsedISO = new ArrayList(mostUsedISO.subList(0, 5));
                }
            } else {
                mostUsedISO = new ArrayList();
                mostUsedISO.add(countryCode);
            }
        }

        SharedPreferences localStore = PhoneNumbersUtil.sharedPreferences();
        if (localStore != null && mostUsedISO != null) {
            String str = new JSONArray(mostUsedISO).toString();

            SharedPreferences.Editor editor = localStore.edit();
            editor.remove(kStapleCountry).commit();
            editor.putString(kStapleCountry, str);
            editor.commit();

        }

        return;
    }
}
