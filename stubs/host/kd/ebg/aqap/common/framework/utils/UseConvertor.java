// Stand-in for the host platform: payment kind checks.
package kd.ebg.aqap.common.framework.utils;

import kd.ebg.aqap.common.model.PaymentInfo;

public class UseConvertor {

    /**
     * A payroll payment (bizType "salary") that is not a reimbursement (subBizType "reimburse").
     */
    public static boolean isSalary(PaymentInfo info) {
        return "salary".equals(info.getBizType()) && !"reimburse".equals(info.getSubBizType());
    }

    /**
     * An allocation that moves money up to the parent account (subBizType "up").
     */
    public static boolean isTransUp(PaymentInfo info) {
        return "up".equals(info.getSubBizType());
    }
}
