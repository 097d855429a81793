// Stand-in for the host platform: base of the payment business classes.
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.bank.impl.SendAndReceiveImpl;

public abstract class AbstractPayImpl extends AbstractBankXmlImpl {

    public abstract String pack(BankPayRequest request);

    public abstract EBBankPayResponse parse(BankPayRequest request, String response);

    public abstract boolean match(PaymentInfo paymentInfo);

    /**
     * Most payments the bank takes in one request.
     */
    public abstract int getBatchSize();

    /**
     * The class that queries the status of payments sent by this one.
     */
    public abstract Class<? extends IQueryPay> defaultQueryClass();

    /**
     * Entry for the host: configFactory, then doBiz.
     */
    public EBBankPayResponse pay(BankPayRequest request) {
        return runWithFactory(() -> doBiz(request));
    }

    /**
     * pack, send, parse.
     */
    public EBBankPayResponse doBiz(BankPayRequest request) {
        String response = SendAndReceiveImpl.getInstance().process(pack(request), true);
        return parse(request, response);
    }
}
