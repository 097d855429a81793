// Stand-in for the host platform: a transaction-detail request for one account and a date range.
package kd.ebg.aqap.business.detail.bank;

import java.time.LocalDate;

import kd.ebg.egf.common.model.bank.BankAcnt;

public class BankDetailRequest {

    private final Header header = new Header();

    private LocalDate startDate;

    private LocalDate endDate;

    public Header getHeader() {
        return header;
    }

    public BankAcnt getAcnt() {
        return header.getAcnt();
    }

    public void setAcnt(BankAcnt acnt) {
        header.acnt = acnt;
    }

    public String getBankCurrency() {
        return header.getBankCurrency();
    }

    public void setBankCurrency(String bankCurrency) {
        header.bankCurrency = bankCurrency;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    /**
     * Account and currency of the request.
     */
    public static class Header {

        private BankAcnt acnt;

        private String bankCurrency;

        public BankAcnt getAcnt() {
            return acnt;
        }

        public String getBankCurrency() {
            return bankCurrency;
        }
    }
}
