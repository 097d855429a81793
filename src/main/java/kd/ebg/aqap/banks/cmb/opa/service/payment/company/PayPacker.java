/*
 * Builds the JSON request message for one outgoing corporate payment (BB1PAYOP). packPay fills a
 * bb1paybmx1 entry with the business mode and business code. It fills a bb1payopx1 entry with the
 * debit account, payee, amount, schedule, channel and narrative. It then joins both with a freshly
 * sequenced head and hands the result to MsgPacker. The business mode comes from
 * BankBusinessConfig for the debit account; when that is empty, getBusMod asks the bank and saves
 * the answer as an account property. Payee bank key and branch number come from a keyword match on
 * the payee bank name, which is only tried when the route choice is not "GQ".
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.company;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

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
import kd.ebg.aqap.common.model.entity.settleBankAccNo.SettleBankAccNoEntity;
import kd.ebg.aqap.common.model.repository.SettBankKeyWordsRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

class PayPacker{
    EBGLogger logger = EBGLogger.getInstance().getLogger(PayPacker.class);

    /**
     * 银企未约定业务模式，从银行获取。
     */
    public String getBusMod(String accNo) {
        logger.info("银企未维护业务模式编号，从银行获取");
        // An empty result or one containing a comma (several modes) throws a payment failure,
        // because the request can carry only one mode.
        String busMod = BusModUtil.getBusMod("N02030");
        String busModName = ResManager.loadKDString("单笔支付业务模式编号","PayPacker_1","ebg-aqap-banks-cmb-opa");
        if(StringUtils.isEmpty(busMod)){
            throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString("%s为空，请登陆网银或者联系银行处理。","PayPacker_14","ebg-aqap-banks-cmb-opa"),busModName));
        }
        if(busMod.contains(",")){
            throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString("%1$s有多个%2$s，请于账号附加属性中手动配置唯一的‘%2$s’。","PayPacker_15","ebg-aqap-banks-cmb-opa"),busModName,busMod,busModName));
        }
        // 将获取到的业务模式保存到账号附加属性
        ObjectPropertyService objectPropertyService = SpringContextUtil.getBean(ObjectPropertyService.class);
        // Only a single, non-empty mode reaches this save, and the same value is returned for the
        // current request.
        objectPropertyService.saveAcntProperties("cmb_cmp_N02030_busmod",busMod,accNo);
        return busMod;
    }
    /**
     * 对外对公支付组msg请求报文
     *
     * @param paymentInfos
     *            直联库付款信息
     * @return 请求request报文
     * @throws EBServiceException
     */
    public String packPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        // Only one payment is accepted. An empty array also fails, at the index-0 reads below.
        if (paymentInfos.length > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("招行企业银行支付单笔经办BB1PAYOP仅支持单笔交易","PayPacker_0","ebg-aqap-banks-cmb-opa"));
        }
        String busMod = BankBusinessConfig.getN02030Busmod(paymentInfos[0].getAccNo());
        if (StringUtils.isEmpty(busMod)) {
            // 未配置业务模式时从银行获取
            busMod = getBusMod(paymentInfos[0].getAccNo());
        }
        // 请求体body
        JSONObject body = new JSONObject();
        // bb1paybmx1
        JSONObject bb1paybmx1 = new JSONObject();
        bb1paybmx1.put("busMod", busMod);
        // A bank parameter can override the business code; when it is empty the default N02030 is
        // used, the same fallback QueryPayPacker applies.
        String busCod = RequestContextUtils.getBankParameterValue("cmb_company_buscode");
        if (StringUtils.isEmpty(busCod)) {
            busCod = "N02030";
        }
        bb1paybmx1.put("busCod", busCod);
        JSONArray array = new JSONArray();
        array.add(bb1paybmx1);
        body.put("bb1paybmx1", array);
        // bb1payopx1
        JSONObject bb1payopx1 = new JSONObject();
        bb1payopx1.put("dbtAcc", paymentInfos[0].getAccNo());
        // With no agent account, an empty string is sent rather than omitting the field.
        bb1payopx1.put("dmaNbr", StringUtils.isEmpty(paymentInfos[0].getAgentAccNo()) ? "" : paymentInfos[0].getAgentAccNo());

        bb1payopx1.put("crtAcc", paymentInfos[0].getIncomeAccNo());
        bb1payopx1.put("crtNam", paymentInfos[0].getIncomeAccName());
        //银行Key
        SettleBankAccNoEntity settleBankAccNoEntity = getSettleBankEntityByBankName(paymentInfos[0].getIncomeBankName());
        // Uses the matched bank key when a keyword match exists, otherwise the payee bank name as
        // typed. With route choice "GQ" no match is attempted, so the typed name is always sent.
        bb1payopx1.put("crtBnk", settleBankAccNoEntity!=null ? settleBankAccNoEntity.getBankKey():paymentInfos[0].getIncomeBankName());
        // 跨行时填写收款行地址和联行号
        if (!paymentInfos[0].is2SameBank()) {
            bb1payopx1.put("crtAdr", paymentInfos[0].getIncomeBankAddress());
            // brdNbr字段填写结算账号维护的settleAccno，未填写则使用收款方联行号。
            bb1payopx1.put("brdNbr", settleBankAccNoEntity == null ? paymentInfos[0].getIncomeCnaps() : settleBankAccNoEntity.getSettleAccno());
        }
        bb1payopx1.put("ccyNbr", paymentInfos[0].getCurrency());
        bb1payopx1.put("trsAmt", paymentInfos[0].getAmount().toString());
        // Only a booking time strictly after now makes the payment scheduled and sets the book-pay
        // flag. For example, a booking time of 14:30:05 gives eptTim "143005", and eptDat carries
        // the date as yyyyMMdd. A null or past booking time sends the payment for immediate
        // processing.
        if (null != paymentInfos[0].getBookingTime() && paymentInfos[0].getBookingTime().isAfter(LocalDateTime.now())) {
            bb1payopx1.put("eptDat", paymentInfos[0].getBookingTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
            //预约交易存储标识
            PaymentUtil.setBookPayFlag(paymentInfos);
            bb1payopx1.put("eptTim", paymentInfos[0].getBookingTime().format(DateTimeFormatter.ofPattern("HHmmss")));
        }
        bb1payopx1.put("bnkFlg", paymentInfos[0].is2SameBank() ? "Y" : "N");
        // The configured route is sent as it stands unless it is "GQ". In that case it becomes "Q"
        // for urgent payments and "G" otherwise, so "GQ" itself never goes to the bank.
        String routeChoose = BankBusinessConfig.getSingleRouteChoose();
        bb1payopx1.put("stlChn", routeChoose);
        if ("GQ".equals(routeChoose)) {
            bb1payopx1.put("stlChn", paymentInfos[0].is2Urgent() ? "Q" : "G");
        }
        // 摘要必输
        if (StringUtils.isEmpty(paymentInfos[0].getExplanation())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("摘要不能为空","PayPacker_5","ebg-aqap-banks-cmb-opa"));
        }
        bb1payopx1.put("nusAge", paymentInfos[0].getExplanation());
        // 备注抽取规则为abstract时才发送备注字段
        if (StringUtils.isNotEmpty(paymentInfos[0].getAbstractMsg()) && "abstract".equalsIgnoreCase(BankBusinessConfig.getAbstractRule())) {
            bb1payopx1.put("busNar", paymentInfos[0].getAbstractMsg());
        }
        // The fully qualified name is needed because the imported PaymentUtil is a different
        // class. This yurRef is the reference the BB1PAYQR status query later sends back.
        bb1payopx1.put("yurRef", kd.ebg.aqap.banks.cmb.opa.service.payment.PaymentUtil.getBankDetailSeqId(paymentInfos[0]));
        JSONArray array2 = new JSONArray();
        array2.add(bb1payopx1);
        body.put("bb1payopx1", array2);
        // 请求体head
        String bizCode = "BB1PAYOP";
        // Each call generates a new head sequence, so repeated packing of the same payment
        // produces different heads.
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        // 请求体
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, logger, bizCode);
    }

    /**
     * 根据银行名称获取网银联行号等信息
     * @param bankName 银行名字
     */
    private SettleBankAccNoEntity getSettleBankEntityByBankName(String bankName){
        // 非GQ渠道且银行名称非空时查询
        String routeChoose = BankBusinessConfig.getSingleRouteChoose();
        // Returns null when the route is "GQ", when the name is empty, or when no keyword matches.
        // packPay then falls back to the payee's own bank name and CNAPS number.
        if(!"GQ".equals(routeChoose) && StringUtils.isNotEmpty(bankName)) {
            SettleBankAccNoEntity settleBankAccNoEntity = getSettleBankEntity(bankName);
            if(null != settleBankAccNoEntity) {
                return settleBankAccNoEntity;
            }
        }
        return null;
    }
    /**
     * 获取用户手输银行名称的关键字，匹配网银联行号等信息
     * @param bankName 银行名字
     */
    private SettleBankAccNoEntity getSettleBankEntity(String bankName) {
        SettBankKeyWordsRepository settBankKeyWordsRepository = SpringContextUtil.getBean(SettBankKeyWordsRepository.class);
        return settBankKeyWordsRepository.matchByKey(bankName);
    }
}
