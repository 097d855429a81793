/*
 * Data holder for the JSON request body of the BB6BTHHL batch payment call, filled by
 * IndividualPaymentImpl.pack and serialized via its getters. The body holds three lists: one
 * business-mode entry, one batch header (Cdcbhx1) and one detail row (Cdcdlx1) per payee. Every
 * list starts as an empty ArrayList, so a fresh body always serializes three arrays even before
 * setters run. In Cdcbhx1, most setters ignore null so the field keeps its empty-string default.
 * Busmod fields, by contrast, start as null.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.salary.individual;

import java.util.ArrayList;
import java.util.List;

public class BB6BTHHLBody {
    /**
     * Detail rows, one per payment in the batch; pack adds them in the same order as the request's
     * payment list.
     */
    private List<Cdcdlx1> bb6cdcdlx1 = new ArrayList<>();
    /**
     * Header list; pack always puts exactly one header here, covering the whole batch.
     */
    private List<Cdcbhx1> bb6cdcbhx1 = new ArrayList<>();
    /**
     * Business-mode list; pack puts a single entry carrying the business code and mode.
     */
    private List<Busmod>  bb6busmod = new ArrayList<>();


    public List<Cdcdlx1> getBb6cdcdlx1() {
        return bb6cdcdlx1;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show up in this
     * body.
     */
    public void setBb6cdcdlx1(List<Cdcdlx1> bb6cdcdlx1) {
        this.bb6cdcdlx1 = bb6cdcdlx1;
    }

    public List<Cdcbhx1> getBb6cdcbhx1() {
        return bb6cdcbhx1;
    }

    public void setBb6cdcbhx1(List<Cdcbhx1> bb6cdcbhx1) {
        this.bb6cdcbhx1 = bb6cdcbhx1;
    }

    public List<Busmod> getBb6busmod() {
        return bb6busmod;
    }

    public void setBb6busmod(List<Busmod> bb6busmod) {
        this.bb6busmod = bb6busmod;
    }

    /**
     * One payee line of the batch: receiving account, name, amount and a description. All fields
     * default to an empty string.
     */
    public static class Cdcdlx1{

        /**
         * Eight-digit zero-padded sequence set by pack, for example 00000001 for the first payee;
         * pack also stores it as the payment's bank reference.
         */
        private String trxseq = "";
        private String  accnbr = "";
        private String  accnam = "";
        /**
         * Amount as text with exactly two decimals, for example 100.50.
         */
        private String  trsamt = "";
        /**
         * eacbnk and eaccty are left at their empty default by IndividualPaymentImpl.pack.
         */
        private String  eacbnk = "";
        private String  eaccty = "";
        /**
         * Holds at most the first 42 characters of the payment explanation, because pack truncates
         * it before calling the setter.
         */
        private String  trsdsp = "";

        public String  getTrxseq() {
            return trxseq;
        }

        public void setTrxseq(String trxseq) {
            this.trxseq = trxseq;
        }

        public String getAccnbr() {
            return accnbr;
        }

        public void setAccnbr(String accnbr) {
            this.accnbr = accnbr;
        }

        public String getAccnam() {
            return accnam;
        }

        public void setAccnam(String accnam) {
            this.accnam = accnam;
        }

        public String getTrsamt() {
            return trsamt;
        }

        public void setTrsamt(String trsamt) {
            this.trsamt = trsamt;
        }

        public String getEacbnk() {
            return eacbnk;
        }

        public void setEacbnk(String eacbnk) {
            this.eacbnk = eacbnk;
        }

        public String getEaccty() {
            return eaccty;
        }

        public void setEaccty(String eaccty) {
            this.eaccty = eaccty;
        }

        public String getTrsdsp() {
            return trsdsp;
        }

        public void setTrsdsp(String trsdsp) {
            this.trsdsp = trsdsp;
        }
    }
    /**
     * Batch header describing the payer account, totals, scheduling and options for the whole
     * batch.
     */
    public static class Cdcbhx1{
        /**
         * Pack sets both begtag and endtag to Y because the whole batch goes out as one message
         * that is both first and last.
         */
        private String begtag = ""; //首报标记
        private String endtag = ""; //尾报标记
        private String accnam = ""; //款项来源账号名称
        private String accnbr = ""; //款项来源账号
        private String ttlamt = ""; //总金额
        private String ttlcnt = ""; //总笔数
        /**
         * Pack always sets this to 1.
         */
        private String ttlnum = ""; //总数量
        /**
         * Pack sets curamt and curcnt equal to ttlamt and ttlcnt, since one message carries the
         * whole batch.
         */
        private String curamt = ""; //当前累计金额
        private String curcnt = ""; //当前累计笔数
        private String ccynbr = ""; //付款相关币种
        private String ntfinf = ""; //支付成功通知方式
        private String trstyp = ""; //用途
        private String cnvnbr = ""; //企业协议号
        private String nusage = ""; //附言
        /**
         * Pack always fills the date. It fills the time only for a booking time in the future.
         */
        private String eptdat = ""; //预约付款日期
        private String epttim = ""; //预约付款时间
        private String yurref = ""; //交易流水号
        private String chlflg = ""; //通路选择类型
        private String sigacc = ""; //同名卡付款标志
        private String ntfint = ""; //短信接收号码

        public String getBegtag() {
            return begtag;
        }

        /**
         * A null argument is ignored, so the field keeps its current value and is never null. Most
         * setters in this class follow this rule.
         */
        public void setBegtag(String begtag) {
            if(begtag != null)
                this.begtag = begtag;
        }

        public String getEndtag() {
            return endtag;
        }

        public void setEndtag(String endtag) {
            if(endtag != null)
                this.endtag = endtag;
        }

        public String getAccnam() {
            return accnam;
        }

        public void setAccnam(String accnam) {
            if(accnam != null)
                this.accnam = accnam;
        }

        public String getAccnbr() {
            return accnbr;
        }

        public void setAccnbr(String accnbr) {
            if(accnbr != null)
                this.accnbr = accnbr;
        }


        public String getTtlamt() {
            return ttlamt;
        }

        public void setTtlamt(String ttlamt) {
            if(ttlamt != null)
                this.ttlamt = ttlamt;
        }

        public String getTtlcnt() {
            return ttlcnt;
        }

        public void setTtlcnt(String ttlcnt) {
            if(ttlcnt != null)
                this.ttlcnt = ttlcnt;
        }

        public String getTtlnum() {
            return ttlnum;
        }

        public void setTtlnum(String ttlnum) {
            if(ttlnum != null)
                this.ttlnum = ttlnum;
        }

        public String getCuramt() {
            return curamt;
        }

        public void setCuramt(String curamt) {
            if(curamt != null)
                this.curamt = curamt;
        }

        public String getCurcnt() {
            return curcnt;
        }

        public void setCurcnt(String curcnt) {
            if(curcnt != null)
                this.curcnt = curcnt;
        }

        public String getCcynbr() {
            return ccynbr;
        }

        public void setCcynbr(String ccynbr) {
            if(ccynbr != null)
                this.ccynbr = ccynbr;
        }

        public String getNtfinf() {
            return ntfinf;
        }

        /**
         * Stores the argument as given, including null. The same holds for setEpttim, setCnvnbr,
         * setSigacc and setNtfint.
         */
        public void setNtfinf(String ntfinf) {
            this.ntfinf = ntfinf;
        }

        public String getTrstyp() {
            return trstyp;
        }

        public void setTrstyp(String trstyp) {
            if(trstyp != null)
                this.trstyp = trstyp;
        }

        public String getNusage() {
            return nusage;
        }

        public void setNusage(String nusage) {
            if(nusage != null)
                this.nusage = nusage;
        }

        public String getEptdat() {
            return eptdat;
        }

        public void setEptdat(String eptdat) {
            if(eptdat != null)
                this.eptdat = eptdat;
        }

        public String getEpttim() {
            return epttim;
        }

        public void setEpttim(String epttim) {
            this.epttim = epttim;
        }

        public String getYurref() {
            return yurref;
        }

        public void setYurref(String yurref) {
            if(yurref != null)
                this.yurref = yurref;
        }

        public String getChlflg() {
            return chlflg;
        }

        public void setChlflg(String chlflg) {
            if(chlflg != null)
                this.chlflg = chlflg;
        }

        public String getCnvnbr() {
            return cnvnbr;
        }

        public void setCnvnbr(String cnvnbr) {
            this.cnvnbr = cnvnbr;
        }

        public String getSigacc() {
            return sigacc;
        }

        public void setSigacc(String sigacc) {
            this.sigacc = sigacc;
        }

        public String getNtfint() {
            return ntfint;
        }

        public void setNtfint(String ntfint) {
            this.ntfint = ntfint;
        }
    }

    /**
     * Business code and mode pair. Both fields start as null until pack sets them.
     */
    public static class Busmod{
        private String buscod ;
        private String busmod ;

        public String getBuscod() {
            return buscod;
        }

        public void setBuscod(String buscod) {
            this.buscod = buscod;
        }

        public String getBusmod() {
            return busmod;
        }

        public void setBusmod(String busmod) {
            this.busmod = busmod;
        }
    }
}
