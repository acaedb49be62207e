/*
 * Lazily loads JSON tables from raw resources (country codes, voice prices, a sorted country code
 * list, location settings, and US and Canadian area codes) and caches each in its own field on one
 * shared instance. Each accessor parses its resource with Gson through JSONResourceReader on the
 * first call and returns the cached object afterwards. A null result leaves the field null, so the
 * next call reads the resource again.
 */
package com.renravio.call.NumberService;

import com.renravio.call.R;
import com.renravio.call.Tools.JSONResourceReader;
import com.dalvomex.DalvoMex;

import java.util.List;
import java.util.Map;

public class JSONResourceLoader {
    @SuppressWarnings("rawtypes")
    private Map countryCode;
    @SuppressWarnings("rawtypes")
    private Map voicePrice;
    private List countryCodeSorted;
    private List locationConfig;
    private List areaCodeUS;
    private List areaCodeCA;
    private static JSONResourceLoader INSTANCE = new JSONResourceLoader();
    /**
     * With a private constructor and an eager instance, sharedInstance is the only way to reach
     * these caches, and all callers share them.
     */
    private JSONResourceLoader () {

    }
    public static JSONResourceLoader sharedInstance() {
        return INSTANCE;
    }
    @SuppressWarnings("rawtypes")
    public Map countryCodeMap() {
        // The resource is read only on the first call, as long as parsing gave a non-null result.
        if (countryCode != null) {
            return countryCode;
        }
        JSONResourceReader reader = new JSONResourceReader(DalvoMex.getApplicationContext()
                .getResources(), R.raw.country_code);
        // Parsed into a raw Map with no element types, so callers cast values themselves; Gson
        // turns JSON numbers in an untyped Map or List into Double.
        countryCode = reader.constructUsingGson(Map.class);
        return countryCode;
    }

	@SuppressWarnings("rawtypes")
	public Map voicePriceMap() {
        if (voicePrice != null) {
            return voicePrice;
        }
        JSONResourceReader reader = new JSONResourceReader(DalvoMex.getApplicationContext()
                .getResources(), R.raw.voice_price);
        voicePrice = reader.constructUsingGson(Map.class);
        return voicePrice;
    }

    @SuppressWarnings("rawtypes")
    public List countryCodeSortedList() {
        if (countryCodeSorted != null) {
            return countryCodeSorted;
        }
        JSONResourceReader reader = new JSONResourceReader(DalvoMex.getApplicationContext()
                .getResources(), R.raw.country_code_sorted);
        // Parsed as a raw List from a JSON array, with the same untyped elements as the maps
        // above.
        countryCodeSorted = reader.constructUsingGson(List.class);
        return countryCodeSorted;
    }

    @SuppressWarnings("rawtypes")
    public List locationConfigList() {
        if (locationConfig != null) {
            return locationConfig;
        }
        JSONResourceReader reader = new JSONResourceReader(DalvoMex.getApplicationContext()
                .getResources(), R.raw.location_config);
        locationConfig = reader.constructUsingGson(List.class);
        return locationConfig;
    }

    @SuppressWarnings("rawtypes")
    public List areaCodeUSList() {
        if (areaCodeUS != null) {
            return areaCodeUS;
        }
        JSONResourceReader reader = new JSONResourceReader(DalvoMex.getApplicationContext()
                .getResources(), R.raw.area_code_us);
        areaCodeUS = reader.constructUsingGson(List.class);
        return areaCodeUS;
    }

    @SuppressWarnings("rawtypes")
    public List areaCodeCAList() {
        if (areaCodeCA != null) {
            return areaCodeCA;
        }
        JSONResourceReader reader = new JSONResourceReader(DalvoMex.getApplicationContext()
                .getResources(), R.raw.area_code_ca);
        areaCodeCA = reader.constructUsingGson(List.class);
        return areaCodeCA;
    }
}
