// Stand-in for the host platform: maps a payment's use text to a bank use code.
package kd.ebg.aqap.common.framework.services.usekeyword;

public class UseKeyWordService {

    /**
     * No keyword table here: always the default code.
     */
    public static String getUseByKey(String use, String explanation, String bizCode, String defaultCode, String bankVersionId) {
        return defaultCode;
    }
}
