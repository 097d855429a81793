/*
 * Builds the NTAGCINQ status query for an NTAGCAPY batch (or single payment). The query names the
 * business code N03020 and the yurref the payment request carried, which PayPacker stored as the
 * bank reference of every payment it sent.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.other;

import com.alibaba.fastjson.JSONObject;

import kd.ebg.aqap.banks.cmb.opa.service.payment.PaymentUtil;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;

class QueryPayPacker {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayPacker.class);

    public String packQueryPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        JSONObject ntagcinqy1 = new JSONObject();
        ntagcinqy1.put("buscod", "N03020");
        ntagcinqy1.put("yurref", PaymentUtil.getYurRef(paymentInfos[0]));
        JSONObject body = new JSONObject();
        body.put("ntagcinqy1", ntagcinqy1);
        String bizCode = "NTAGCINQ";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, logger, bizCode);
    }
}
