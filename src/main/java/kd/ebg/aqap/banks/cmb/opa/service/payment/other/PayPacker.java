/*
 * Builds the NTAGCAPY request message for one or more payments from the same payer account. It
 * first resolves the business mode number, either from the account's configuration or from the
 * bank via BusModUtil, and stores a fetched value as an account property. It then assembles a body
 * of three parts: the business mode, one detail record per payment, and a summary record. The
 * summary's totals come from all payments, and its payer fields come from the first one. The body
 * gets a head with a new sequence number, and MsgPacker turns it into the string that is posted.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.other;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.service.payment.BusModUtil;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

class PayPacker {
    /**
     * Precondition: paymentInfos holds at least one entry, since index 0 supplies the account,
     * currency, area code, summary, booking time and agent account for the whole message.
     */
    public String packPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        EBGLogger logger = EBGLogger.getInstance().getLogger(PayPacker.class);
        String busMod = BankBusinessConfig.getNTAGCAPYBusmod(paymentInfos[0].getAccNo());
        if (StringUtils.isEmpty(busMod)) {
            logger.info("银企未维护业务模式编号，从银行获取");
            // When no mode is configured it is fetched from the bank with BusModUtil for N03020.
            // An empty result, or one holding a comma (several modes), aborts the payment before
            // anything is saved.
            busMod = BusModUtil.getBusMod("N03020");
            String busModName = ResManager.loadKDString("代发其他业务模式编号",
                    "PayPacker_10", "ebg-aqap-banks-cmb-opa");
            if (StringUtils.isEmpty(busMod)) {
                throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString("%s为空，请登陆网银或者联系银行处理。",
                        "PayPacker_14", "ebg-aqap-banks-cmb-opa"), busModName));
            } else if (busMod.contains(",")) {
                throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString(
                        "%1$s有多个%2$s，请于账号附加属性中手动配置唯一的‘%3$s’。",
                        "PayPacker_16", "ebg-aqap-banks-cmb-opa"), busModName, busMod, busModName));
            }
            ObjectPropertyService objectPropertyService = SpringContextUtil.getBean(ObjectPropertyService.class);
            objectPropertyService.saveAcntProperties("cmb_cmp_NTAGCAPY_busmod", busMod, paymentInfos[0].getAccNo());
        }
        JSONObject body = new JSONObject();
        JSONObject ntbusmody = new JSONObject();
        ntbusmody.put("busmod", busMod);
        JSONArray array0 = new JSONArray();
        array0.add(ntbusmody);
        body.put("ntbusmody", array0);

        JSONArray array = new JSONArray();
        // The total starts at scale 2 and adds each amount, so payments of 100.00 and 50.5 give
        // ttlamt "150.50".
        BigDecimal totalAmt = new BigDecimal("0.00");
        for (int i = 0; i < paymentInfos.length; i++) {
            PaymentInfo info = paymentInfos[i];
            JSONObject ntagcdtly1 = new JSONObject();
            ntagcdtly1.put("trxseq", BusModUtil.getSerialNo(info.getBankSerialNo()));
            ntagcdtly1.put("accnbr", info.getIncomeAccNo());//收款方卡号
            ntagcdtly1.put("accnam", info.getIncomeAccName());//收款方户名
            ntagcdtly1.put("trsamt", info.getAmount().toString());//金额
            ntagcdtly1.put("trsdsp", info.getExplanation());//摘要
            // Same-bank payees send only account, name, amount and summary with bnkflg Y; other
            // banks also carry the payee bank name and city.
            if (info.is2SameBank()) {
                ntagcdtly1.put("bnkflg", "Y");
            } else {
                ntagcdtly1.put("bnkflg", "N");
                ntagcdtly1.put("eacbnk", info.getIncomeBankName());//开户银行名称
                ntagcdtly1.put("eaccty", info.getIncomeCity());//开户行所在地
            }
            totalAmt = totalAmt.add(info.getAmount());
            array.add(ntagcdtly1);
        }
        body.put("ntagcdtly1", array);

        JSONObject ntagcagcx1 = new JSONObject();
        // begtag, endtag and ttlnum are fixed, and curamt and curcnt equal the totals because
        // every payment goes into this one message.
        ntagcagcx1.put("begtag", "Y");
        ntagcagcx1.put("endtag", "Y");
        ntagcagcx1.put("ttlamt", totalAmt.toString());
        ntagcagcx1.put("ttlcnt", paymentInfos.length);
        ntagcagcx1.put("ttlnum", "1");
        ntagcagcx1.put("curamt", totalAmt.toString());
        ntagcagcx1.put("curcnt", paymentInfos.length);
        ntagcagcx1.put("ccynbr", paymentInfos[0].getCurrency());
        ntagcagcx1.put("bbknbr", paymentInfos[0].getAreaCode());
        ntagcagcx1.put("accnbr", paymentInfos[0].getAccNo());
        ntagcagcx1.put("ccymkt", "0");

        ntagcagcx1.put("trstyp", BankBusinessConfig.getPayType(paymentInfos[0].getAccNo()));

        // Only the first payment's summary is checked and sent as nusage. An empty one stops
        // packing with a service exception, which doBiz reports as a pay failure.
        if (StringUtils.isEmpty(paymentInfos[0].getExplanation())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("摘要为空，无法提交银行流水。",
                    "PayPacker_11", "ebg-aqap-banks-cmb-opa"));
        } else {
            ntagcagcx1.put("nusage", paymentInfos[0].getExplanation());
        }

        // Only a booking time still in the future makes a scheduled payment: its date (yyyyMMdd)
        // and time (HHmmss) are sent, and PaymentUtil.setBookPayFlag marks the payments. A past or
        // null time leaves these fields out.
        if(null != paymentInfos[0].getBookingTime() && paymentInfos[0].getBookingTime().isAfter(LocalDateTime.now())){
            ntagcagcx1.put("eptdat",paymentInfos[0].getBookingTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));//设置定时支付时，需要填写日期
            ntagcagcx1.put("epttim",paymentInfos[0].getBookingTime().format(DateTimeFormatter.ofPattern("HHmmss")));//设置定时支付时，需要填写时间
            PaymentUtil.setBookPayFlag(paymentInfos);
        }
        // A single payment uses its detail sequence id as yurref, while a batch uses the batch
        // sequence id built from all payments.
        if (paymentInfos.length == 1) {
            ntagcagcx1.put("yurref",
                    kd.ebg.aqap.banks.cmb.opa.service.payment.PaymentUtil.getBankDetailSeqId(paymentInfos[0]));
        } else {
            ntagcagcx1.put("yurref",
                    kd.ebg.aqap.banks.cmb.opa.service.payment.PaymentUtil.getBankBatchSeqId(paymentInfos));
        }
        // An empty agent account sends an empty string rather than leaving dmanbr out.
        ntagcagcx1.put("dmanbr", StringUtils.isEmpty(paymentInfos[0].getAgentAccNo()) ? "" : paymentInfos[0].getAgentAccNo());
        if(BankBusinessConfig.isNeedChecked()){
            ntagcagcx1.put("grtflg", "Y");//是否法人复核标志处理
        }else{
            ntagcagcx1.put("grtflg", "N");
        }
        body.put("ntagcagcx1", ntagcagcx1);

        String bizCode = "NTAGCAPY";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, logger, bizCode);
    }
}
