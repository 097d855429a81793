/*
 * Queries the outcome of an NTAGCSAL salary batch under biz code NTAGCINQ, keyed by the business
 * code N03010 and the yurref the batch carried (built by other.QueryPayPacker). It runs as
 * OtherPaymentQueryImpl does, with this package's QueryPayParser reading the ntagcinqz reply and
 * setting the states on the request's PaymentInfo objects (item results of a finished batch through
 * BatchResultUtil), which the returned response wraps.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.salary;

import kd.ebg.aqap.banks.cmb.opa.service.payment.other.OtherPaymentQueryImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.other.QueryPayPacker;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;

public class SalaryPaymentQueryImpl extends OtherPaymentQueryImpl {
    private QueryPayPacker queryPayPacker = new QueryPayPacker();
    private QueryPayParser queryPayParser = new QueryPayParser();

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return queryPayPacker.packQueryPay(bankPayRequest.getPaymentInfoAsArray(), "N03010");
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        queryPayParser.parseQueryPay(bankPayRequest.getPaymentInfoAsArray(), rspStr);
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }
}
