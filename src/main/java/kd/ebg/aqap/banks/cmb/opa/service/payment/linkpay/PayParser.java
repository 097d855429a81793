/*
 * Turns the NTOPRLKP reply into payment states. An error-text reply or a code other than SUC0000
 * leaves the state unknown for PaymentQueryImpl to settle. Otherwise the first ntoprlkpz1 record
 * decides: a finished request with return flag F is failed, anything else is submitted.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.linkpay;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;

class PayParser {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(PayParser.class);

    public void parsePay(PaymentInfo[] paymentInfos, String rspStr) {
        if (rspStr.contains("ErrMsg")) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", "", rspStr);
            return;
        }
        String res = MsgParser.getReceMsg(rspStr, logger);
        BankResponse response = MsgParser.getResponse(res, logger);
        if (!"SUC0000".equals(response.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", response.getResponseCode(), response.getResponseMessage());
            return;
        }
        JSONObject body = JSONObject.parseObject(res).getJSONObject("response").getJSONObject("body");
        JSONArray array = body.getJSONArray("ntoprlkpz1");
        if (array == null || array.isEmpty()) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", response.getResponseCode(), response.getResponseMessage());
            return;
        }
        JSONObject ntoprlkpz1 = array.getJSONObject(0);
        //reqsts=FIN、rtnflg=F 为已完成被拒绝
        if ("FIN".equals(ntoprlkpz1.getString("reqsts")) && "F".equals(ntoprlkpz1.getString("rtnflg"))) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", ntoprlkpz1.getString("errcod"), ntoprlkpz1.getString("errtxt"));
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", response.getResponseCode(), response.getResponseMessage());
        }
    }
}
