/*
 * Entry point for NTAGCSAL salary payments. doBiz packs the batch with PayPacker, posts it through
 * PostUtil and parses the reply, while SalaryPaymentQueryImpl handles the status follow-up.
 * Batches hold up to 1000 payments.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.salary;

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

public class SalaryPaymentImpl extends AbstractPayImpl implements IPay {

    private static List<String> payFailCodes = new ArrayList<>(1);

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        String rsqt;
        try {
            // Any exception during packing, such as a missing or ambiguous business mode, is
            // rethrown as a pay-fail exception before anything is sent.
            rsqt = pack(request);
        } catch (Exception ex) {
            throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString("付款请求连接银行前异常:%s", "SalaryPaymentImpl_2", "ebg-aqap-banks-cmb-opa"), ex.getMessage()), ex);
        }

        EBBankPayResponse response = null;
        String rspStr = PostUtil.sendMsgForPay(rsqt);
        // A null reply skips parsing, and doBiz then returns a null response.
        if (rspStr != null) {
            try {
                response = parse(request, rspStr);
            } catch (Throwable t) {
                throw EBExceiptionUtil.serviceException(t);
            }
        }
        return response;
    }

    public int getBatchSize() {
        return 1000;
    }


    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Always returns false, so this implementation never claims a single payment through
        // matching.
        return false;
    }

    public Class<? extends IQueryPay> defaultQueryClass() {
        return SalaryPaymentQueryImpl.class;
    }

    public String getDeveloper() {
        return ResManager.loadKDString("张三", "SalaryPaymentImpl_0", "ebg-aqap-banks-cmb-opa");
    }

    public String getBizCode() {
        return "NTAGCSAL";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("代发工资经办", "SalaryPaymentImpl_1", "ebg-aqap-banks-cmb-opa");
    }

    private PayPacker payPacker = new PayPacker();
    private PayParser payParser = new PayParser();

    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        return payPacker.packPay(paymentInfos);
    }

    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        // The normal parser sets states only when handlePayFail returns false. The returned
        // response wraps the request's own payment objects, so the caller sees the states that
        // were set in place.
        if (!PaymentUtil.handlePayFail(bankPayRequest, rspStr, payFailCodes)) {
            payParser.parsePay(bankPayRequest.getPaymentInfoAsArray(), rspStr);
        }
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }
}
