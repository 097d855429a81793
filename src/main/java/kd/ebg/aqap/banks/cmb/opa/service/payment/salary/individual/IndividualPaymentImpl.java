/*
 * Builds, sends and interprets a BB6BTHHL batch payment request to the bank for salary-type and
 * other individual payouts. doBiz calls pack, which turns the BankPayRequest into a BB6BTHHLBody
 * and wraps it in a signed JSON message. It then posts that message with PostUtil and hands the
 * reply to parse. Pack takes the header data from the first payment and writes each payee's row
 * sequence back onto the payment as its bank reference id. Parse then updates the state of every
 * payment in the same list. Status follow-up goes through QueryIndividualPaymentImpl.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.salary.individual;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.service.payment.BusModUtil;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.services.usekeyword.UseKeyWordService;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 招行代发经办交易  BB6BTHHL
 * */
public class IndividualPaymentImpl extends AbstractPayImpl implements IPay {
    EBGLogger logger = EBGLogger.getInstance().getLogger(IndividualPaymentImpl.class);

    /**
     * Static, so it is shared by all instances; it is passed as-is to handlePayFail when a reply
     * is checked for outright failure.
     */
    private static List<String> payFailCodes = new ArrayList<>(1);

    @Override
    public int getBatchSize() {
        // Batch size of 1000, well inside the eight digits available to the zero-padded row
        // sequence.
        return 1000;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryIndividualPaymentImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();

        BB6BTHHLBody.Busmod busmod = new BB6BTHHLBody.Busmod();
        // The first payment decides the business code for the whole batch: salary payments get
        // N03010, all others N03020.
        String buscode = UseConvertor.isSalary(paymentInfos.get(0))?"N03010":"N03020";
        String busMod = BankBusinessConfig.getBB6BTHHLBusmod(paymentInfos.get(0).getAccNo());
        if(StringUtils.isEmpty(busMod)){
            logger.info("银企未维护业务模式编号，从银行获取");
            busMod = BusModUtil.getBusMod(buscode);
            String busModName = ResManager.loadKDString("代发经办BB6BTHHL业务模式编号","IndividualPaymentImpl_0", "ebg-aqap-banks-cmb-opa");
            if(StringUtils.isEmpty(busMod)){
                throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString("%s为空，请登陆网银或者联系银行处理。",
                        "IndividualPaymentImpl_1", "ebg-aqap-banks-cmb-opa"),busModName));
            }else{
                // A comma means the bank returned several modes, for example "A,B". No automatic
                // choice is made, and the user must configure a single value.
                if(busMod.contains(",")){
                    throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString("%1$s有多个%2$s，请于账号附加属性中手动配置唯一的‘%3$s’。",
                            "IndividualPaymentImpl_2", "ebg-aqap-banks-cmb-opa"),busModName,busMod,busModName));
                }else{
                    ObjectPropertyService objectPropertyService = SpringContextUtil.getBean(ObjectPropertyService.class);
                    // The single mode fetched from the bank is saved as a property of the payer
                    // account.
                    objectPropertyService.saveAcntProperties("cmb_cmp_BB6BTHHL_busmod", busMod,paymentInfos.get(0).getAccNo());
                }
            }
        }
        busmod.setBusmod(busMod);
        busmod.setBuscod(buscode);

        List<BB6BTHHLBody.Busmod> busmodLists = new ArrayList<>(16);
        busmodLists.add(busmod);

        BB6BTHHLBody.Cdcbhx1 cdcbhx1 = new BB6BTHHLBody.Cdcbhx1();

        cdcbhx1.setBegtag("Y");
        cdcbhx1.setEndtag("Y");
        cdcbhx1.setAccnam(paymentInfos.get(0).getAccName());
        cdcbhx1.setAccnbr(paymentInfos.get(0).getAccNo());
        // setScale(2) gives the total two decimals, for example 1200.5 becomes 1200.50. The same
        // total goes into curamt.
        cdcbhx1.setTtlamt(paymentInfos.get(0).getTotalAmount().setScale(2).toString());
        // The count is the number of payments, so three payments give "3" for both ttlcnt and
        // curcnt.
        cdcbhx1.setTtlcnt(Integer.toString(paymentInfos.size()));
        cdcbhx1.setTtlnum("1");
        cdcbhx1.setCuramt(paymentInfos.get(0).getTotalAmount().setScale(2).toString());
        cdcbhx1.setCurcnt(Integer.toString(paymentInfos.size()));
        cdcbhx1.setCcynbr(paymentInfos.get(0).getCurrency());
        cdcbhx1.setNusage(paymentInfos.get(0).getExplanation());
        // A null booking time falls back to now, so eptdat is always filled.
        LocalDateTime bookingTime = paymentInfos.get(0).getBookingTime();
        if (bookingTime == null) {
            bookingTime = LocalDateTime.now();
        }
        // The original booking time is tested, not the fallback. Only a real future time sets the
        // time field and marks the payments as booked.
        if (null != paymentInfos.get(0).getBookingTime()
                && paymentInfos.get(0).getBookingTime().isAfter(LocalDateTime.now())) {
            cdcbhx1.setEptdat(bookingTime.format(DateTimeFormatter.ofPattern("yyyyMMdd"))); //预约日期
            cdcbhx1.setEpttim(bookingTime.format(DateTimeFormatter.ofPattern("HHmmss"))); //预约时间
            PaymentUtil.setBookPayFlag(paymentInfos);
        } else {
            cdcbhx1.setEptdat(bookingTime.format(DateTimeFormatter.ofPattern("yyyyMMdd"))); //预约日期
        }
        // The bank batch sequence id, passed through addKDFlag, serves as the batch reference.
        cdcbhx1.setYurref(kd.ebg.aqap.banks.cmb.opa.service.payment.PaymentUtil.addKDFlag(paymentInfos.get(0).getBankBatchSeqID()));

        //用途
        String useByKey = UseKeyWordService.getUseByKey("", paymentInfos.get(0).getExplanation(),
                "BB6BTHHL", "BYBK","CMB_OPA");
        //通路选择
        cdcbhx1.setChlflg(BankBusinessConfig.getSingleRouteChooseMap());
        cdcbhx1.setTrstyp(useByKey);
        // The same-name card flag is set to Y only when the config asks for it; otherwise it stays
        // empty.
        if(BankBusinessConfig.needAccountWay()) {
            cdcbhx1.setSigacc("Y");
        }
        //发送短信
        kd.ebg.aqap.banks.cmb.opa.service.payment.PaymentUtil.handleSalaryShortMessage(cdcbhx1,paymentInfos.get(0));

        List<BB6BTHHLBody.Cdcbhx1> cdcbhx1Lists = new ArrayList<>();
        cdcbhx1Lists.add(cdcbhx1);
        List<BB6BTHHLBody.Cdcdlx1> cdcdlx1Lists = new ArrayList<>(16);
        // Row order follows the payment list; the index drives the sequence, so position i gets
        // sequence i + 1.
        for(int i =0 ; i<paymentInfos.size();i++){
            BB6BTHHLBody.Cdcdlx1 cdcdlx1 = new BB6BTHHLBody.Cdcdlx1();

            // Gives i = 0 the value 00000001; the value is also written back as the payment's bank
            // reference id.
            String trxSeq = String.format("%08d", (i + 1));
            cdcdlx1.setTrxseq(trxSeq);
            paymentInfos.get(i).setBankRefID(trxSeq);

            cdcdlx1.setAccnam(paymentInfos.get(i).getIncomeAccName());
            cdcdlx1.setAccnbr(paymentInfos.get(i).getIncomeAccNo());
            cdcdlx1.setTrsamt(paymentInfos.get(i).getAmount().setScale(2).toString());
            // Cuts the explanation to its first 42 characters; shorter text is kept whole, and a
            // missing one leaves trsdsp unset.
            if (paymentInfos.get(i).getExplanation() != null) {
                cdcdlx1.setTrsdsp(paymentInfos.get(i).getExplanation()
                        .substring(0, Math.min(paymentInfos.get(i).getExplanation().length(), 42)));
            }
            cdcdlx1Lists.add(cdcdlx1);
        }
        BB6BTHHLBody bb6BTHHLBody = new BB6BTHHLBody();
        bb6BTHHLBody.setBb6busmod(busmodLists);
        bb6BTHHLBody.setBb6cdcbhx1(cdcbhx1Lists);
        bb6BTHHLBody.setBb6cdcdlx1(cdcdlx1Lists);

        // Each call generates a fresh message sequence for the head, separate from the batch
        // reference.
        JSONObject head = JsonUtil.getHead(getBizCode(), Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, (JSONObject) JSONObject.toJSON(bb6BTHHLBody));

        return MsgPacker.getSendMsg(request, logger, getBizCode());
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        String rsqt;
        try {
            rsqt = pack(request);
        } catch (Exception ex) {
            throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString("付款请求连接银行前异常:%s。",
                    "IndividualPaymentImpl_3", "ebg-aqap-banks-cmb-opa"), ex.getMessage()), ex);
        }
        EBBankPayResponse response = null;
        String rspStr = PostUtil.sendMsgForPay(rsqt);
        if (rspStr != null) {
            try {
                response = parse(request, rspStr);
            } catch (Throwable t) {
                // Errors thrown during parsing are rethrown through serviceException.
                throw EBExceiptionUtil.serviceException(t);
            }
        }
        return response;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();

        boolean isPayFail = kd.ebg.aqap.banks.cmb.opa.service.payment.PaymentUtil.handlePayFail(bankPayRequest, rspStr, payFailCodes);
        if (isPayFail) {
            //什么都不做
        } else {
            // A raw reply containing ErrMsg marks every payment UNKNOWN, with the whole reply as
            // the message and no code.
            if(rspStr.contains("ErrMsg")){
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, PaymentState.UNKNOWN.getCnName(), "", rspStr);
            }else {
                String res = MsgParser.getReceMsg(rspStr, logger);
                BankResponse response = MsgParser.getResponse(res, logger);
                // Only the code SUC0000, compared ignoring case, marks the batch SUBMITED; any
                // other code leaves it UNKNOWN with the bank's code and message.
                if ("SUC0000".equalsIgnoreCase(response.getResponseCode())) {
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, PaymentState.SUBMITED.getCnName(), response.getResponseCode(), response.getResponseMessage());
                } else {
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, PaymentState.UNKNOWN.getCnName(), response.getResponseCode(), response.getResponseMessage());
                }
            }
        }
        // Returns the same payment list whose states were just updated.
        return new EBBankPayResponse(paymentInfos);
    }
    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "BB6BTHHL";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发经办接口", "IndividualPaymentImpl_4", "ebg-aqap-banks-cmb-opa");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
