/*
 * Queries the outcome of an NTAGCAPY payout under biz code NTAGCINQ. QueryPayPacker builds the
 * query from the yurref the payment carried, PostUtil.sendMsg posts it and QueryPayParser sets the
 * states on the request's PaymentInfo objects (item results of a finished batch through
 * BatchResultUtil), which the returned response wraps.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.other;

import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class OtherPaymentQueryImpl extends AbstractQueryPayImpl implements IQueryPay {
    private QueryPayPacker queryPayPacker = new QueryPayPacker();
    private QueryPayParser queryPayParser = new QueryPayParser();

    @Override
    public int getBatchSize() {
        // One query covers one batch of up to 1000, as sent by OtherPaymentImpl or SalaryPaymentImpl.
        return 1000;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return queryPayPacker.packQueryPay(bankPayRequest.getPaymentInfoAsArray(), "N03020");
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        queryPayParser.parseQueryPay(bankPayRequest.getPaymentInfoAsArray(), rspStr);
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        try {
            String rqstStr = pack(request);
            String rspStr = PostUtil.sendMsg(rqstStr);
            return parse(request, rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "NTAGCINQ";
    }

    @Override
    public String getBizDesc() {
        return "NTAGCINQ";
    }
}
