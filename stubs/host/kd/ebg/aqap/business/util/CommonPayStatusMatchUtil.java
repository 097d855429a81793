// Stand-in for the host platform: checks a bank's payment result against the payment it belongs to.
package kd.ebg.aqap.business.util;

import java.math.BigDecimal;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

public class CommonPayStatusMatchUtil {

    /**
     * When the payee account, payee name or amount the bank returned differ from the payment's,
     * the payment's state becomes UNKNOWN.
     */
    public static void checkPayStatusWith3Factor(PaymentInfo payment, String accNo, String accName, String amount) {
        boolean same = Objects.equals(payment.getIncomeAccNo(), accNo)
                && Objects.equals(payment.getIncomeAccName(), accName)
                && amount != null && payment.getAmount() != null
                && payment.getAmount().compareTo(new BigDecimal(amount)) == 0;
        if (!same) {
            EBGBusinessUtils.setPaymentState(payment, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行返回的收款账号、户名或金额与付款不符。", "CommonPayStatusMatchUtil_0", "ebg-aqap-business"),
                    payment.getBankStatus(), payment.getBankMsg());
        }
    }
}
