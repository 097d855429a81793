/*
 * Turns the NTAGCSAL reply into payment states. An error-text reply or a code other than SUC0000
 * leaves the state unknown for SalaryPaymentQueryImpl to settle. Otherwise the request number of
 * the first ntagcsalz1 record is kept on the first payment under "reqnbr", where
 * BatchResultUtil.packSearch reads it for the item results, and that record decides: a finished
 * request with return flag F is failed, anything else is submitted.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.salary;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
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
        JSONArray array = body.getJSONArray("ntagcsalz1");
        if (array == null || array.isEmpty()) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "PayParser_0", "ebg-aqap-banks-cmb-opa"), response.getResponseCode(), response.getResponseMessage());
            return;
        }
        JSONObject ntagcsalz1 = array.getJSONObject(0);
        PaymentInfoSysFiled.set(paymentInfos[0], "reqnbr", ntagcsalz1.getString("reqnbr"));
        // reqsts FIN with rtnflg F: the bank finished and refused the batch.
        if ("FIN".equals(ntagcsalz1.getString("reqsts")) && "F".equals(ntagcsalz1.getString("rtnflg"))) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "PayParser_2", "ebg-aqap-banks-cmb-opa"),
                    ntagcsalz1.getString("errcod"), ntagcsalz1.getString("errtxt"));
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "PayParser_3", "ebg-aqap-banks-cmb-opa"),
                    response.getResponseCode(), response.getResponseMessage());
        }
    }
}
