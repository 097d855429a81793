/*
 * Reads the bank's reply to an NTAGCAPY status query and writes one state onto every payment of
 * the batch. parseQueryPay unwraps the raw reply with MsgParser.getReceMsg. parseQueryOtherPay
 * then checks the response code and walks the ntagcinqz records. Each record's reqsta and rtnflg
 * map to FAIL or SUBMITED, or on success the work passes to BatchResultUtil with the bank request
 * number stored on the first payment.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.other;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.service.payment.BatchResultUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;

public class QueryPayParser {
    EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayParser.class);


    /**
     * Entry point for a raw reply; a caller that already holds the unwrapped JSON can call
     * parseQueryOtherPay directly.
     */
    public void parseQueryPay(PaymentInfo[] paymentInfos, String rspStr) throws EBServiceException {
        String res = MsgParser.getReceMsg(rspStr, logger);
        parseQueryOtherPay(paymentInfos, res);
    }


    public void parseQueryOtherPay(PaymentInfo[] paymentInfos, String res) throws EBServiceException {
        BankResponse response = MsgParser.getResponse(res, logger);
        // Any code other than SUC0000 (compared ignoring case) throws a service exception carrying
        // the bank's message and leaves the payments untouched.
        if ("SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            JSONObject rspJson = JSONObject.parseObject(res);
            JSONObject resp = rspJson.getJSONObject("response");
            JSONObject body = resp.getJSONObject("body");
            JSONArray ntagcinqz = body.getJSONArray("ntagcinqz");
            // Each record sets the state of all payments, not just one, so with several records
            // the last matching one decides; an empty array leaves every payment as it was.
            for (int i = 0; i < ntagcinqz.size(); i++) {
                JSONObject object = (JSONObject) ntagcinqz.get(i);
                String reqsta = object.getString("reqsta");
                String rtnflg = object.getString("rtnflg");
                // Only FIN records settle the result. F, R, D and C each give FAIL with their own
                // message, S hands off to BatchResultUtil, and any other rtnflg leaves the
                // payments unchanged.
                if ("FIN".equals(reqsta)) {
                    if ("F".equals(rtnflg)) {
                        EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                                ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-cmb-opa"),
                                rtnflg, ResManager.loadKDString("整批交易失败", "QueryPayParser_11",
                                        "ebg-aqap-banks-cmb-opa"));
                        // When isSalaryFailSearchMsg is on, a failed batch also stores reqnbr on
                        // the first payment and calls queryBatchDetails with true, the same call as on
                        // success but with the extra flag.
                        if (BankBusinessConfig.isSalaryFailSearchMsg()) {
                            String reqnbr = object.getString("reqnbr");
                            PaymentInfoSysFiled.set(paymentInfos[0], "reqnbr", reqnbr);
                            BatchResultUtil.queryBatchDetails(paymentInfos, true);
                        }
                    } else if ("R".equals(rtnflg)) {// 企业复核退收
                        EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                                ResManager.loadKDString("交易失败", "QueryPayParser_1",
                                        "ebg-aqap-banks-cmb-opa"),
                                rtnflg, ResManager.loadKDString("交易失败，企业审批否决。",
                                        "QueryPayParser_4", "ebg-aqap-banks-cmb-opa"));
                    } else if ("D".equals(rtnflg)) {// 企业复核过期
                        EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                                ResManager.loadKDString("交易失败", "QueryPayParser_1",
                                        "ebg-aqap-banks-cmb-opa"),
                                rtnflg, ResManager.loadKDString("交易失败，企业过期不审批。",
                                        "QueryPayParser_6", "ebg-aqap-banks-cmb-opa"));
                    } else if ("C".equals(rtnflg)) {// 企业复核撤销
                        EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                                ResManager.loadKDString("交易失败", "QueryPayParser_1",
                                        "ebg-aqap-banks-cmb-opa"),
                                rtnflg, ResManager.loadKDString("交易失败，企业撤销。",
                                        "QueryPayParser_5", "ebg-aqap-banks-cmb-opa"));
                    } else if ("S".equals(rtnflg)) {// 交易成功
                        String reqnbr = object.getString("reqnbr");
                        // reqnbr is kept as a system field on the first payment only, before
                        // BatchResultUtil.queryBatchDetails is given the whole array; this branch itself
                        // sets no state.
                        PaymentInfoSysFiled.set(paymentInfos[0], "reqnbr", reqnbr);
                        BatchResultUtil.queryBatchDetails(paymentInfos);
                    }
                } else if ("AUT".equals(reqsta) || "NTE".equals(reqsta) || "BNK".equals(reqsta)) {
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", rtnflg,
                            ResManager.loadKDString("银行处理中", "QueryPayParser_8", "ebg-aqap-banks-cmb-opa"));
                }
            }
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s。",
                    "QueryPayParser_14", "ebg-aqap-banks-cmb-opa"), response.getResponseMessage()));
        }
    }

}
