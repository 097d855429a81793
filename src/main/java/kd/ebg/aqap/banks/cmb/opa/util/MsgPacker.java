/*
 * Builds the outgoing request body for the bank channel. The request JSON is serialized in key
 * order and signed with the user key, using SM2 or RSA depending on the "sign_type" bank
 * parameter. In SaaS mode the signature is also countersigned with the platform key. The result is
 * then encrypted (SM4 or AES) and wrapped into a key-sorted form string whose DATA field is
 * URL-encoded. In pre-cloud mode signing and encryption are skipped, and the plain serialized JSON
 * goes straight into the form.
 */
package kd.ebg.aqap.banks.cmb.opa.util;

import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class MsgPacker {
    /**
     * Outside pre-cloud mode this returns only the encrypted payload, with no form wrapping. A
     * null or empty bizCode is passed on as "" so that no FUNCODE field is added later.
     */
    public static String getEncryptData(JSONObject requestObj, EBGLogger logger, String bizCode) {
        boolean isSM = "SM".equalsIgnoreCase(RequestContextUtils.getBankParameterValue("sign_type"));
        return getEncryptData(requestObj, logger, nullToEmpty(bizCode), isSM);
    }

    private static String getEncryptData(JSONObject requestObj, EBGLogger logger, String bizCode, boolean isSM) {
        EBContext.getContext().setType("request");
        String orgi = JsonUtil.serialJsonOrdered(requestObj);
        logger.infoBankRequest("原始数据：" + orgi);
        // Pre-cloud returns the finished form string with the unsigned, unencrypted JSON as DATA;
        // isSM is forced to false here, so no ALG field appears.
        if (BankBusinessConfig.isPreCloud()) {
            return getFormParam(orgi, false, bizCode, logger);
        }

        String signstr;
        if (isSM) {
            signstr = SMUtil.signUser(orgi);
        } else {
            signstr = SignWithRSA.signUser(orgi);
        }
        String content = "";
        // The user signature is embedded into the final content string. SaaS mode additionally
        // signs that signature string, not the body, with the platform key, and always uses SM2
        // through SMUtil regardless of isSM.
        if (!BankBusinessConfig.isSaasCloud()) {
            content = JsonUtil.getFinallyStr(requestObj, signstr);
        } else {
            String platformSignStr = SMUtil.signKingdee(signstr);
            content = JsonUtil.getPlatformFinallyStr(requestObj, signstr, platformSignStr);
        }
        String result;
        if (isSM) {
            result = SMUtil.encrypt(content);
        } else {
            result = SignWithAES.encryptAES256Str(content);
        }
        return result;
    }

    public static String getSendMsg(JSONObject object, EBGLogger logger, String bizCode) {
        // In pre-cloud mode getEncryptData already produces the form string, so it is returned
        // without being wrapped a second time.
        if (BankBusinessConfig.isPreCloud()) {
            return getEncryptData(object, logger, bizCode, false);
        }

        boolean isSM = "SM".equalsIgnoreCase(RequestContextUtils.getBankParameterValue("sign_type"));
        String encryptData = getEncryptData(object, logger, bizCode, isSM);
        return getFormParam(encryptData, isSM, bizCode, logger);
    }

    private static String getFormParam(String param, boolean isSM, String bizCode, EBGLogger logger) {
        HashMap<String, String> map = new HashMap<String, String>(16);
        String encoding = RequestContextUtils.getCharset();
        String loginName = RequestContextUtils.getBankParameterValue("lgnnam");

        map.put("UID", loginName);
        if (BankBusinessConfig.isSaasCloud()) {
            map.put("INSPLAT", "KINGDEE");
        }
        if (isSM) {
            map.put("ALG", "SM");
        }
        if (StringUtils.isNotEmpty(bizCode)) {
            map.put("FUNCODE", bizCode);
        }
        // If URL encoding throws, the exception is ignored and the form is built without a DATA
        // field.
        try {
            map.put("DATA", URLEncoder.encode(param, encoding));
        } catch (Exception e) {
        }
        return createLinkString(map);
    }

    /**
     * Keys are sorted lexically and joined as key=value pairs separated by &, with no trailing &.
     * Values are appended as they are: {UID=a, DATA=x, FUNCODE=f} gives "DATA=x&FUNCODE=f&UID=a".
     * An empty map gives "", and a null value is appended as the text null.
     */
    public static String createLinkString(Map<String, String> params) {
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        StringBuilder prestr = new StringBuilder();
        String eqs = "=";
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = params.get(key);
            if (i == keys.size() - 1) {//拼接时，不包括最后一个&字符
                prestr.append(key).append(eqs).append(value);
            } else {
                prestr.append(key).append(eqs).append(value).append("&");
            }
        }
        return prestr.toString();
    }

    /**
     * Both null and "" map to "", which is what lets getFormParam skip FUNCODE when no business
     * code is given.
     */
    public static String nullToEmpty(String s) {
        if (StringUtils.isEmpty(s)) {
            return "";
        }
        return s;
    }
}
