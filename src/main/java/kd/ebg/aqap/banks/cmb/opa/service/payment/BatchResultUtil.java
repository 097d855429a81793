/*
 * Queries the bank for the per-item results of a submitted batch and writes them back onto the
 * matching payments. packSearch builds an NTAGDINF request keyed by the request number stored on
 * the first payment. queryBatchDetails posts it, unpacks the reply and stops with an exception on any
 * response code other than SUC0000. Each returned detail is matched to a payment by comparing its
 * trxseq with the payment's bank serial number padded to eight digits. Its status letter is then
 * mapped to a payment state and checked against the returned account number, account name and
 * amount, while unmatched details are logged and skipped.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.business.util.CommonPayStatusMatchUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;

public class BatchResultUtil {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BatchResultUtil.class);

    /**
     * Only paymentInfos[0] is read, so the array must be non-empty and the query covers the one
     * reqnbr stored on that payment; a fresh sequence number is generated on every call.
     */
    public static String packSearch(PaymentInfo[] paymentInfos) throws EBServiceException {

        JSONObject ntagdinfy1 = new JSONObject();
        ntagdinfy1.put("reqnbr", PaymentInfoSysFiled.get(paymentInfos[0], "reqnbr"));
        JSONObject body = new JSONObject();

        body.put("ntagdinfy1", ntagdinfy1);

        String bizCode = "NTAGDINF";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);

        return MsgPacker.getSendMsg(request, logger, bizCode);
    }

    public static void queryBatchDetails(PaymentInfo[] paymentInfos) throws EBServiceException {
        queryBatchDetails(paymentInfos, false);
    }

    /**
     * With isAllFail set, matched payments only receive the bank's error text as their bank
     * message and keep their current state; neither the status mapping nor the three-factor check
     * runs.
     */
    public static void queryBatchDetails(PaymentInfo[] paymentInfos, boolean isAllFail) throws EBServiceException {
        String rqstStr = packSearch(paymentInfos);
        String rspStr = PostUtil.sendMsg(rqstStr);
        rspStr = MsgParser.getReceMsg(rspStr, logger);
        BankResponse response = MsgParser.getResponse(rspStr, logger);
        // A failed query throws before any payment is touched, so no payment state changes in that
        // case.
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s。", "BatchResultUtil_7", "ebg-aqap-banks-cmb-opa"), response.getResponseMessage()));
        }

        //success

        JSONObject rspJson = JSONObject.parseObject(rspStr);
        JSONObject resp = rspJson.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");

        // Payments with no matching detail in this array are left unchanged.
        JSONArray ntagcdtly1 = body.getJSONArray("ntagcdtly1");

        for (int i = 0; i < ntagcdtly1.size(); i++) {
            JSONObject detail = (JSONObject) ntagcdtly1.get(i);

            String trxseq = detail.getString("trxseq");
            String stscod = detail.getString("stscod");
            String errcod = detail.getString("errcod");
            String errdsp = detail.getString("errdsp");

            String accnbr = detail.getString("accnbr");
            String accnam = detail.getString("accnam");
            String trsamt = detail.getString("trsamt");

            PaymentInfo payment = selectPaymentInfo(paymentInfos, trxseq);

            if(isAllFail){
                if(payment != null){
                    payment.setBankMsg(errdsp);
                }
                continue;
            }

            if (payment == null) {
                continue;
            }
            // S is success and passes stscod as the code, E is failure, A (pending) and I
            // (awaiting review) both stay SUBMITED with different messages, and any other letter,
            // including a missing stscod, becomes UNKNOWN.
            if ("S".equals(stscod)) {
                EBGBusinessUtils.setPaymentState(payment, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "BatchResultUtil_1", "ebg-aqap-banks-cmb-opa"), stscod, errdsp);
            } else if ("E".equals(stscod)) {
                EBGBusinessUtils.setPaymentState(payment, PaymentState.FAIL, ResManager.loadKDString("交易失败", "BatchResultUtil_2", "ebg-aqap-banks-cmb-opa"), errcod, errdsp);
            } else if ("A".equals(stscod)) {
                EBGBusinessUtils.setPaymentState(payment, PaymentState.SUBMITED, ResManager.loadKDString("待处理", "BatchResultUtil_3", "ebg-aqap-banks-cmb-opa"), errcod, errdsp);
            } else if ("I".equals(stscod)) {
                EBGBusinessUtils.setPaymentState(payment, PaymentState.SUBMITED, ResManager.loadKDString("待复核", "BatchResultUtil_4", "ebg-aqap-banks-cmb-opa"), errcod, errdsp);
            } else {
                EBGBusinessUtils.setPaymentState(payment, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "BatchResultUtil_5", "ebg-aqap-banks-cmb-opa"), errcod, errdsp);
            }
            // Runs after the state is set, comparing the bank's account number, account name and
            // amount for this detail with the payment.
            CommonPayStatusMatchUtil.checkPayStatusWith3Factor(payment, accnbr, accnam, trsamt);
        }
    }

    /**
     * Left-pads with zeros to eight characters, so "123" becomes "00000123"; strings of eight or
     * more characters, and the empty string, are returned unchanged.
     */
    public static String getSerialNo(String no) {

        if (no.length() == 1) {
            return "0000000" + no;
        } else if (no.length() == 2) {
            return "000000" + no;
        } else if (no.length() == 3) {
            return "00000" + no;
        } else if (no.length() == 4) {
            return "0000" + no;
        } else if (no.length() == 5) {
            return "000" + no;
        } else if (no.length() == 6) {
            return "00" + no;
        } else if (no.length() == 7) {
            return "0" + no;
        } else {
            return no;
        }
    }


    /**
     * Linear scan that returns the first payment whose padded bank serial number equals
     * bankDetailSeqId, with the padding done by BusModUtil.getSerialNo. It returns null with a
     * warning when nothing matches, and queryBatchDetails then skips that detail.
     */
    public static PaymentInfo selectPaymentInfo(PaymentInfo[] infos, String bankDetailSeqId) {

        for (int i = 0; i < infos.length; i++) {

            String no = BusModUtil.getSerialNo(infos[i].getBankSerialNo());

            if (no.equals(bankDetailSeqId)) {
                return infos[i];
            }
        }
        String errorMsg = String.format(ResManager.loadKDString("也许返回了意外的付款指令流水号：%s。", "BatchResultUtil_8", "ebg-aqap-banks-cmb-opa"), bankDetailSeqId);
        logger.warn(errorMsg);

        return null;
    }

}
