/*
 * Builds and decodes the reference numbers sent to the bank and interprets generic failure
 * replies. Batch and detail sequence ids get the prefix KINGDEEKD_ when BankBusinessConfig reports
 * the SaaS cloud and KD_ otherwise. Most builders also store the result as the payment's bank
 * reference, so later calls reuse it, and getSeqIdFromYurref strips either prefix again.
 * handlePayFail finds a CDCServer error inside a raw response and marks every payment failed or
 * unknown, depending on whether its code is in the common or the caller-supplied fail list.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.service.payment.salary.individual.BB6BTHHLBody;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.string.StringUtils;

public class PaymentUtil {

    /**
     * Codes in this list mark a payment failed for every caller, on top of any list passed to
     * isPayFailCodes.
     */
    public static List<String> commonPayFailCodes=Lists.newArrayList("DCAT116","DCAT005","DCEC010");

    /**
     * 添加短信通知 工资类
     */
    public static void handleSalaryShortMessage(BB6BTHHLBody.Cdcbhx1 cdcbhx1, PaymentInfo paymentInfo) {
        // The abstract is sent as the notification text only when it is non-empty and salary short
        // messages are enabled; otherwise the field is left unset.
        if (StringUtils.isNotEmpty(paymentInfo.getAbstractMsg()) && BankBusinessConfig.isUseSalaryShortMessage()) {
            cdcbhx1.setNtfinf(paymentInfo.getAbstractMsg());
        }

    }

    /**
     * Same rule as the typed overload, but it writes the abstract into the ntfinf key of the JSON
     * object.
     */
    public static void handleSalaryShortMessage(JSONObject ntagcagcx1, PaymentInfo paymentInfo) {
        if (StringUtils.isNotEmpty(paymentInfo.getAbstractMsg()) && BankBusinessConfig.isUseSalaryShortMessage()) {
            ntagcagcx1.put("ntfinf", paymentInfo.getAbstractMsg());
        }

    }

    public static String getYurRef(PaymentInfo info) {
        // Prefers an existing bank reference; only when it is empty is one generated, and that
        // generation also stores it, so a second call returns the same value.
        String yurRef = info.getBankRefID();          // bank的唯一性参考号
        if (StringUtils.isEmpty(yurRef)) {
            yurRef = getBankDetailSeqId(info);
        }
        return yurRef;
    }

    /**
     * 交易流水号(唯一性参考号)
     */
    public static String getBankDetailSeqId(PaymentInfo info) throws EBServiceException {
        // The sequence id is read before setKdFlagIDByBankDetailSeqID runs, and the prefixed value
        // is written back as the bank reference; for example, detail id 123 yields KD_123, or
        // KINGDEEKD_123 on the SaaS cloud.
        String result = info.getBankDetailSeqId();
        kd.ebg.aqap.business.payment.utils.PaymentUtil.setKdFlagIDByBankDetailSeqID(info);
        if (BankBusinessConfig.isSaasCloud()) {
            result = "KINGDEEKD_" + result;
        } else {
            result = "KD_" + result;
        }
        info.setBankRefID(result);
        return result;
    }

    public static String getBankBatchSeqId(PaymentInfo[] infos) throws EBServiceException {
        String result = infos[0].getBankBatchSeqId();
        kd.ebg.aqap.business.payment.utils.PaymentUtil.setKdFlagIDByBankBatchSeqID(infos);
        if (BankBusinessConfig.isSaasCloud()) {
            result = "KINGDEEKD_" + result;
        } else {
            result = "KD_" + result;
        }
        // Every payment in the batch gets the same batch reference.
        for (PaymentInfo info : infos) {
            info.setBankRefID(result);    //都填入  也是 KD_流水
        }
        return result;
    }

    public static String getBankBatchSeqId(PaymentInfo info) throws EBServiceException {
        String result = info.getBankBatchSeqId();
        kd.ebg.aqap.business.payment.utils.PaymentUtil.setKdFlagIDByBankBatchSeqID(info);
        if (BankBusinessConfig.isSaasCloud()) {
            result = "KINGDEEKD_" + result;
        } else {
            result = "KD_" + result;
        }
        info.setBankRefID(result);    //都填入  也是 KD_流水
        return result;
    }

    public static String getBankBatchSeqId(List<PaymentInfo> infos) throws EBServiceException {
        // Unlike the array and single-payment overloads, this one does not store the result as a
        // bank reference.
        String result = infos.get(0).getBankBatchSeqId();
        kd.ebg.aqap.business.payment.utils.PaymentUtil.setKdFlagIDByBankBatchSeqID(infos);
        if (BankBusinessConfig.isSaasCloud()) {
            result = "KINGDEEKD_" + result;
        } else {
            result = "KD_" + result;
        }
        return result;
    }

    /**
     * 提取YURREF里的SEQ_ID
     */
    public static String getSeqIdFromYurref(String yurref) {
        // Cuts at the first KD_, which also covers the cloud prefix: KINGDEEKD_123 and KD_123 both
        // yield 123, and a string without KD_ is returned as is.
        if (yurref.contains("KD_")) {
            return yurref.substring(yurref.indexOf("KD_") + "KD_".length());
        } else {
            return yurref;
        }
    }

    public static String getBankBatchSeqId2(PaymentInfo info) {
        // Prefixes the batch id without calling setKdFlagIDByBankBatchSeqID and without storing a
        // bank reference.
        String result = info.getBankBatchSeqId();
        if (BankBusinessConfig.isSaasCloud()) {
            result = "KINGDEEKD_" + result;
        } else {
            result = "KD_" + result;
        }
        return result;
    }

    public static String addKDFlag(String seq) {
        // Adds only KINGDEE, so on the SaaS cloud KD_123 becomes KINGDEEKD_123, matching the other
        // builders; elsewhere seq is returned unchanged.
        if (BankBusinessConfig.isSaasCloud())
            seq = "KINGDEE" + seq;
        return seq;
    }


    /**
     * 处理支付失败抛出通用异常 "DCAT116", "DCAT005", "DCEC010"
     * 需要处理成支付失败
     */
    public static boolean handlePayFail(BankPayRequest bankPayRequest, String rspStr, List<String> payFailCodes) {
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        return handlePayFail(paymentInfos, rspStr, payFailCodes);
    }

    /**
     * 处理支付失败抛出通用异常 "DCAT116", "DCAT005", "DCEC010"
     * 需要处理成支付失败
     */
    public static boolean handlePayFail(PaymentInfo[] paymentInfos, String rspStr, List<String> payFailCodes) {
        String CDCServer = "CDCServer";
        if (StringUtils.isEmpty(rspStr)) {
            return false;
        }

        int index = rspStr.indexOf(CDCServer);
        if (index == -1) {
            return false;
        }
        // The code is the seven characters starting two past the end of CDCServer, and the text
        // starts ten past it; with the marker at index 0 the code is characters 11 to 17 and the
        // text begins at 19.
        String responseCode = rspStr.substring(index + CDCServer.length() + 2, index + CDCServer.length() + 9);
        String responseText = rspStr.substring(index + CDCServer.length() + 10);
        // Once the marker is found the method always returns true after setting a state on every
        // payment, so a true result means the payments are already set to FAIL or UNKNOWN.
        if (isPayFailCodes(payFailCodes, responseCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", responseCode, responseText);
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", responseCode, responseText);
        }
        return true;
    }

    /**
     * 判断是否是 支付失败的状态码
     */
    public static boolean isPayFailCodes(List<String> payFailCodes, String code) {
        if (commonPayFailCodes.contains(code)) {
            return true;
        }

        // A null caller list is allowed, and then only the common codes count as failures.
        if (payFailCodes != null) {
            return payFailCodes.contains(code);
        }

        return false;
    }
}
