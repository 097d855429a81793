/*
 * Queries the status of an outward remittance sent with ortOperation. The remittance is named by
 * the ormLgcId that OverseaPayImpl stored as the payment's bank reference; the query goes out as
 * ortQuery and the first queryResponse item's status decides the state: S success, F failure, P
 * still in process, anything else unknown.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.oversea;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;

public class QueryOverseaPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryOverseaPayImpl.class);

    /**
     * A batch size of 1 keeps each request to a single remittance. This matters because pack sends
     * only the first payment's ormLgcId, and parse applies the first queryResponse item's status
     * to every payment in the request.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        String ormLgcId = bankPayRequest.getPaymentInfos().get(0).getBankRefID();
        // Without the ormLgcId of an accepted remittance the bank cannot be asked.
        if (StringUtils.isEmpty(ormLgcId)) {
            // The exception from payUnknownException leaves pack unchecked. When pack runs inside
            // doBiz, the exception is caught there and rethrown as a service exception with this
            // one as its cause.
            throw EBExceiptionUtil.payUnknownException(ResManager.loadKDString("汇款流水号ormLgcId为空，请查看付款返回提示。",
                    "QueryOverseaPayImpl_0", "ebg-aqap-banks-cmb-opa"));
        }
        JSONObject queryRequestItem = new JSONObject();
        queryRequestItem.put("ormLgcId", ormLgcId);
        // queryRequest is sent as a one-element array of objects, each naming one ormLgcId.
        JSONArray queryRequest = new JSONArray();
        queryRequest.add(queryRequestItem);
        JSONObject body = new JSONObject();
        body.put("queryRequest", queryRequest);
        String bizCode = getBizCode();
        // The reqid comes from the egf gen18Sequence, while the payroll queries in this module use
        // genSequence from aqap core.
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.gen18Sequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, logger, bizCode);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        String res = MsgParser.getReceMsg(rspStr, logger);
        BankResponse response = MsgParser.getResponse(res, logger);
        // A reply code other than SUC0000 aborts with a service exception instead of marking the
        // payment unknown, so the payment keeps whatever state it had before the query.
        if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常%s",
                    "PayParser_5", "ebg-aqap-banks-cmb-opa"), response.getResponseMessage()));
        }
        JSONArray array = JSONObject.parseObject(res).getJSONObject("response").getJSONObject("body").getJSONArray("queryResponse");
        // With no queryResponse items, the payment is set unknown with the header's code and
        // message, and a response is still returned.
        if (array == null || array.isEmpty()) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "PayParser_0", "ebg-aqap-banks-cmb-opa"),
                    response.getResponseCode(), response.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        // Only the first item is read. Its status letter is stored as the bank code and its
        // message as the bank message.
        JSONObject queryResponseItem = array.getJSONObject(0);
        String status = queryResponseItem.getString("status");
        String message = queryResponseItem.getString("message");
        // For example, status P with message M sets the payment to SUBMITED with code P and
        // message M; a null or unlisted status falls through to unknown.
        if ("S".equals(status)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "QueryPayParser_2", "ebg-aqap-banks-cmb-opa"), status, message);
        } else if ("F".equals(status)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "PayParser_2", "ebg-aqap-banks-cmb-opa"), status, message);
        } else if ("P".equals(status)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "PayParser_3", "ebg-aqap-banks-cmb-opa"), status, message);
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "PayParser_0", "ebg-aqap-banks-cmb-opa"), status, message);
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        // Any exception from packing, sending or parsing is wrapped once more as a service
        // exception, including the ones pack and parse throw themselves.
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
        return null;
    }

    @Override
    public String getBizCode() {
        // Used in pack both as the head's funcode and as the biz code handed to MsgPacker.
        return "ortQuery";
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
