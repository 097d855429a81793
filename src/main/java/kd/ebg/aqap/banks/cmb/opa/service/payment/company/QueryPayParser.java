/*
 * Turns the bank's BB1PAYQR status reply into payment states. The two-argument parseQueryPay
 * unwraps the raw reply with MsgParser.getReceMsg and delegates to the three-argument form. That
 * form rejects any response code other than SUC0000 and reads only the first bb1payqrz1 entry. A
 * finished request (reqSts "FIN") maps its rtnFlg to success, failure, refund or unknown. Any
 * other reqSts marks the payment submitted, and a missing or empty list marks it unknown. Every
 * payment in the array receives the same state through EBGBusinessUtils.setPaymentState.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.company;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.service.payment.PaymentUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.business.detail.item.TransTypeEnum;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 交易状态查询解析
 */

public class QueryPayParser {
    /**
     * 交易状态查询解析
     *
     * @param paymentInfos 交易信息
     * @param rspStr       响应字符串
     * @throws EBServiceException
     */
    public void parseQueryPay(PaymentInfo[] paymentInfos, String rspStr) throws EBServiceException {
        EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayPacker.class);
        String res = MsgParser.getReceMsg(rspStr, logger);
        parseQueryPay(paymentInfos, res, logger);
    }

    /**
     * 交易状态查询解析
     *
     * @param paymentInfos 交易信息
     * @param res          响应字符串
     * @throws EBServiceException
     */
    public void parseQueryPay(PaymentInfo[] paymentInfos, String res, EBGLogger logger) throws EBServiceException {
        BankResponse bankResponse = MsgParser.getResponse(res, logger);
        // The comparison ignores case. Any other code throws with the bank's message and leaves
        // the payment states untouched.
        if (!"SUC0000".equalsIgnoreCase(bankResponse.getResponseCode())) {
            throw EBExceiptionUtil
                .serviceException(String.format(ResManager.loadKDString("银行返回异常%s。","QueryPayParser_13","ebg-aqap-banks-cmb-opa"), bankResponse.getResponseMessage()));
        }
        JSONObject rspJson = JSONObject.parseObject(res);
        JSONObject response = rspJson.getJSONObject("response");
        JSONObject body = response.getJSONObject("body");
        JSONArray queryedArray = body.getJSONArray("bb1payqrz1");
        // A missing or empty result list is reported as UNKNOWN with the response code and
        // message, never as FAIL.
        if (queryedArray != null && queryedArray.size() > 0) {
            // 单笔交易，取第一个。
            JSONObject bb1payqrz1 = queryedArray.getJSONObject(0);
            String reqSts = bb1payqrz1.getString("reqSts");
            String rtnFlg = bb1payqrz1.getString("rtnFlg");
            // 失败原因在属性rtnNar中说明
            String rtnNar = bb1payqrz1.getString("rtnNar");
            // Only "FIN" is treated as final. For example, any other reqSts sets SUBMITED with an
            // empty bank message.
            if ("FIN".equals(reqSts)) {
                // F, R, C and D all give FAIL and differ only in the message text. rtnFlg and
                // rtnNar are stored as the code and the reason.
                if ("F".equals(rtnFlg)) {
                    String bankMsg = ResManager.loadKDString("交易失败","QueryPayParser_1","ebg-aqap-banks-cmb-opa");
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, bankMsg, rtnFlg, rtnNar);
                } else if ("R".equals(rtnFlg)) { // 企业审批否决
                    String bankMsg = ResManager.loadKDString("交易失败，企业审批否决。","QueryPayParser_4","ebg-aqap-banks-cmb-opa");
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, bankMsg, rtnFlg, rtnNar);
                } else if ("C".equals(rtnFlg)) {// 撤销
                    String bankMsg = ResManager.loadKDString("交易失败，企业撤销。","QueryPayParser_5","ebg-aqap-banks-cmb-opa");
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, bankMsg, rtnFlg, rtnNar);
                } else if ("D".equals(rtnFlg)) {
                    String bankMsg = ResManager.loadKDString("交易失败，企业过期不审批。","QueryPayParser_6","ebg-aqap-banks-cmb-opa");
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, bankMsg, rtnFlg, rtnNar);
                } else if ("S".equals(rtnFlg)) {
                    String bankMsg = ResManager.loadKDString("交易成功","QueryPayParser_2","ebg-aqap-banks-cmb-opa");
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, bankMsg, rtnFlg, rtnNar);
                } else if ("B".equals(rtnFlg)) {
                    // The refund number is recorded first, and then the state is decided by
                    // configuration.
                    setRefundNo(paymentInfos);
                    parsePayStatusForRefund(paymentInfos, rtnFlg, rtnNar);
                } else {
                    // 其他返回标志，状态未知
                    String bankMsg = ResManager.loadKDString("交易状态未知","QueryPayParser_9","ebg-aqap-banks-cmb-opa");
                    // An unrecognised flag stores the response code and message, not rtnFlg and
                    // rtnNar.
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, bankMsg,
                            bankResponse.getResponseCode(), bankResponse.getResponseMessage());
                }
            } else {
                String bankMsg = "";
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, bankMsg,
                        bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            }
        } else {
            String bankMsg = ResManager.loadKDString("交易状态未知","QueryPayParser_9","ebg-aqap-banks-cmb-opa");
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, bankMsg,
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage());
        }
    }

    /**
     * 收款户退回交易，默认交易失败
     * 配置开启，则认为交易成功
     *
     * @param paymentInfos 交易信息
     * @param rtnFlg       返回标志
     * @param rtnNar       返回说明
     */
    public void parsePayStatusForRefund(PaymentInfo[] paymentInfos, String rtnFlg, String rtnNar) {
        // When isPaySuccessForRefund is true, a returned payment counts as SUCCESS; otherwise it
        // counts as FAIL. Both cases use the same refund message.
        PaymentState status = BankBusinessConfig.isPaySuccessForRefund() ? PaymentState.SUCCESS : PaymentState.FAIL;
        String bankMsg = ResManager.loadKDString("退票","QueryPayParser_3","ebg-aqap-banks-cmb-opa");
        EBGBusinessUtils.setPaymentState(paymentInfos, status, bankMsg, rtnFlg, rtnNar);
    }

    /**
     * 设置退票编号
     *
     * @param paymentInfos 交易信息
     */
    private void setRefundNo(PaymentInfo[] paymentInfos) {
        // The first payment's yurRef is written under the REFUND type name on every payment in the
        // array.
        String refundNo = PaymentUtil.getYurRef(paymentInfos[0]);
        for (PaymentInfo paymentInfo : paymentInfos) {
            paymentInfo.setBiz(TransTypeEnum.REFUND.getName(), refundNo);
        }
    }

}
