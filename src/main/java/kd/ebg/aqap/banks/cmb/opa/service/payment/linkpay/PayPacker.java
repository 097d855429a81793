/*
 * Builds the NTOPRLKP request for one link payment. The business mode comes from the payer
 * account's cmb_cmp_NTOPRLKP_busmod setting; when that is empty it is asked from the bank through
 * BusModUtil and saved under the same key. The body holds the mode in ntbusmody and the payment in
 * ntoprlkpx1, whose yurref is the reference PaymentQueryImpl later asks about.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.linkpay;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.service.payment.BusModUtil;
import kd.ebg.aqap.banks.cmb.opa.service.payment.PaymentUtil;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

class PayPacker {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(PayPacker.class);

    /**
     * Only the first PaymentInfo is read into the request; the whole array is passed on only to
     * the booking flag below.
     */
    public String packPay(PaymentInfo[] paymentInfos) {
        PaymentInfo info = paymentInfos[0];
        String busMod = BankBusinessConfig.getNTOPRLKPBusmod(info.getAccNo());
        // The bank is asked only when the account setting is empty; getBusMod stores a single
        // result under the same key.
        if (StringUtils.isEmpty(busMod)) {
            busMod = getBusMod(info.getAccNo());
        }
        JSONObject body = new JSONObject();
        JSONObject ntbusmody = new JSONObject();
        ntbusmody.put("busmod", busMod);
        // The mode is sent as a one-element array under ntbusmody.
        JSONArray array0 = new JSONArray();
        array0.add(ntbusmody);
        body.put("ntbusmody", array0);

        JSONObject ntoprlkpx1 = new JSONObject();
        ntoprlkpx1.put("yurref", PaymentUtil.getBankDetailSeqId(info));
        ntoprlkpx1.put("accnbr", info.getAccNo());//付款账号
        ntoprlkpx1.put("ccynbr", info.getCurrency());
        ntoprlkpx1.put("trsamt", info.getAmount().toString());
        ntoprlkpx1.put("crtacc", info.getIncomeAccNo());//收款账号
        ntoprlkpx1.put("crtnam", info.getIncomeAccName());//收款户名
        ntoprlkpx1.put("crtbnk", info.getIncomeBankName());//收款行名
        // Example: a same-bank payee gives bnkflg "Y" and no brdnbr, a payee at another bank gives
        // "N" plus the payee's CNAPS code.
        ntoprlkpx1.put("bnkflg", info.is2SameBank() ? "Y" : "N");
        // 跨行时填写收款行联行号
        if (!info.is2SameBank()) {
            ntoprlkpx1.put("brdnbr", info.getIncomeCnaps());
        }
        // This check throws before the head is built, so a payment without a purpose never reaches
        // the bank.
        if (StringUtils.isEmpty(info.getExplanation())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("摘要不能为空", "PayPacker_5", "ebg-aqap-banks-cmb-opa"));
        }
        ntoprlkpx1.put("nusage", info.getExplanation());
        // Only a booking time after now makes the payment scheduled.
        if (null != info.getBookingTime() && info.getBookingTime().isAfter(LocalDateTime.now())) {
            ntoprlkpx1.put("eptdat", info.getBookingTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
            ntoprlkpx1.put("epttim", info.getBookingTime().format(DateTimeFormatter.ofPattern("HHmmss")));
            // Marks every PaymentInfo in the array as a booked payment.
            kd.ebg.aqap.business.payment.utils.PaymentUtil.setBookPayFlag(paymentInfos);
        }
        JSONArray array1 = new JSONArray();
        array1.add(ntoprlkpx1);
        body.put("ntoprlkpx1", array1);

        String bizCode = "NTOPRLKP";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        // Returns the packed text; sending is done by the caller.
        return MsgPacker.getSendMsg(request, logger, bizCode);
    }

    /**
     * 银企未约定业务模式，从银行获取，唯一时保存到账号附加属性。
     */
    private String getBusMod(String accNo) {
        logger.info("银企未维护业务模式编号，从银行获取");
        // Failures of the DCLISMOD query itself propagate as the service exception thrown by
        // BusModUtil.
        String busMod = BusModUtil.getBusMod("N31010");
        String busModName = ResManager.loadKDString("联动支付业务模式编号", "PayPacker_19", "ebg-aqap-banks-cmb-opa");
        if (StringUtils.isEmpty(busMod)) {
            // No mode at all is raised as a payment failure rather than a service error.
            throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString("%s为空，请登陆网银或者联系银行处理。", "PayPacker_14", "ebg-aqap-banks-cmb-opa"), busModName));
        }
        // Several modes, e.g. "M1,M2", cannot be chosen automatically, so the payment fails and
        // asks for one mode to be set on the account.
        if (busMod.contains(",")) {
            throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString("%1$s有多个%2$s，请于账号附加属性中手动配置唯一的‘%3$s’。", "PayPacker_16", "ebg-aqap-banks-cmb-opa"), busModName, busMod, busModName));
        }
        ObjectPropertyService objectPropertyService = SpringContextUtil.getBean(ObjectPropertyService.class);
        // Saving happens only on this path, i.e. when exactly one mode came back.
        objectPropertyService.saveAcntProperties("cmb_cmp_NTOPRLKP_busmod", busMod, accNo);
        return busMod;
    }
}
