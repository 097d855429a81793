// Stand-in for the host platform: user-facing text for a bank error.
package kd.ebg.aqap.business.util;

import kd.bos.dataentity.resource.ResManager;

public class ShowTipUtil {

    public static String getResponseErrorTips(String code, String message) {
        return ResManager.loadKDString("银行返回错误：%1$s %2$s", "ShowTipUtil_0", "ebg-aqap-business", code, message);
    }
}
