// Stand-in for the host platform: payment helpers (the host's reference id, booked-payment flag).
package kd.ebg.aqap.business.payment.utils;

import java.util.Arrays;
import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;

public class PaymentUtil {

    /**
     * The host finds the payment again by its detail sequence id.
     */
    public static void setKdFlagIDByBankDetailSeqID(PaymentInfo info) {
        info.setKdFlagID(info.getBankDetailSeqId());
    }

    /**
     * The host finds the payment again by its batch sequence id.
     */
    public static void setKdFlagIDByBankBatchSeqID(PaymentInfo info) {
        info.setKdFlagID(info.getBankBatchSeqId());
    }

    public static void setKdFlagIDByBankBatchSeqID(PaymentInfo[] infos) {
        setKdFlagIDByBankBatchSeqID(Arrays.asList(infos));
    }

    public static void setKdFlagIDByBankBatchSeqID(List<PaymentInfo> infos) {
        for (PaymentInfo info : infos) {
            setKdFlagIDByBankBatchSeqID(info);
        }
    }

    /**
     * Marks the payments as booked for a later date.
     */
    public static void setBookPayFlag(PaymentInfo[] infos) {
        setBookPayFlag(Arrays.asList(infos));
    }

    public static void setBookPayFlag(List<PaymentInfo> infos) {
        for (PaymentInfo info : infos) {
            info.setBookPay(true);
        }
    }
}
