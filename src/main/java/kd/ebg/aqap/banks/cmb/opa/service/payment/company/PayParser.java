/*
 * Turns the BB1PAYOP reply into payment states. An error-text reply or a code other than SUC0000
 * leaves the state unknown for the BB1PAYQR query to settle. Otherwise the first bb1payopz1 record
 * decides: a finished request with return flag F is failed, anything else is submitted.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.company;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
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
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "PayParser_0", "ebg-aqap-banks-cmb-opa"), "", rspStr);
            return;
        }
        String res = MsgParser.getReceMsg(rspStr, logger);
        BankResponse response = MsgParser.getResponse(res, logger);
        if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "PayParser_0", "ebg-aqap-banks-cmb-opa"), response.getResponseCode(), response.getResponseMessage());
            return;
        }
        JSONObject body = JSONObject.parseObject(res).getJSONObject("response").getJSONObject("body");
        JSONArray array = body.getJSONArray("bb1payopz1");
        if (array == null || array.isEmpty()) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "PayParser_0", "ebg-aqap-banks-cmb-opa"), response.getResponseCode(), response.getResponseMessage());
            return;
        }
        JSONObject bb1payopz1 = array.getJSONObject(0);
        // reqSts FIN with rtnFlg F: the bank finished and refused the payment.
        if ("FIN".equals(bb1payopz1.getString("reqSts")) && "F".equals(bb1payopz1.getString("rtnFlg"))) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "PayParser_2", "ebg-aqap-banks-cmb-opa"),
                    bb1payopz1.getString("errCod"), bb1payopz1.getString("errTxt"));
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "PayParser_3", "ebg-aqap-banks-cmb-opa"),
                    response.getResponseCode(), response.getResponseMessage());
        }
    }
}
