/*
 * Builds the NTAGCSAL salary-payment request for one batch and sends every payment in a single
 * packet. The business mode is read from account config. If it is missing, it is fetched from the
 * bank and stored for the account. The body holds a one-element business-mode array, one detail
 * object per payment, and a summary object whose account, currency, usage and booking fields all
 * come from the first payment. MsgPacker then wraps the body with a header that carries the biz
 * code and a new sequence.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.salary;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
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
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

class PayPacker {

    /**
     * Requires at least one payment, since paymentInfos[0] is read without a guard, and assumes
     * every payment shares the first one's paying account.
     */
    public String packPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        EBGLogger logger = EBGLogger.getInstance().getLogger(PayPacker.class);
        String busMod = BankBusinessConfig.getNTAGCSALBusmod(paymentInfos[0].getAccNo());
        if (StringUtils.isEmpty(busMod)) {
            logger.info("银企未维护业务模式编号，从银行获取");
            // This fallback runs when nothing is configured. The bank may answer with nothing or
            // with a comma-separated list, and both cases stop the payment before any request is
            // built.
            busMod = BusModUtil.getBusMod("N03010");
            String busModName = ResManager.loadKDString("代发工资业务模式编号", "PayPacker_12", "ebg-aqap-banks-cmb-opa");
            if (StringUtils.isEmpty(busMod)) {
                throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString("%s为空，请登陆网银或者联系银行处理。", "PayPacker_14", "ebg-aqap-banks-cmb-opa"), busModName));
            }
            if (busMod.contains(",")) {
                throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString("%1$s有多个%2$s，请于账号附加属性中手动配置唯一的‘%3$s’。", "PayPacker_16", "ebg-aqap-banks-cmb-opa"), busModName, busMod, busModName));
            }
            ObjectPropertyService objectPropertyService = SpringContextUtil.getBean(ObjectPropertyService.class);
            // Only a single, non-empty mode reaches this point, and it is stored as a property of
            // the paying account under this key.
            objectPropertyService.saveAcntProperties("cmb_cmp_NTAGCSAL_busmod", busMod, paymentInfos[0].getAccNo());
        }
        JSONObject body = new JSONObject();
        JSONObject ntbusmody = new JSONObject();
        ntbusmody.put("busmod", busMod);

        JSONArray array0 = new JSONArray();
        array0.add(ntbusmody);
        body.put("ntbusmody", array0);//业务模式

        JSONArray array = new JSONArray();
        BigDecimal totalAmt = new BigDecimal("0.00");
        for (int i = 0; i < paymentInfos.length; i++) {//组装每条直联支付信息
            PaymentInfo info = paymentInfos[i];
            JSONObject ntagcdtly1 = new JSONObject();
            // The detail sequence comes from the bank serial number through
            // BusModUtil.getSerialNo, which is the same derivation
            // QueryPayParser.selectPaymentInfo uses to match returned details back to their
            // payments.
            ntagcdtly1.put("trxseq", BusModUtil.getSerialNo(info.getBankSerialNo()));//交易序号
            ntagcdtly1.put("accnbr", info.getIncomeAccNo());//收款人账号
            ntagcdtly1.put("accnam", info.getIncomeAccName());//收款人户名
            ntagcdtly1.put("trsamt", info.getAmount().toString());//交易金额

            // A same-bank payee needs only account and name, while an other-bank payee also
            // carries the payee bank name and city.
            if (info.is2SameBank()) {
                ntagcdtly1.put("bnkflg", "Y");//本行
            } else {
                ntagcdtly1.put("bnkflg", "N"); //他行
                ntagcdtly1.put("eacbnk", info.getIncomeBankName());//收款人开户行名
                ntagcdtly1.put("eaccty", info.getIncomeCity());//收款人所在城市
            }
            // The running BigDecimal sum keeps the scale of the amounts, so 100.00 and 250.50 give
            // ttlamt "350.50" with ttlcnt 2.
            totalAmt = totalAmt.add(info.getAmount());
            array.add(ntagcdtly1);
        }
        body.put("ntagcdtly1", array);

        JSONObject ntagcagcx1 = new JSONObject();
        // Begin and end flags both set to Y, with a packet total of 1, mark the whole batch as one
        // packet. That is why the current amount and count equal the totals.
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
        ntagcagcx1.put("trstyp", "BYSA");
        // When the first payment has an empty explanation, the usage falls back to the localized
        // default text.
        if (StringUtils.isEmpty(paymentInfos[0].getExplanation())) {
            ntagcagcx1.put("nusage", ResManager.loadKDString("代发工资", "PayPacker_13", "ebg-aqap-banks-cmb-opa"));
        } else {
            ntagcagcx1.put("nusage", paymentInfos[0].getExplanation());
        }

        // A booking time is sent only when it lies in the future. A null or past time leaves both
        // the date and time fields out.
        if (null != paymentInfos[0].getBookingTime() && paymentInfos[0].getBookingTime().isAfter(LocalDateTime.now())) {
            ntagcagcx1.put("eptdat", paymentInfos[0].getBookingTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));//预约日期
            ntagcagcx1.put("epttim", paymentInfos[0].getBookingTime().format(DateTimeFormatter.ofPattern("HHmmss")));//预约时间
        }

        PaymentUtil.handleSalaryShortMessage(ntagcagcx1, paymentInfos[0]);
        ntagcagcx1.put("yurref", PaymentUtil.getBankBatchSeqId(paymentInfos));
        // The approval flag follows the global config and ignores anything on the payments.
        if (BankBusinessConfig.isNeedChecked()) {
            ntagcagcx1.put("grtflg", "Y");//是否需要审核
        } else {
            ntagcagcx1.put("grtflg", "N");//是否需要审核
        }

        body.put("ntagcagcx1", ntagcagcx1);

        String bizCode = "NTAGCSAL";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);

        return MsgPacker.getSendMsg(request, logger, bizCode);
    }
}
