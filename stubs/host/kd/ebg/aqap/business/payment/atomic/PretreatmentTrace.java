// Stand-in for the host platform: base of the payment routing, with the payment kind checks.
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;

public abstract class PretreatmentTrace {

    public abstract EBBankPayResponse doBiz(BankPayRequest request);

    public abstract boolean match(PaymentInfo paymentInfo);

    /**
     * bizType "salary".
     */
    public boolean isPay_for_salary(PaymentInfo paymentInfo) {
        return "salary".equals(paymentInfo.getBizType());
    }

    /**
     * subBizType "reimburse" (a reimbursement paid through payroll).
     */
    public boolean isReimUseCN(PaymentInfo paymentInfo) {
        return "reimburse".equals(paymentInfo.getSubBizType());
    }

    /**
     * bizType "allocation".
     */
    public boolean isPay_for_capital_allocation(PaymentInfo paymentInfo) {
        return "allocation".equals(paymentInfo.getBizType());
    }

    /**
     * bizType "pay" (an ordinary payment).
     */
    public boolean isPay(PaymentInfo paymentInfo) {
        return "pay".equals(paymentInfo.getBizType());
    }

    /**
     * The payee is a person.
     */
    public boolean isIndividual(PaymentInfo paymentInfo) {
        return paymentInfo.isIndividual();
    }

    /**
     * bizType "linkPay".
     */
    public boolean isPay_for_linkPay(PaymentInfo paymentInfo) {
        return "linkPay".equals(paymentInfo.getBizType());
    }

    /**
     * bizType "overseaPay".
     */
    public boolean isPay_for_overseaPay(PaymentInfo paymentInfo) {
        return "overseaPay".equals(paymentInfo.getBizType());
    }

    public void setImplClassName(PaymentInfo paymentInfo, String implClassName) {
        paymentInfo.setImplClassName(implClassName);
    }

    public void setPayRouteTrace(PaymentInfo paymentInfo, BusiImplInfo busiImplInfo) {
        paymentInfo.setPackageKey(busiImplInfo.getPackageKey());
    }

    /**
     * True when the global setting key holds value (ignoring case).
     */
    public boolean assertBusinessConfig(String key, String value) {
        return value.equalsIgnoreCase(ObjectPropertyService.getGlobalValue(key));
    }
}
