// Stand-in for the host platform: extra key/value fields a connector keeps on a payment.
package kd.ebg.aqap.business.payment.utils;

import kd.ebg.aqap.common.model.PaymentInfo;

public class PaymentInfoSysFiled {

    public static String get(PaymentInfo info, String key) {
        return info.getSysFields().get(key);
    }

    public static void set(PaymentInfo info, String key, String value) {
        info.getSysFields().put(key, value);
    }

    public static void set(PaymentInfo[] infos, String key, String value) {
        for (PaymentInfo info : infos) {
            set(info, key, value);
        }
    }
}
