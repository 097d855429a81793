/*
 * Sends the same NTAGCAPY "other" payout as OtherPaymentImpl, but one payment per message, using
 * this package's PayPacker and PayParser and OtherPaymentQueryImpl for follow-up. doBiz packs,
 * posts via PostUtil and parses. parse first asks PaymentUtil.handlePayFail about the reply and
 * only then lets PayParser set states on the payment infos. With a batch of one, PayPacker takes
 * yurref from the payment's detail sequence id rather than the batch id.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.other;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.service.payment.PaymentUtil;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class OtherSinglePaymentImpl extends AbstractPayImpl implements IPay {
    /**
     * Unlike OtherPaymentImpl's list, this one is never filled, so handlePayFail is given no fail
     * codes for this single-payment variant.
     */
    private static List<String> payFailCodes = new ArrayList<>(1);

    private PayPacker payPacker = new PayPacker();
    private PayParser payParser = new PayParser();

    @Override
    public String getDeveloper() {
        return ResManager.loadKDString("张三",
                "OtherSinglePaymentImpl_0",
                "ebg-aqap-banks-cmb-opa");
    }

    @Override
    public String getBizCode() {
        //其它代发（经办）
        return "NTAGCAPY";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发其他",
                "OtherSinglePaymentImpl_1",
                "ebg-aqap-banks-cmb-opa");
    }


    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        String rsqt;
        try {
            rsqt = this.pack(request);
        } catch (Exception ex) {
            // Errors while packing, for instance an empty summary or an unresolved business mode,
            // become a pay-fail exception with the cause kept.
            throw EBExceiptionUtil.payFailException(
                    String.format(ResManager.loadKDString("付款请求连接银行前异常:%s", "OtherSinglePaymentImpl_2",
                                    "ebg-aqap-banks-cmb-opa"),
                            ex.getMessage()),
                    ex);
        }
        EBBankPayResponse response = null;
        String rspStr = PostUtil.sendMsgForPay(rsqt);
        // A null reply leaves response null, and that is what doBiz returns.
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
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }


    @Override
    public int getBatchSize() {
        // One payment per call, so PayPacker writes ttlcnt and curcnt as 1 and ttlamt equal to
        // that payment's amount.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return OtherPaymentQueryImpl.class;
    }


    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        return payPacker.packPay(paymentInfos);
    }


    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        if (!PaymentUtil.handlePayFail(bankPayRequest, rspStr, payFailCodes)) {
            payParser.parsePay(bankPayRequest.getPaymentInfoAsArray(), rspStr);
        }
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }
}
