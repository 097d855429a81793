/*
 * Builds the bank's JSON envelope {"request":{"head":…,"body":…}} and turns it into signed text.
 * The head carries the function code, the request id and the login's lgnnam as userid. Signed
 * output copies the envelope and adds a signature object holding sigdat, plus platsigdat for the
 * platform variant. It then serializes with keys sorted at every level, so equal content always
 * gives equal text.
 */
package kd.ebg.aqap.banks.cmb.opa.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.ebg.egf.common.context.RequestContextUtils;

public class JsonUtil {
    public static JSONObject getHead(String funcode, String reqid) {
        JSONObject head = new JSONObject();
        head.put("funcode", funcode);
        head.put("reqid", reqid);
        head.put("userid", RequestContextUtils.getBankParameterValue("lgnnam"));
        return head;
    }

    public static JSONObject getrequest(JSONObject head, JSONObject body) {
        JSONObject request = new JSONObject();
        request.put("head", head);
        request.put("body", body);
        JSONObject json = new JSONObject();
        json.put("request", request);
        return json;
    }

    // 各层按键名排序后输出，签名即针对此文本
    public static String serialJsonOrdered(JSONObject json) {
        return JSON.toJSONString(ordered(json));
    }

    public static String getFinallyStr(JSONObject request, String sign) {
        JSONObject signature = new JSONObject();
        signature.put("sigdat", sign);
        return withSignature(request, signature);
    }

    public static String getPlatformFinallyStr(JSONObject request, String sign, String platformSign) {
        JSONObject signature = new JSONObject();
        signature.put("sigdat", sign);
        signature.put("platsigdat", platformSign);
        return withSignature(request, signature);
    }

    /**
     * The signature object sits beside request at the top level, and after sorting it follows
     * request in the output text.
     */
    private static String withSignature(JSONObject request, JSONObject signature) {
        JSONObject json = new JSONObject();
        json.putAll(request);
        json.put("signature", signature);
        return serialJsonOrdered(json);
    }

    /**
     * Rebuilds maps as TreeMaps and lists as new lists recursively, keeping list order; for
     * example {"b":1,"a":[{"d":2,"c":3}]} becomes {"a":[{"c":3,"d":2}],"b":1}.
     */
    private static Object ordered(Object value) {
        if (value instanceof Map) {
            // Keys are turned into strings and compared as Java strings, so uppercase letters sort
            // before lowercase ones.
            Map<String, Object> map = new TreeMap<String, Object>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), ordered(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<Object>();
            for (Object item : (List<?>) value) {
                list.add(ordered(item));
            }
            return list;
        }
        return value;
    }
}
