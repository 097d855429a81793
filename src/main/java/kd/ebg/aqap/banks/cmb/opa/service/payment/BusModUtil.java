/*
 * Asks the bank which business modes are available for a business type, using the DCLISMOD
 * request. The request is built from a head with a fresh sequence and a body naming the type, sent
 * through PostUtil, unwrapped by MsgParser and checked for the SUC0000 code. The busmod values of
 * the returned records are joined with commas. getSerialNo just passes its argument through to
 * BatchResultUtil.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;

public class BusModUtil {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BusModUtil.class);

    /**
     * 可经办业务模式查询(DCLISMOD)：返回该业务类型下可用的业务模式编号，多个以逗号分隔，没有时返回空串。
     */
    public static String getBusMod(String busCod) {
        JSONObject body = new JSONObject();
        body.put("buscod", busCod);
        String bizCode = "DCLISMOD";
        // Each call gets a new sequence number, so repeated queries never reuse a head.
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        String rspStr = PostUtil.sendMsg(MsgPacker.getSendMsg(request, logger, bizCode));
        // The reply is unwrapped before both the code check and the JSON parsing below, which read
        // the same unwrapped string.
        rspStr = MsgParser.getReceMsg(rspStr, logger);
        BankResponse response = MsgParser.getResponse(rspStr, logger);
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询可经办业务模式失败：%s。", "BusModUtil_0", "ebg-aqap-banks-cmb-opa"), response.getResponseMessage()));
        }
        JSONObject resp = JSONObject.parseObject(rspStr).getJSONObject("response");
        JSONObject rspBody = resp.getJSONObject("body");
        // A reply without a body or without the list yields an empty string instead of an
        // exception; callers such as PayPacker.getBusMod treat empty as "no mode".
        JSONArray ntqmdlstz = rspBody == null ? null : rspBody.getJSONArray("ntqmdlstz");
        StringBuilder busMod = new StringBuilder();
        if (ntqmdlstz != null) {
            for (int i = 0; i < ntqmdlstz.size(); i++) {
                // The separator is written only between values, e.g. records with busmod A and B
                // give "A,B" and a single record gives just "A".
                if (busMod.length() > 0) {
                    busMod.append(",");
                }
                busMod.append(ntqmdlstz.getJSONObject(i).getString("busmod"));
            }
        }
        return busMod.toString();
    }

    /**
     * Delegates unchanged to BatchResultUtil.getSerialNo.
     */
    public static String getSerialNo(String no) {
        return BatchResultUtil.getSerialNo(no);
    }
}
