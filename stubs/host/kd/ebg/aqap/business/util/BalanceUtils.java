// Stand-in for the host platform: balance helpers.
package kd.ebg.aqap.business.util;

import kd.bos.dataentity.resource.ResManager;

public class BalanceUtils {

    /**
     * Error text for a balance whose date could not be read.
     */
    public static String wrongDateFormatter() {
        return ResManager.loadKDString("余额日期格式错误。", "BalanceUtils_0", "ebg-aqap-business");
    }
}
