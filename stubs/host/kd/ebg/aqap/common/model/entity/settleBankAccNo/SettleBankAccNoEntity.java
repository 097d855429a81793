// Stand-in for the host platform: a settlement bank (bank key word and settlement account number).
package kd.ebg.aqap.common.model.entity.settleBankAccNo;

public class SettleBankAccNoEntity {

    private String bankKey;

    private String settleAccno;

    public String getBankKey() {
        return bankKey;
    }

    public void setBankKey(String bankKey) {
        this.bankKey = bankKey;
    }

    public String getSettleAccno() {
        return settleAccno;
    }

    public void setSettleAccno(String settleAccno) {
        this.settleAccno = settleAccno;
    }
}
