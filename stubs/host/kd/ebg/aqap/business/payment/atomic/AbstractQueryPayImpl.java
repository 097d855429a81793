// Stand-in for the host platform: base of the payment status queries.
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.bank.impl.SendAndReceiveImpl;

public abstract class AbstractQueryPayImpl extends AbstractBankXmlImpl {

    public abstract String pack(BankPayRequest request);

    public abstract EBBankPayResponse parse(BankPayRequest request, String response);

    /**
     * Most payments one query covers.
     */
    public abstract int getBatchSize();

    /**
     * Entry for the host: configFactory, then doBiz.
     */
    public EBBankPayResponse query(BankPayRequest request) {
        return runWithFactory(() -> doBiz(request));
    }

    /**
     * pack, send, parse.
     */
    public EBBankPayResponse doBiz(BankPayRequest request) {
        String response = SendAndReceiveImpl.getInstance().process(pack(request), false);
        return parse(request, response);
    }
}
