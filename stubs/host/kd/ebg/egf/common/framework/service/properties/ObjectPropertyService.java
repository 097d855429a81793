// Stand-in for the host platform: the settings store (global values and per-account values).
package kd.ebg.egf.common.framework.service.properties;

import java.util.HashMap;
import java.util.Map;

public class ObjectPropertyService {

    private static final Map<String, String> globalValues = new HashMap<>();

    private static final Map<String, Map<String, String>> accountValues = new HashMap<>();

    public static String getGlobalValue(String key) {
        return globalValues.get(key);
    }

    public static void setGlobalValue(String key, String value) {
        globalValues.put(key, value);
    }

    public static String getAccountValue(String accNo, String key) {
        Map<String, String> values = accountValues.get(accNo);
        return values == null ? null : values.get(key);
    }

    public static void setAccountValue(String accNo, String key, String value) {
        accountValues.computeIfAbsent(accNo, k -> new HashMap<>()).put(key, value);
    }

    /**
     * Empties the store (global and per-account values).
     */
    public static void clear() {
        globalValues.clear();
        accountValues.clear();
    }

    /**
     * Stores value under key for the account; the next read of that account's setting sees it.
     */
    public void saveAcntProperties(String key, String value, String accNo) {
        setAccountValue(accNo, key, value);
    }
}
