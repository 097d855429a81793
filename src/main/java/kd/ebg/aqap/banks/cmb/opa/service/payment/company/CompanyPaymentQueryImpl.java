/*
 * Queries the outcome of a corporate payment under biz code BB1PAYQR. QueryPayPacker builds the
 * query from the payment's yurRef, PostUtil.sendMsg posts it and QueryPayParser sets the states on
 * the request's PaymentInfo objects, which the returned response wraps.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.company;

import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class CompanyPaymentQueryImpl extends AbstractQueryPayImpl implements IQueryPay {
    private QueryPayPacker queryPayPacker = new QueryPayPacker();
    private QueryPayParser queryPayParser = new QueryPayParser();

    @Override
    public int getBatchSize() {
        // One payment per query, since QueryPayPacker reads only the first PaymentInfo.
        return 1;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return queryPayPacker.packQueryPay(bankPayRequest.getPaymentInfoAsArray());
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
        return "BB1PAYQR";
    }

    @Override
    public String getBizDesc() {
        return "BB1PAYQR";
    }
}
