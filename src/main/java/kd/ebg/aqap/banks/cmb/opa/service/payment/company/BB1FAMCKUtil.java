/*
 * Asks the bank under BB1FAMCK whether a corporate payment of a foreign user must be reported
 * before it is sent. The check carries the payer and payee accounts, the currency and the amount;
 * the first bb1famckz1 record's rptFlg is the answer ("Y" to report). A code other than SUC0000
 * throws, which CompanyPaymentImpl.doBiz turns into a payment failure before sending.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.company;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;

public class BB1FAMCKUtil {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(BB1FAMCKUtil.class);

    public String dobussiness(PaymentInfo paymentInfo) {
        JSONObject bb1famckx1 = new JSONObject();
        bb1famckx1.put("dbtAcc", paymentInfo.getAccNo());
        bb1famckx1.put("crtAcc", paymentInfo.getIncomeAccNo());
        bb1famckx1.put("crtNam", paymentInfo.getIncomeAccName());
        bb1famckx1.put("ccyNbr", paymentInfo.getCurrency());
        bb1famckx1.put("trsAmt", paymentInfo.getAmount().toString());
        JSONArray array = new JSONArray();
        array.add(bb1famckx1);
        JSONObject body = new JSONObject();
        body.put("bb1famckx1", array);
        String bizCode = "BB1FAMCK";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        String rspStr = PostUtil.sendMsg(MsgPacker.getSendMsg(request, logger, bizCode));
        String res = MsgParser.getReceMsg(rspStr, logger);
        BankResponse response = MsgParser.getResponse(res, logger);
        if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("检查是否需要报送失败：%s。",
                    "BB1FAMCKUtil_0", "ebg-aqap-banks-cmb-opa"), response.getResponseMessage()));
        }
        JSONArray bb1famckz1 = JSONObject.parseObject(res).getJSONObject("response").getJSONObject("body").getJSONArray("bb1famckz1");
        // No record means nothing to report.
        if (bb1famckz1 == null || bb1famckz1.isEmpty()) {
            return "N";
        }
        return bb1famckz1.getJSONObject(0).getString("rptFlg");
    }
}
