/*
 * Mutable holder for one detail row returned by the TRANSQUERYBYBREAKPOINT query. Every field is
 * kept as the text the bank sent, with no parsing or checks: amounts, balance, date and time stay
 * strings. Callers fill the fields through the setters and read them back through the getters, and
 * any field never set reads as null.
 */
package kd.ebg.aqap.banks.cmb.opa.service.detail;

/**
 * TRANSQUERYBYBREAKPOINT_Z2 明细行。
 */
public class TransQueryByBreakPoint_Z2 {
    // 账号真实流水号
    private String transSequenceIdn;
    // 币种
    private String currencyNbr;
    // 联机余额
    private String acctOnlineBal;
    // 交易金额
    private String transAmount;
    // 借贷标志 D-借 C-贷
    private String loanCode;
    // 交易日期 yyyyMMdd
    private String transDate;
    // 交易时间 HHmmss
    private String transTime;
    // 对方户名
    private String ctpAcctName;
    // 对方账号
    private String ctpAcctNbr;
    // 对方开户行名
    private String ctpBankName;
    // 摘要
    private String remarkTextClt;
    // 交易类型
    private String textCode;
    // 业务参考号
    private String yurRef;

    public String getTransSequenceIdn() {
        return transSequenceIdn;
    }

    public void setTransSequenceIdn(String transSequenceIdn) {
        this.transSequenceIdn = transSequenceIdn;
    }

    public String getCurrencyNbr() {
        return currencyNbr;
    }

    public void setCurrencyNbr(String currencyNbr) {
        this.currencyNbr = currencyNbr;
    }

    /**
     * Online balance as sent by the bank; it is not computed from the amount here.
     */
    public String getAcctOnlineBal() {
        return acctOnlineBal;
    }

    public void setAcctOnlineBal(String acctOnlineBal) {
        this.acctOnlineBal = acctOnlineBal;
    }

    /**
     * Amount text only; which direction it moves is carried separately by the debit/credit flag.
     */
    public String getTransAmount() {
        return transAmount;
    }

    public void setTransAmount(String transAmount) {
        this.transAmount = transAmount;
    }

    public String getLoanCode() {
        return loanCode;
    }

    public void setLoanCode(String loanCode) {
        this.loanCode = loanCode;
    }

    /**
     * Date and time are held apart; joining them into one timestamp is left to the caller.
     */
    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getTransTime() {
        return transTime;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public String getCtpAcctName() {
        return ctpAcctName;
    }

    public void setCtpAcctName(String ctpAcctName) {
        this.ctpAcctName = ctpAcctName;
    }

    public String getCtpAcctNbr() {
        return ctpAcctNbr;
    }

    public void setCtpAcctNbr(String ctpAcctNbr) {
        this.ctpAcctNbr = ctpAcctNbr;
    }

    public String getCtpBankName() {
        return ctpBankName;
    }

    public void setCtpBankName(String ctpBankName) {
        this.ctpBankName = ctpBankName;
    }

    public String getRemarkTextClt() {
        return remarkTextClt;
    }

    public void setRemarkTextClt(String remarkTextClt) {
        this.remarkTextClt = remarkTextClt;
    }

    public String getTextCode() {
        return textCode;
    }

    public void setTextCode(String textCode) {
        this.textCode = textCode;
    }

    /**
     * Business reference number as returned in the detail row.
     */
    public String getYurRef() {
        return yurRef;
    }

    public void setYurRef(String yurRef) {
        this.yurRef = yurRef;
    }
}
