// Stand-in for the host platform: payment state helpers.
package kd.ebg.aqap.business.payment.utils;

import java.util.List;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

public class EBGBusinessUtils {

    public static void setPaymentState(PaymentInfo info, PaymentState state, String stateMsg, String bankStatus, String bankMsg) {
        info.setState(state);
        info.setStateMsg(stateMsg);
        info.setBankStatus(bankStatus);
        info.setBankMsg(bankMsg);
    }

    public static void setPaymentState(PaymentInfo[] infos, PaymentState state, String stateMsg, String bankStatus, String bankMsg) {
        for (PaymentInfo info : infos) {
            setPaymentState(info, state, stateMsg, bankStatus, bankMsg);
        }
    }

    public static void setPaymentState(List<PaymentInfo> infos, PaymentState state, String stateMsg, String bankStatus, String bankMsg) {
        for (PaymentInfo info : infos) {
            setPaymentState(info, state, stateMsg, bankStatus, bankMsg);
        }
    }

    public static void setBankRefId(List<PaymentInfo> infos, String bankRefId) {
        for (PaymentInfo info : infos) {
            info.setBankRefID(bankRefId);
        }
    }
}
