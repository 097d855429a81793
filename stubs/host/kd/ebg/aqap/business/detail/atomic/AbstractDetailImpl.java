// Stand-in for the host platform: base of the transaction-detail business classes.
package kd.ebg.aqap.business.detail.atomic;

import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.bank.impl.SendAndReceiveImpl;

public abstract class AbstractDetailImpl extends AbstractBankXmlImpl {

    private boolean lastPage = true;

    private String currentPage;

    public abstract String pack(BankDetailRequest request);

    public abstract EBBankDetailResponse parse(BankDetailRequest request, String response);

    public abstract boolean match(BankDetailRequest request);

    /**
     * Entry for the host (today's details): configFactory, then detail.
     */
    public EBBankDetailResponse queryDetail(BankDetailRequest request) {
        return runWithFactory(() -> detail(request));
    }

    /**
     * Entry for the host (history details): configFactory, then hisDetail.
     */
    public EBBankDetailResponse queryHisDetail(BankDetailRequest request) {
        return runWithFactory(() -> hisDetail(request));
    }

    public EBBankDetailResponse detail(BankDetailRequest request) {
        return doBiz(request);
    }

    public EBBankDetailResponse hisDetail(BankDetailRequest request) {
        return doBiz(request);
    }

    /**
     * pack, send, parse.
     */
    public EBBankDetailResponse doBiz(BankDetailRequest request) {
        String response = SendAndReceiveImpl.getInstance().process(pack(request), false);
        return parse(request, response);
    }

    /**
     * Marks the running class as the one fetching the details; nothing to record in this stand-in.
     */
    public void setDetailImpl() {
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }
}
