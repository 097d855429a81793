/*
 * Resolves the bank branch number (area code) for an account. It uses the account's stored code
 * when one is present. Otherwise it matches the city, then the province, against CMBStore, and
 * only when both are blank does it ask the bank with an NTACCBBK request. The bank path runs pack,
 * PostUtil.sendMsg and parse in turn, behind the inherited canDoIt throttle check. A non-empty
 * code found by any fallback path is saved as the account property "bank_area_code". A single
 * shared instance is handed out by getInstance.
 */
package kd.ebg.aqap.banks.cmb.opa.service.areacode;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.ebg.aqap.banks.cmb.opa.area.CMBArea;
import kd.ebg.aqap.banks.cmb.opa.area.CMBStore;
import kd.ebg.aqap.banks.cmb.opa.service.balance.HisBalanceImpl;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class AreaCodeImpl extends AbstractBankXmlImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(HisBalanceImpl.class);
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    public static volatile AreaCodeImpl instance = null;

    /**
     * The unlocked null test skips the lock once the instance exists. The second test inside the
     * lock stops two threads that both saw null from each building an instance.
     */
    public static AreaCodeImpl getInstance() {
        if (null == instance) {
            synchronized (CMBStore.class) {
                if (null == instance) {
                    instance = new AreaCodeImpl();
                }
            }
        }
        return instance;
    }

    /**
     * When canDoIt refuses the call, this throws at once with getInterval in the message and sends
     * nothing. Any failure in packing, sending or parsing, including a non-success bank code, is
     * logged and rethrown as a service exception that keeps the cause.
     */
    public String getAreaCode(String accno) {
        // 做一下限流
        if (canDoIt()) {
            //do biz
            try {
                String requestStr = pack(accno);
                String responseStr = PostUtil.sendMsg(requestStr);
                return parse(responseStr);
            } catch (Exception e) {
                logger.error("查询分行号出现异常:" + e.getMessage());
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询分行号失败：%s。", "AreaCodeImpl_5", "ebg-aqap-banks-cmb-opa"), e.getMessage()), e);
            }
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("接口限流 调用频率为 ： %s毫秒。", "AreaCodeImpl_6", "ebg-aqap-banks-cmb-opa"), getInterval()));
        }
    }

    /**
     * 按城市、省份或账号查询分行号
     */
    public String getAreaCode(BankAcnt acnt) {
        String accNo = acnt.getAccNo();
        String branchNo = acnt.getAreaCode();

        //如果账户级别的分行号为空，就按照城市->省份->银行查询逻辑来查询
        if (StringUtils.isEmpty(branchNo)) {
            String province = acnt.getProvince();
            String city = acnt.getCity();
            if (!StringUtils.isEmpty(city)) {
                CMBArea cmbArea = CMBStore.getInstance().matchCity(city);
                if (cmbArea == null) {
                    logger.error("通过matchCity方法查询分行号失败");
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询分行号失败。", "AreaCodeImpl_3", "ebg-aqap-banks-cmb-opa"));
                }
                branchNo = cmbArea.getBranchBankCode();
            } else if (!StringUtils.isEmpty(province)) {
                CMBArea cmbArea = CMBStore.getInstance().matchProvince(province);
                if (cmbArea == null) {
                    logger.error("通过matchProvince方法查询分行号失败");
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询分行号失败。", "AreaCodeImpl_3", "ebg-aqap-banks-cmb-opa"));
                }
                branchNo = cmbArea.getBranchBankCode();
            } else {
                // Reached only when both city and province are blank; this call can throw if
                // throttled or if the bank rejects the request.
                branchNo = getAreaCode(accNo);
            }

            //查询到的分行号保存到账户属性中
            if (StringUtils.isNotEmpty(branchNo)) {
                ObjectPropertyService objectPropertyService = SpringContextUtil.getBean(ObjectPropertyService.class);
                objectPropertyService.saveAcntProperties("bank_area_code", branchNo, accNo);
            }

        }
        return branchNo;

    }

    public long getBankInterval() {
        return 0;
    }

    /**
     * The request body carries only the account number under "fctval". The head gets a sequence
     * from Sequence.gen18Sequence, and MsgPacker turns the whole request into the string that
     * PostUtil sends.
     */
    public String pack(String accno) {
        JSONObject body = new JSONObject();
        body.put("fctval", accno);
        String bizCode = "NTACCBBK";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.gen18Sequence());
        JSONObject json = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(json, logger, bizCode);

    }

    public String parse(String responseStr) {
        String res = MsgParser.getReceMsg(responseStr, logger);
        return parseAreaCode(res);
    }

    /**
     * The success check here ignores case. The branch number is read from "bbknbr" in each
     * "ntaccbbkz" entry, and each entry overwrites the one before. With two entries the second
     * one's number is returned, and with none the result is "".
     */
    public String parseAreaCode(String res) {
        BankResponse response = MsgParser.getResponse(res, logger);
        if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s", "AreaCodeImpl_4", "ebg-aqap-banks-cmb-opa"), response.getResponseMessage()));
        }
        JSONObject rspJson = JSONObject.parseObject(res);
        JSONObject resp = rspJson.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        JSONArray array = body.getJSONArray("ntaccbbkz");
        String areaCode = "";
        for (int i = 0; i < array.size(); i++) {
            JSONObject detail = array.getJSONObject(i);
            areaCode = detail.getString("bbknbr");
        }
        return areaCode;
    }
}
