// Stand-in for the host platform: base of the financing business classes.
package kd.ebg.aqap.business.financing.atomic;

import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.bank.EBBankFinancingResponse;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.bank.impl.SendAndReceiveImpl;

public abstract class AbstractFinancingImpl extends AbstractBankXmlImpl {

    private boolean lastPage = true;

    public abstract String pack(BankFinancingRequest request);

    public abstract EBBankFinancingResponse parse(BankFinancingRequest request, String response);

    public abstract boolean match(BankFinancingRequest request);

    /**
     * Entry for the host: configFactory, then doBiz.
     */
    public EBBankFinancingResponse financing(BankFinancingRequest request) {
        return runWithFactory(() -> doBiz(request));
    }

    /**
     * pack, send, parse.
     */
    public EBBankFinancingResponse doBiz(BankFinancingRequest request) {
        String response = SendAndReceiveImpl.getInstance().process(pack(request), false);
        return parse(request, response);
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }
}
