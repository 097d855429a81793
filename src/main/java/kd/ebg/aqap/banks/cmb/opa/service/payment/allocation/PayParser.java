/*
 * Turns the NTOPRBHT reply into payment states. An error-text reply or a code other than SUC0000
 * leaves the state unknown. Otherwise the request number from the first ntoprbhtz1 record is
 * stored on the payments for QueryPayPacker, and that record's status and return flag decide
 * between failed and submitted.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.allocation;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;

class PayParser {
    public EBGLogger logger = EBGLogger.getInstance().getLogger(PayPacker.class);

    public void parsePay(PaymentInfo[] paymentInfos, String rspStr) {
        // A raw reply containing "ErrMsg" is not unpacked; the whole text becomes the message of
        // the unknown state.
        if (rspStr.contains("ErrMsg")) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", "", rspStr);
        } else {
            String res = MsgParser.getReceMsg(rspStr, this.logger);
            BankResponse response = MsgParser.getResponse(res, this.logger);
            // A non-success code marks the payment UNKNOWN rather than FAIL, so the outcome is
            // left to the later query.
            if (!"SUC0000".equals(response.getResponseCode())) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", response.getResponseCode(), response.getResponseMessage());
                return;
            }
            JSONObject rspJson = JSONObject.parseObject(res);
            JSONObject resp = rspJson.getJSONObject("response");
            JSONObject body = resp.getJSONObject("body");
            JSONArray array = body.getJSONArray("ntoprbhtz1");
            if (array != null && array.size() > 0) {
                JSONObject ntoprbhtz1 = array.getJSONObject(0);
                String reqSts = ntoprbhtz1.getString("reqsts");//处理状态
                String rtnFlg = ntoprbhtz1.getString("rtnflg");//是否成功的标志
                String reqNbr = ntoprbhtz1.getString("reqnbr");//流程实例号

                // The request number is stored before the state is chosen, so the query can find
                // the request whichever state results.
                PaymentInfoSysFiled.set(paymentInfos, "reqNbr", reqNbr);
                // Only a finished request with flag F is final here. Any other pair, such as a
                // request still in progress, counts as submitted and waits for
                // AllocationQueryImpl.
                if ("FIN".equals(reqSts) && "F".equals(rtnFlg)) {
                    //reqsts=FIN为已完成被拒绝，需要记录拒绝信息
                    String errCod = ntoprbhtz1.getString("errcod");
                    String errTxt = ntoprbhtz1.getString("errtxt");
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", errCod, errTxt);
                } else {
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", response.getResponseCode(), response.getResponseMessage());
                }
            } else {
                // Without a ntoprbhtz1 record there is no request number, so the state stays
                // unknown.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", "", "");
            }
        }
    }

}
