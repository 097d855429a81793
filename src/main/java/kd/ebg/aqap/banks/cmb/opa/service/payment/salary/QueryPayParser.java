/*
 * Reads the bank's answer to a salary-batch status query and sets the state of every payment in
 * the batch from it. MsgParser first unwraps the raw string. A response code other than SUC0000
 * becomes a service exception. Otherwise each row of the ntagcinqz array passes its request status
 * and return flag to setPaymentState, which applies the result to the whole array rather than to
 * single payments. A static helper maps a bank detail sequence back to its payment.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.salary;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.service.payment.BatchResultUtil;
import kd.ebg.aqap.banks.cmb.opa.service.payment.BusModUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;

public class QueryPayParser {

    EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayParser.class);

    public void parseQueryPay(PaymentInfo[] paymentInfos, String rspStr) throws EBServiceException {

        String res = MsgParser.getReceMsg(rspStr, logger);
        parse(paymentInfos, res);
    }

    /**
     * Expects an already unwrapped message, and the code comparison ignores case. An empty
     * ntagcinqz array leaves every state unchanged. With several rows, each row overwrites the
     * states set by the one before it.
     */
    public void parse(PaymentInfo[] paymentInfos, String res) throws EBServiceException {

        BankResponse response = MsgParser.getResponse(res, logger);
        if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("银行返回异常：%s。", "QueryPayParser_14", "ebg-aqap-banks-cmb-opa"), response.getResponseMessage()));
        } else {
            JSONObject rspJson = JSONObject.parseObject(res);
            JSONObject resp = rspJson.getJSONObject("response");
            JSONObject body = resp.getJSONObject("body");

            JSONArray ntagcinqz = body.getJSONArray("ntagcinqz");
            for (int i = 0; i < ntagcinqz.size(); i++) {
                JSONObject object = (JSONObject) ntagcinqz.get(i);
                String reqsta = object.getString("reqsta");
                String rtnflg = object.getString("rtnflg");
                setPaymentState(reqsta, rtnflg, paymentInfos);
            }
        }
    }

    /**
     * Only FIN and the AUT, NTE and BNK statuses change anything. Any other status, or FIN with an
     * unlisted return flag, leaves the payments as they are.
     */
    public void setPaymentState(String reqsta, String rtnflg, PaymentInfo[] paymentInfos) {
        if ("FIN".equals(reqsta)) {
            // Flag F fails the whole batch. When the salary-fail lookup option is on,
            // BatchResultUtil.queryBatchDetails is also called with the true argument after the states are
            // set.
            if ("F".equals(rtnflg)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-cmb-opa"), rtnflg,
                        ResManager.loadKDString("整批交易失败", "QueryPayParser_11", "ebg-aqap-banks-cmb-opa"));
                if (BankBusinessConfig.isSalaryFailSearchMsg()) {
                    BatchResultUtil.queryBatchDetails(paymentInfos, true);
                }

            } else if ("R".equals(rtnflg)) {
                // Flags R, D and C each fail the whole batch with the same summary text. Each adds
                // its own message for enterprise rejection, expiry without approval, or
                // cancellation, and the flag itself is passed through as the bank code.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-cmb-opa"), rtnflg,
                        ResManager.loadKDString("交易失败，企业审批否决。", "QueryPayParser_4", "ebg-aqap-banks-cmb-opa"));
            } else if ("D".equals(rtnflg)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-cmb-opa"), rtnflg,
                        ResManager.loadKDString("交易失败，企业过期不审批。", "QueryPayParser_6", "ebg-aqap-banks-cmb-opa"));
            } else if ("C".equals(rtnflg)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-cmb-opa"), rtnflg,
                        ResManager.loadKDString("交易失败，企业撤销。", "QueryPayParser_5", "ebg-aqap-banks-cmb-opa"));
            } else if ("S".equals(rtnflg)) {
                // On success no state is set here, and the payments are handed to
                // BatchResultUtil.queryBatchDetails.
                BatchResultUtil.queryBatchDetails(paymentInfos);
            }
        } else if ("AUT".equals(reqsta) || "NTE".equals(reqsta) || "BNK".equals(reqsta)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", rtnflg,
                    ResManager.loadKDString("银行处理中", "QueryPayParser_8", "ebg-aqap-banks-cmb-opa"));
        }
    }

    /**
     * Compares each payment's derived serial number with the bank's detail sequence, ignoring
     * case, and returns the first match. When nothing matches it logs a warning and returns null,
     * so callers must handle null.
     */
    public static PaymentInfo selectPaymentInfo(PaymentInfo[] infos, String bankDetailSeqId) {
        EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayParser.class);
        for (int i = 0; i < infos.length; i++) {
            String no = BusModUtil.getSerialNo(infos[i].getBankSerialNo());
            if (no.equalsIgnoreCase(bankDetailSeqId)) {
                return infos[i];
            }
        }
        String errorMsg = String.format(ResManager.loadKDString("也许返回了意外的付款指令流水号：%s。", "QueryPayParser_15", "ebg-aqap-banks-cmb-opa"), bankDetailSeqId);
        logger.warn(errorMsg);
        return null;
    }
}
