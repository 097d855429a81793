/*
 * Sends a link-payment order (biz code NTOPRLKP) to the bank one payment at a time. doBiz packs
 * the request with the linkpay PayPacker, posts it through PostUtil, then hands the reply to
 * parse. parse updates the payment infos in place and wraps them in the response, and their
 * results are followed up through PaymentQueryImpl.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.linkpay;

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

public class PaymentImpl extends AbstractPayImpl implements IPay {
    /**
     * Static, so every instance shares it, and nothing in this class adds to it, so handlePayFail
     * always receives an empty list of fail codes.
     */
    private static List<String> payFailCodes = new ArrayList<>(1);

    private PayPacker payPacker = new PayPacker();
    private PayParser payParser = new PayParser();

    @Override
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public String getBizCode() {
        return "NTOPRLKP";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("联动支付经办NTOPRLKP", "PaymentImpl_0", "ebg-aqap-banks-cmb-opa");
    }


    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        String rsqt;
        try {
            rsqt = this.pack(request);
        } catch (Exception ex) {
            throw EBExceiptionUtil.payFailException(String.format(
                    ResManager.loadKDString("付款请求连接银行前异常:%s", "PaymentImpl_1", "ebg-aqap-banks-cmb-opa"), ex.getMessage()), ex);
        }
        EBBankPayResponse response = null;
        String rspStr = PostUtil.sendMsgForPay(rsqt);
        // A null reply from PostUtil skips parsing, so doBiz then returns null rather than a
        // response.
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
        // Always false, so this implementation is never chosen by matching a single payment info.
        return false;
    }


    @Override
    public int getBatchSize() {
        //一次只能支持一笔
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return PaymentQueryImpl.class;
    }


    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        return payPacker.packPay(paymentInfos);
    }


    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        // parsePay runs only when handlePayFail returns false; either way the response wraps the
        // same payment infos, whose states were set in place.
        if (!PaymentUtil.handlePayFail(bankPayRequest, rspStr, payFailCodes)) {
            payParser.parsePay(bankPayRequest.getPaymentInfoAsArray(), rspStr);
        }
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }
}
