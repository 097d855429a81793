/*
 * Builds the NTAGCINQ status query of a payroll batch: NTAGCAPY (business code N03020, batch or
 * single payment) or NTAGCSAL (N03010). The query names the business code and the yurref the
 * payment request carried, which the payment packer stored as the bank reference of every payment.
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

public class QueryPayPacker {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayPacker.class);

    public String packQueryPay(PaymentInfo[] paymentInfos, String buscod) throws EBServiceException {
        JSONObject ntagcinqy1 = new JSONObject();
        ntagcinqy1.put("buscod", buscod);
        ntagcinqy1.put("yurref", PaymentUtil.getYurRef(paymentInfos[0]));
        JSONObject body = new JSONObject();
        body.put("ntagcinqy1", ntagcinqy1);
        String bizCode = "NTAGCINQ";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, logger, bizCode);
    }
}
