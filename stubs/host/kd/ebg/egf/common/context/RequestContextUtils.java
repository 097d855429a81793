// Stand-in for the host platform: request context (bank parameters of the current bank login, running parameters).
package kd.ebg.egf.common.context;

import java.util.HashMap;
import java.util.Map;

public class RequestContextUtils {

    private static final Map<String, String> bankParameters = new HashMap<>();

    private static final Map<String, String> runningParams = new HashMap<>();

    /**
     * Replaces the bank parameters of the current bank login.
     */
    public static void setBankParameters(Map<String, String> parameters) {
        bankParameters.clear();
        bankParameters.putAll(parameters);
    }

    public static void setBankParameter(String key, String value) {
        bankParameters.put(key, value);
    }

    public static String getBankParameterValue(String key) {
        return bankParameters.get(key);
    }

    /**
     * The bank parameter "charset", UTF-8 when unset.
     */
    public static String getCharset() {
        String charset = bankParameters.get("charset");
        return charset == null || charset.isEmpty() ? "UTF-8" : charset;
    }

    public static String getRunningParam(String key) {
        return runningParams.get(key);
    }

    public static void setRunningParam(String key, String value) {
        runningParams.put(key, value);
    }

    /**
     * Called by the host before each job.
     */
    public static void clearRunningParams() {
        runningParams.clear();
    }
}
