// Stand-in for the host platform: financing order state helpers.
package kd.ebg.aqap.business.financing.util;

import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.model.financing.FinancingInfo;

public class FinancingUtil {

    public static void setState(FinancingInfo info, FinancingState state, String stateMsg, String bankStatus, String bankMsg) {
        info.setState(state);
        info.setStateMsg(stateMsg);
        info.setBankStatus(bankStatus);
        info.setBankMsg(bankMsg);
    }
}
