/*
 * Sends one outgoing corporate payment to the bank under biz code BB1PAYOP and turns the bank's
 * reply into a payment response. doBiz first reads the payment's "cmbForeignUser" system field.
 * When that field is "true" and BB1FAMCKUtil answers "Y", the payment is replaced by the one
 * BB1REMQYUtil returns, and then the message is packed. pack hands the payments to the shared
 * PayPacker, PostUtil posts the message, and parse either lets PaymentUtil.handlePayFail deal with
 * the listed fail codes or passes the reply to PayParser. Status follow-up goes to
 * CompanyPaymentQueryImpl.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.company;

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
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class CompanyPaymentImpl extends AbstractPayImpl implements IPay {
    /**
     * Reply codes handed to PaymentUtil.handlePayFail in parse. The static block fills the list
     * once and all instances share it.
     */
    private static List<String> payFailCodes = new ArrayList<>(1);
    public String getDeveloper() {
        return ResManager.loadKDString("李明","CompanyPaymentImpl_0","ebg-aqap-banks-cmb-opa");
    }

    public String getBizCode() {
        return "BB1PAYOP";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("对外对公支付","CompanyPaymentImpl_1","ebg-aqap-banks-cmb-opa");
    }
    private PayPacker payPacker = new PayPacker();
    private PayParser payParser = new PayParser();
    static {
        payFailCodes.add("DCPG028");
        payFailCodes.add("DCKY005");
        payFailCodes.add("DCPG035");
    }
    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        // Only element 0 is checked and possibly replaced, which relies on getBatchSize keeping
        // each request to one payment.
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        String rsqt;
        try {
            // 检查是否需要报送
            String cmbForeignUser = PaymentInfoSysFiled.get(paymentInfos[0], "cmbForeignUser");
            boolean isNeedReport = false;
            if ("true".equals(cmbForeignUser)) {
                String rptFlg = (new BB1FAMCKUtil()).dobussiness(paymentInfos[0]);
                if ("Y".equals(rptFlg)) {
                    isNeedReport = true;
                }
            }
            // 需要报送时先登记并更新付款信息
            if (isNeedReport) {
                paymentInfos[0] = (new BB1REMQYUtil()).dobussiness(paymentInfos[0]);
            }
            // 准备网银请求msg报文
            rsqt = pack(request);
        } catch (Exception ex) {
            // Any failure before sending is wrapped as a payment failure carrying the cause's
            // message, so no message has reached the bank. This covers the report check, the
            // registration and the packing.
            throw EBExceiptionUtil.payFailException(
                    String.format(ResManager.loadKDString("付款请求连接银行前异常：%s。","CompanyPaymentImpl_10","ebg-aqap-banks-cmb-opa"),
                            ex.getMessage()), ex);
        }
        EBBankPayResponse response = null;
        // 请求网银request报文
        String rspStr = PostUtil.sendMsgForPay(rsqt);
        // When sendMsgForPay returns null, parsing is skipped and doBiz returns null instead of a
        // response.
        if (rspStr != null) {
            try {
                response = parse(request, rspStr);
            } catch (Throwable t) {
                throw EBExceiptionUtil.serviceException(t);
            }
        }
        return response;
    }
    /**
     * 组request
     */
    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        return payPacker.packPay(paymentInfos);
    }

    /**
     * Must stay 1 because PayPacker.packPay throws for more than one payment.
     */
    public int getBatchSize() {
        return 1;
    }

    public Class<? extends IQueryPay> defaultQueryClass() {
        return CompanyPaymentQueryImpl.class;
    }

    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        // A true result means the reply was already handled as a failure and PayParser is skipped.
        // In both cases the response wraps the request's own payment infos, which are updated in
        // place.
        if (!PaymentUtil.handlePayFail(bankPayRequest, rspStr, payFailCodes)) {
            payParser.parsePay(bankPayRequest.getPaymentInfoAsArray(), rspStr);
        }
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
