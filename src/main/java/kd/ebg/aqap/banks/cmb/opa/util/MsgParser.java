/*
 * Turns a bank reply into usable data. getReceMsg decrypts the raw reply with SM4 or AES according
 * to "sign_type", while pre-cloud replies pass through unchanged. getResponse then reads the
 * result code and message from response.head of the decrypted JSON into a BankResponse.
 */
package kd.ebg.aqap.banks.cmb.opa.util;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class MsgParser {
    //外联 用来从银行的返回报文中解析data
    public static String getReceMsg(String msg, EBGLogger logger) {
        logger.debug("响应的数据：" + msg);
        if (BankBusinessConfig.isPreCloud()) {
            return msg;
        }
        boolean isSM = "SM".equalsIgnoreCase(RequestContextUtils.getBankParameterValue("sign_type"));
        String result = "";
        if (isSM) {
            result = SMUtil.deCipher(msg);
        } else {
            result = SignWithAES.decryptAES256(msg);
        }

        logger.infoBankResponse(String.format(ResManager.loadKDString("解密后的数据：%s", "MsgParser_0", "ebg-aqap-banks-cmb-opa"), result));
        return result;
    }

    /**
     * The msg argument must be the decrypted JSON. A missing response or head object makes the
     * next access throw a NullPointerException, and a non-string resultcode or resultmsg fails the
     * cast.
     */
    public static BankResponse getResponse(String msg, EBGLogger logger) {
        JSONObject rspJson = JSONObject.parseObject(msg);
        JSONObject response = rspJson.getJSONObject("response");
        JSONObject head = response.getJSONObject("head");
        String resultcode = (String) head.get("resultcode");
        String resultmsg = (String) head.get("resultmsg");
        if (StringUtils.isNotEmpty(resultmsg)) {
            logger.info("错误信息：" + resultmsg);
        }
        BankResponse res = new BankResponse();
        res.setResponseCode(resultcode);
        res.setResponseMessage(resultmsg);
        return res;
    }
}
