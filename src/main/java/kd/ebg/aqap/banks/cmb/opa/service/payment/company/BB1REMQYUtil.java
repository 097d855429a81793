/*
 * Registers the report of a foreign user's corporate payment under BB1REMQY before the payment is
 * sent. The registration carries the payment's yurRef (the same reference BB1PAYOP sends), the
 * accounts, currency, amount and purpose; the report number from the first bb1remqyz1 record is
 * kept on the payment under "rptNbr". A code other than SUC0000 or a missing report number throws,
 * which CompanyPaymentImpl.doBiz turns into a payment failure before sending.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.company;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.service.payment.PaymentUtil;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class BB1REMQYUtil {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(BB1REMQYUtil.class);

    public PaymentInfo dobussiness(PaymentInfo paymentInfo) {
        JSONObject bb1remqyx1 = new JSONObject();
        bb1remqyx1.put("yurRef", PaymentUtil.getYurRef(paymentInfo));
        bb1remqyx1.put("dbtAcc", paymentInfo.getAccNo());
        bb1remqyx1.put("crtAcc", paymentInfo.getIncomeAccNo());
        bb1remqyx1.put("crtNam", paymentInfo.getIncomeAccName());
        bb1remqyx1.put("ccyNbr", paymentInfo.getCurrency());
        bb1remqyx1.put("trsAmt", paymentInfo.getAmount().toString());
        bb1remqyx1.put("nusAge", paymentInfo.getExplanation());
        JSONArray array = new JSONArray();
        array.add(bb1remqyx1);
        JSONObject body = new JSONObject();
        body.put("bb1remqyx1", array);
        String bizCode = "BB1REMQY";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        String rspStr = PostUtil.sendMsg(MsgPacker.getSendMsg(request, logger, bizCode));
        String res = MsgParser.getReceMsg(rspStr, logger);
        BankResponse response = MsgParser.getResponse(res, logger);
        if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("登记报送信息失败：%s。",
                    "BB1REMQYUtil_0", "ebg-aqap-banks-cmb-opa"), response.getResponseMessage()));
        }
        JSONArray bb1remqyz1 = JSONObject.parseObject(res).getJSONObject("response").getJSONObject("body").getJSONArray("bb1remqyz1");
        String rptNbr = bb1remqyz1 == null || bb1remqyz1.isEmpty() ? null : bb1remqyz1.getJSONObject(0).getString("rptNbr");
        if (StringUtils.isEmpty(rptNbr)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("登记报送信息失败：%s。",
                    "BB1REMQYUtil_0", "ebg-aqap-banks-cmb-opa"), res));
        }
        PaymentInfoSysFiled.set(paymentInfo, "rptNbr", rptNbr);
        return paymentInfo;
    }
}
