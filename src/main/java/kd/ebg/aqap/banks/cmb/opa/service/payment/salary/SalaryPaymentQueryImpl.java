/*
 * Queries the outcome of an NTAGCSAL salary batch under biz code NTAGCINQ, keyed by the business
 * code N03010 and the yurref the batch carried. QueryPayParser reads the ntagcinqz reply and sets
 * the states on the request's PaymentInfo objects (item results of a finished batch through
 * BatchResultUtil), which the returned response wraps.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.salary;

import com.alibaba.fastjson.JSONObject;

import kd.ebg.aqap.banks.cmb.opa.service.payment.PaymentUtil;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

public class SalaryPaymentQueryImpl extends AbstractQueryPayImpl implements IQueryPay {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(SalaryPaymentQueryImpl.class);
    private QueryPayParser queryPayParser = new QueryPayParser();

    @Override
    public int getBatchSize() {
        // One query covers one salary batch of up to 1000, as sent by SalaryPaymentImpl.
        return 1000;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        JSONObject ntagcinqy1 = new JSONObject();
        ntagcinqy1.put("buscod", "N03010");
        ntagcinqy1.put("yurref", PaymentUtil.getYurRef(bankPayRequest.getPaymentInfoAsArray()[0]));
        JSONObject body = new JSONObject();
        body.put("ntagcinqy1", ntagcinqy1);
        String bizCode = getBizCode();
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, logger, bizCode);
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
