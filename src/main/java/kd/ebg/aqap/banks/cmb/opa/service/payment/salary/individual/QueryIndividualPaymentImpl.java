/*
 * Queries the outcome of a BB6BTHHL batch under biz code BB6BTHQR, keyed by the yurref the batch
 * carried. Each bb6bthqrz1 row of the reply belongs to the payment whose bank reference equals the
 * row's trxseq (IndividualPaymentImpl.pack stored it), and its status letter sets that payment's
 * state: S success, E failure, A and I still in process, anything else unknown. Payments without a
 * row keep their state.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.salary.individual;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.service.payment.PaymentUtil;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;

public class QueryIndividualPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryIndividualPaymentImpl.class);

    @Override
    public int getBatchSize() {
        // One query covers one BB6BTHHL batch of up to 1000, as sent by IndividualPaymentImpl.
        return 1000;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        // The query body holds a one-element bb6bthqrx1 array whose only field is the batch's
        // yurref, taken from the first payment. All payments in the request must therefore share a
        // bank batch sequence id.
        JSONObject bb6bthqrx1 = new JSONObject();
        // The same batch reference IndividualPaymentImpl.pack sent as yurref.
        bb6bthqrx1.put("yurref", PaymentUtil.addKDFlag(bankPayRequest.getPaymentInfos().get(0).getBankBatchSeqID()));
        JSONArray array = new JSONArray();
        array.add(bb6bthqrx1);
        JSONObject body = new JSONObject();
        body.put("bb6bthqrx1", array);
        String bizCode = getBizCode();
        // The head's reqid is a fresh sequence for each query, and its funcode is BB6BTHQR from
        // getBizCode.
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, logger, bizCode);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        String res = MsgParser.getReceMsg(rspStr, logger);
        BankResponse response = MsgParser.getResponse(res, logger);
        // A reply code other than SUC0000 throws before any state is touched, and doBiz wraps it
        // again as a service exception.
        if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s。",
                    "QueryPayParser_14", "ebg-aqap-banks-cmb-opa"), response.getResponseMessage()));
        }
        // A missing bb6bthqrz1 array skips the loop below, so every payment keeps its earlier
        // state and the response is still returned.
        JSONArray array = JSONObject.parseObject(res).getJSONObject("response").getJSONObject("body").getJSONArray("bb6bthqrz1");
        for (int i = 0; array != null && i < array.size(); i++) {
            JSONObject row = array.getJSONObject(i);
            String trxseq = row.getString("trxseq");
            String stscod = row.getString("stscod");
            String errcod = row.getString("errcod");
            String errdsp = row.getString("errdsp");
            // Each row is checked against every payment, so a full batch costs up to 1000 × 1000
            // comparisons. Every payment whose bank reference matches gets the row's state, and
            // when two rows share a trxseq the later row wins.
            for (PaymentInfo payment : bankPayRequest.getPaymentInfos()) {
                // Matching is an exact, case-sensitive comparison with the row's trxseq.
                if (!trxseq.equals(payment.getBankRefID())) {
                    continue;
                }
                // The success branch records stscod as the bank code, while the other branches
                // record errcod; all branches record errdsp as the message.
                if ("S".equals(stscod)) {
                    EBGBusinessUtils.setPaymentState(payment, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "QueryIndividualPaymentImpl_0", "ebg-aqap-banks-cmb-opa"), stscod, errdsp);
                } else if ("E".equals(stscod)) {
                    EBGBusinessUtils.setPaymentState(payment, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryIndividualPaymentImpl_1", "ebg-aqap-banks-cmb-opa"), errcod, errdsp);
                } else if ("A".equals(stscod) || "I".equals(stscod)) {
                    EBGBusinessUtils.setPaymentState(payment, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "QueryIndividualPaymentImpl_2", "ebg-aqap-banks-cmb-opa"), errcod, errdsp);
                } else {
                    EBGBusinessUtils.setPaymentState(payment, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "QueryIndividualPaymentImpl_3", "ebg-aqap-banks-cmb-opa"), errcod, errdsp);
                }
            }
        }
        // The response wraps every payment of the request, whether a row matched it or not.
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        // pack, PostUtil.sendMsg and parse run in that order, and any exception among them is
        // rethrown as a service exception.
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
        return "BB6BTHQR";
    }

    @Override
    public String getBizDesc() {
        return "BB6BTHQR";
    }
}
