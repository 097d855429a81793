// Stand-in for the host platform: base of the balance business classes.
package kd.ebg.aqap.business.balance.atomic;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.bank.impl.SendAndReceiveImpl;
import kd.ebg.egf.common.model.bank.BankAcnt;

public abstract class AbstractBalanceImpl extends AbstractBankXmlImpl {

    private boolean lastPage = true;

    public abstract String pack(BankBalanceRequest request);

    public abstract EBBankBalanceResponse parse(BankBalanceRequest request, String response);

    /**
     * Entry for the host: configFactory, then process; while isSupportPage and not isLastPage,
     * process again. Returns the balances of all rounds.
     */
    public EBBankBalanceResponse balance(BankBalanceRequest request) {
        return runWithFactory(() -> {
            setLastPage(true);
            List<BalanceInfo> balances = new ArrayList<>(process(request).getBalances());
            while (isSupportPage(request) && !isLastPage()) {
                balances.addAll(process(request).getBalances());
            }
            return new EBBankBalanceResponse(balances);
        });
    }

    public EBBankBalanceResponse process(BankBalanceRequest request) {
        return doBiz(request);
    }

    /**
     * pack, send, parse.
     */
    public EBBankBalanceResponse doBiz(BankBalanceRequest request) {
        String response = SendAndReceiveImpl.getInstance().process(pack(request), false);
        return parse(request, response);
    }

    public boolean match(BankBalanceRequest request) {
        return true;
    }

    public boolean isSupportPage(BankBalanceRequest request) {
        return false;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    /**
     * The account of acnts whose number is accNo (null when none).
     */
    protected void setBankAcnt(BalanceInfo info, List<BankAcnt> acnts, String accNo) {
        for (BankAcnt acnt : acnts) {
            if (acnt.getAccNo().equals(accNo)) {
                info.setBankAcnt(acnt);
                return;
            }
        }
    }

    protected void setBankAcnt(BalanceInfo info, BankAcnt acnt) {
        info.setBankAcnt(acnt);
    }

    protected void setBankCurrency(BalanceInfo info, String bankCurrency) {
        info.setBankCurrency(bankCurrency);
    }

    /**
     * The currency the bank returned, the requested one when the bank returned none.
     */
    protected void setBankCurrency(BalanceInfo info, String requestCurrency, String bankCurrency) {
        info.setBankCurrency(bankCurrency == null || bankCurrency.isEmpty() ? requestCurrency : bankCurrency);
    }

    protected void setBalanceDateTime(BalanceInfo info, LocalDateTime dateTime) {
        info.setBalanceDateTime(dateTime);
    }

    protected void setCurrentBalance(BalanceInfo info, String amount) {
        info.setCurrentBalance(toAmount(amount));
    }

    protected void setAvailableBalance(BalanceInfo info, String amount) {
        info.setAvailableBalance(toAmount(amount));
    }

    protected void setLastDayAvlBalance(BalanceInfo info, String amount) {
        info.setLastDayAvlBalance(toAmount(amount));
    }

    protected void setFreezeBalance(BalanceInfo info, String amount) {
        info.setFreezeBalance(toAmount(amount));
    }

    protected void setDepositBalance(BalanceInfo info, String amount) {
        info.setDepositBalance(toAmount(amount));
    }

    private static BigDecimal toAmount(String amount) {
        return amount == null || amount.isEmpty() ? null : new BigDecimal(amount);
    }
}
