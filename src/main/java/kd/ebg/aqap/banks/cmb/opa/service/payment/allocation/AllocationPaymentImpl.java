/*
 * Submits a single-payment allocation transfer to the bank under business code NTOPRBHT and hands
 * later status checks to AllocationQueryImpl. doBiz runs pack, which fills each payment's payer
 * and payee area codes and has PayPacker build the message. It then posts the message with
 * PostUtil.sendMsgForPay and passes any reply to parse. parse lets PaymentUtil.handlePayFail
 * examine the reply first, and otherwise has PayParser write the payment states straight onto the
 * request's PaymentInfo objects, which the returned response wraps.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.allocation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.service.areacode.AreaCodeImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.PaymentUtil;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class AllocationPaymentImpl extends AbstractPayImpl implements IPay {
    /**
     * Fail codes handed to PaymentUtil.handlePayFail; the list is created empty and this class
     * never adds to it.
     */
    private static List<String> payFailCodes = new ArrayList<>(1);

    private PayPacker payPacker = new PayPacker();
    private PayParser payParser = new PayParser();

    @Override
    public int getBatchSize() {
        // One payment per request, which matches PayPacker reading only the first PaymentInfo.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return AllocationQueryImpl.class;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        String rsqt;
        try {
            rsqt = this.pack(request);
        } catch (Exception ex) {
            throw EBExceiptionUtil.payFailException(String.format(ResManager
                    .loadKDString("付款请求连接银行前异常:%s",
                            "OtherPaymentImpl_2", "ebg-aqap-banks-cmb-opa"), ex.getMessage()), ex);
        }
        EBBankPayResponse response = null;
        String rspStr = PostUtil.sendMsgForPay(rsqt);
        // When sendMsgForPay returns null, parse is skipped and doBiz returns null.
        if (rspStr != null) {
            try {
                response = this.parse(request, rspStr);
            } catch (Throwable t) {
                throw EBExceiptionUtil.serviceException(t);
            }
        }
        return response;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        // Area codes must be set before packPay runs, because PayPacker reads getAreaCode and
        // getIncomeAreaCode to fill both sides of the transfer.
        for (PaymentInfo paymentInfo : paymentInfos) {
            //付款行行名编码
            paymentInfo.setAreaCode(AreaCodeImpl.getInstance().getAreaCode(bankPayRequest.getAcnt()));
            paymentInfo.setIncomeAreaCode(this.getIncomeAreaCode(paymentInfo));
        }
        return payPacker.packPay(paymentInfos);
    }

    /**
     * Looks up the payee's area code by copying the income city, province, country and account
     * number into a temporary BankAcnt, the same input type AreaCodeImpl takes for the payer
     * account.
     */
    public String getIncomeAreaCode(PaymentInfo paymentInfo) {
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setCity(paymentInfo.getIncomeCity());
        bankAcnt.setProvince(paymentInfo.getIncomeProvince());
        bankAcnt.setCountry(paymentInfo.getIncomeCountry());
        bankAcnt.setAccNo(paymentInfo.getIncomeAccNo());
        return AreaCodeImpl.getInstance().getAreaCode(bankAcnt);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        // If handlePayFail returns true, the reply is not parsed further and the payment infos are
        // returned as handlePayFail left them.
        if (!PaymentUtil.handlePayFail(bankPayRequest, rspStr, payFailCodes)) {
            PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
            payParser.parsePay(paymentInfos, rspStr);
        }
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "NTOPRBHT";
    }

    @Override
    public String getBizDesc() {
        return "NTOPRBHT";
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
