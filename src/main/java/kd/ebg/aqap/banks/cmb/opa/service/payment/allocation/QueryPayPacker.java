/*
 * Builds the NTHTXINF status query for a submitted allocation transfer. The query is keyed by the
 * request number PayParser stored on the payment under "reqNbr", and the JSON goes to MsgPacker
 * with a fresh head sequence.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.allocation;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;

class QueryPayPacker {
    public EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayPacker.class);

    public String packQueryPay(PaymentInfo[] paymentInfos) {
        JSONObject nthtxinfx1 = new JSONObject();
        String reqnbr = PaymentInfoSysFiled.get(paymentInfos[0], "reqNbr");
        // If the pay reply never yielded a request number, the bank cannot be asked, so the
        // payment is raised as unknown rather than failed.
        if (StringUtils.isEmpty(reqnbr)) {
            throw EBExceiptionUtil.payUnknownException(String.format(ResManager.loadKDString(
                    "流程实例号reqnbr为空，请查看付款返回提示。", "QueryPayPacker_1",
                    "ebg-aqap-banks-cmb-opa")));
        }
        nthtxinfx1.put("reqnbr", reqnbr);
        JSONObject body = new JSONObject();
        JSONArray array = new JSONArray();
        array.add(nthtxinfx1);
        body.put("nthtxinfx1", array);
        JSONObject head = JsonUtil.getHead("NTHTXINF", Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, this.logger, "NTHTXINF");
    }

}
