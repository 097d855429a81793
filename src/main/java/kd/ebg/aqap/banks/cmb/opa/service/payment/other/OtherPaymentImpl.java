/*
 * Submits "other" agency payouts (biz code NTAGCAPY) in batches of up to 1000. doBiz builds the
 * JSON message with this package's PayPacker, posts it via PostUtil and passes the reply to parse.
 * parse lets PaymentUtil.handlePayFail check the reply against payFailCodes before PayParser reads
 * it. Payment states are written into the request's own payment infos, which OtherPaymentQueryImpl
 * later follows up.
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

public class OtherPaymentImpl extends AbstractPayImpl implements IPay {
    /**
     * The static block fills it once with the single code FBCN020, and being static it is shared
     * by every instance.
     */
    private static List<String> payFailCodes = new ArrayList<>(1);

    static {
        payFailCodes.add("FBCN020");
    }

    private PayPacker payPacker = new PayPacker();
    private PayParser payParser = new PayParser();

    @Override
    public String getDeveloper() {
        return ResManager.loadKDString("张三",
                "OtherPaymentImpl_0",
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
                "OtherPaymentImpl_1",
                "ebg-aqap-banks-cmb-opa");
    }


    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        String rsqt;
        try {
            rsqt = this.pack(request);
        } catch (Exception ex) {
            throw EBExceiptionUtil.payFailException(String.format(
                    ResManager.loadKDString("付款请求连接银行前异常:%s", "OtherPaymentImpl_2", "ebg-aqap-banks-cmb-opa"), ex.getMessage()), ex);
        }
        EBBankPayResponse response = null;
        String rspStr = PostUtil.sendMsgForPay(rsqt);
        // When PostUtil returns null the reply is not parsed and doBiz returns null.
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
        // Up to 1000 payments go into one NTAGCAPY message, and PayPacker sums them into ttlamt
        // and counts them into ttlcnt.
        return 1000;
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
        // PayParser runs only when handlePayFail returns false; the response wraps the same
        // payment infos either way.
        if (!PaymentUtil.handlePayFail(bankPayRequest, rspStr, payFailCodes)) {
            payParser.parsePay(bankPayRequest.getPaymentInfoAsArray(), rspStr);
        }
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }
}
