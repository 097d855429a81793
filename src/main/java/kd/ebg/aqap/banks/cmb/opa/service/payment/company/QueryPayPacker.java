/*
 * Builds the BB1PAYQR status-query request for a payment already sent. The request holds one
 * bb1payqrx1 entry with the business code and the payment's yurRef, joined with a freshly
 * sequenced head by JsonUtil and formatted by MsgPacker. Only paymentInfos[0] is read, so an empty
 * array throws.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.company;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.ebg.aqap.banks.cmb.opa.service.payment.PaymentUtil;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 交易状态查询
 */

class QueryPayPacker {
    /**
     * 交易状态查询
     */
    public String packQueryPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayPacker.class);
        JSONObject bb1payqrx1 = new JSONObject();
        // Uses the same parameter and N02030 fallback as the payment request, so the query asks
        // under the same business code the payment used.
        String busCod =  RequestContextUtils.getBankParameterValue("cmb_company_buscode");
        if (StringUtils.isEmpty(busCod)) {
            busCod = "N02030";
        }
        bb1payqrx1.put("busCod", busCod);
        bb1payqrx1.put("yurRef", PaymentUtil.getYurRef(paymentInfos[0]));
        JSONObject body = new JSONObject();
        JSONArray array = new JSONArray();
        array.add(bb1payqrx1);
        body.put("bb1payqrx1", array);
        String bizCode = "BB1PAYQR";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, logger, bizCode);
    }

}
