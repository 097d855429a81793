/*
 * Reads the NTHTXINF reply and maps its first nthtxinfz1 record onto payment states. A non-success
 * response code throws instead of setting a state, and a missing record leaves the state unknown.
 * Otherwise parsePaymentState turns the request status and return flag into a final or pending
 * state.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.allocation;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;

public class QueryPayParser {
    public EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayParser.class);

    public void parseQueryPay(PaymentInfo[] paymentInfos, String rspStr) {
        String res = MsgParser.getReceMsg(rspStr, this.logger);
        BankResponse response = MsgParser.getResponse(res, this.logger);
        // Unlike PayParser, a failed query code throws a service exception and leaves the payment
        // states untouched.
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager
                            .loadKDString("银行返回异常%s。", "QueryPayParser_13",
                                    "ebg-aqap-banks-cmb-opa"), response.getResponseMessage()));
        }
        JSONObject rspJson = JSONObject.parseObject(res);
        JSONObject resp = rspJson.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        JSONArray array = body.getJSONArray("nthtxinfz1");
        if (array != null && array.size() > 0) {
            JSONObject nthtxinfz1 = array.getJSONObject(0);
            String reqSts = nthtxinfz1.getString("reqsts");//处理状态
            String rtnFlg = nthtxinfz1.getString("rtnflg");//是否成功的标志
            String errtxt = nthtxinfz1.getString("errtxt");//错误信息
            this.parsePaymentState(paymentInfos, reqSts, rtnFlg, errtxt);
        } else {
            // An empty record list leaves the payments unknown, carrying the response code and
            // message.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", response.getResponseCode(), response.getResponseMessage());
        }
    }

    /**
     * Only reqsts FIN yields a final state; any other status is reported as submitted. Within FIN,
     * flags F, R, C and D all fail with the bank's error text, S succeeds with no message, B
     * depends on configuration, and any unlisted flag stays unknown. For example, reqsts FIN with
     * rtnflg C gives FAIL with code "C".
     */
    public void parsePaymentState(PaymentInfo[] paymentInfos, String reqSts, String rtnFlg, String errtxt) {
        if ("FIN".equals(reqSts)) {
            //S,F,R,C,D,B
            //F,已完成自动入账，有拒绝交易
            //S,已完成自动入账，无错误也无拒绝交易
            //R,转人工/返回
            //C,已取消
            //D,重复业务
            //B,联机交易回退
            if ("F".equals(rtnFlg)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", rtnFlg, errtxt);
            } else if ("R".equals(rtnFlg)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", rtnFlg, errtxt);
            } else if ("C".equals(rtnFlg)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", rtnFlg, errtxt);
            } else if ("D".equals(rtnFlg)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", rtnFlg, errtxt);
            } else if ("S".equals(rtnFlg)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, "", rtnFlg, "");
            } else if ("B".equals(rtnFlg)) {
                // A rolled-back online transaction counts as success only when
                // isPaySuccessForRefund is true, and as a failure otherwise.
                boolean isPaySuccessForRefund = BankBusinessConfig.isPaySuccessForRefund();
                PaymentState paymentState = isPaySuccessForRefund ? PaymentState.SUCCESS : PaymentState.FAIL;
                EBGBusinessUtils.setPaymentState(paymentInfos, paymentState, "", rtnFlg, errtxt);
                // Each payment records its bank detail sequence id under "refund", whichever state
                // was chosen above.
                for (PaymentInfo paymentInfo : paymentInfos) {
                    PaymentInfoSysFiled.set(paymentInfo, "refund", paymentInfo.getBankDetailSeqId());
                }
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", rtnFlg, errtxt);
            }
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", rtnFlg, errtxt);
        }
    }
}
