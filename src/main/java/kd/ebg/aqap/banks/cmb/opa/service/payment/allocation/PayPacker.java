/*
 * Builds the NTOPRBHT JSON request for one allocation transfer. packPay resolves the business mode
 * for the payer account and fills the transfer record from the first PaymentInfo, whose area codes
 * AllocationPaymentImpl must set beforehand. It wraps the record with a head from JsonUtil and
 * turns it into the sending string through MsgPacker.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.allocation;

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
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;

class PayPacker {
    public EBGLogger logger = EBGLogger.getInstance().getLogger(PayPacker.class);

    public String packPay(PaymentInfo[] paymentInfos) {
        // Only the first account decides the mode; with a batch size of one there is no other.
        String busMod = this.getBusModByAccNo(paymentInfos[0].getAccNo());
        //构造交易报文
        JSONObject body = new JSONObject();
        JSONObject ntbusmody = new JSONObject();
        ntbusmody.put("busmod", busMod);
        JSONArray array0 = new JSONArray();
        array0.add(ntbusmody);
        body.put("ntbusmody", array0);

        PaymentInfo info = paymentInfos[0];//分批一笔，独立交易
        JSONObject ntoprhtxx1 = new JSONObject();

        // isTransUp picks the direction. When it is true, the own account is the payer, the
        // counter account is the payee, and trxdir is "U". When it is false, both sides swap and
        // trxdir is "D". For example, with isTransUp false, bbknbr and eacnbr carry the income area
        // code and the income account.
        boolean isTransUp = UseConvertor.isTransUp(info);
        ntoprhtxx1.put("bbknbr",isTransUp ? info.getAreaCode() : info.getIncomeAreaCode());//付款行行名编码
        ntoprhtxx1.put("eacnbr",isTransUp ? info.getAccNo() : info.getIncomeAccNo());//付款账号
        ntoprhtxx1.put("mumbbk",isTransUp ? info.getIncomeAreaCode() : info.getAreaCode());//收款行行名编码
        ntoprhtxx1.put("mumeac",isTransUp ? info.getIncomeAccNo() : info.getAccNo());//收款账号
        ntoprhtxx1.put("trxdir",isTransUp ? "U" : "D");//转账方向
        ntoprhtxx1.put("trxamt",info.getAmount().toString());//金额
        // A booking time is used only if it lies after now; a missing or past booking time makes
        // the expected date today.
        boolean isUseBookingTime = null != info.getBookingTime() && info.getBookingTime().isAfter(LocalDateTime.now());
        LocalDateTime submitTime = isUseBookingTime ? info.getBookingTime() : LocalDateTime.now();
        ntoprhtxx1.put("eptdat",submitTime.format(DateTimeFormatter
                .ofPattern("yyyyMMdd")));// 期望处理日（付款期）yyyyMMdd
        ntoprhtxx1.put("yurref", PaymentUtil.getBankDetailSeqId(info));

        //请求书流水号 这个可以对账
        ntoprhtxx1.put("sqrnbr", Sequence.gen8Sequence());
        body.put("ntoprhtxx1", ntoprhtxx1);
        //头
        JSONObject head = JsonUtil.getHead("NTOPRBHT", Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, this.logger, "NTOPRBHT");
    }

    public String getBusModByAccNo(String accNo) {
        // The mode from the account configuration wins; only an empty value falls back to asking
        // the bank through BusModUtil.
        String busMod = BankBusinessConfig.getNTOPRBHTBusmod(accNo);
        if (StringUtils.isEmpty(busMod)) {
            this.logger.info("银企未维护业务模式编号，从银行获取");
            busMod = BusModUtil.getBusMod("N36050");
        }

        String busModName = ResManager.loadKDString("手工划拨经办业务模式编号",
                "PayPacker_18", "ebg-aqap-banks-cmb-opa");

        if (StringUtils.isEmpty(busMod)) {
            throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString(
                    "%s为空，请登陆网银或者联系银行处理。", "PayPacker_14", "ebg-aqap-banks-cmb-opa"), busModName));
        }
        // A comma means several mode numbers came back, for example "A,B", and one transfer cannot
        // use more than one. The payment therefore fails and asks for a single configured value.
        if (busMod.contains(",")) {
            throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString(
                    "%1$s有多个%2$s，请于账号附加属性中手动配置唯一的‘%3$s’。", "PayPacker_16", "ebg-aqap-banks-cmb-opa"),
                    busModName, busMod, busModName));
        }
        return busMod;
    }
}
