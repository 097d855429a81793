/*
 * Queries historical balances of multi-level cash pool ("aggregators") accounts through the bank's
 * NTMTLHBL transaction. doBiz always runs pack, then PostUtil.sendMsg, then parse. pack turns the
 * request's account and date range into a JSON request with a head and a body. parse checks the
 * reply's response code before turning each returned record into a BalanceInfo. match decides
 * whether this class handles a request, and queryDays and limitDate give the framework the span
 * and earliest date allowed.
 */
package kd.ebg.aqap.banks.cmb.opa.service.balance.aggregators;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.business.util.BalanceUtils;
import kd.ebg.aqap.business.util.ShowTipUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.datetime.DateUtil;

public class HisBalanceImpl extends AbstractBalanceImpl implements IHisBalance {
    /**
     * One class logger is passed to MsgPacker and MsgParser, so request and reply logging is filed
     * under this class.
     */
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(HisBalanceImpl.class);

    @Override
    public EBBankBalanceResponse doBiz(BankBalanceRequest rqst) {
        try {
            String rqstStr = pack(rqst);
            String rspStr = PostUtil.sendMsg(rqstStr);
            return parse(rqst, rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }

    }

    /**
     * 开发者需要在此方法中拼装字符串，这个字符串会被直接发给银行。
     * 拼成什么样子根据每个开发者依据银行接口文档而定。
     * 此处不用用try catch包起来，直接抛出异常即可，再统一处理
     *
     * @param rqst
     * @return String
     */

    public String pack(BankBalanceRequest rqst) {
        // bbknbr takes the account's area code and eacnbr its account number. The body holds a
        // single query entry for this one account.
        BankAcnt acnt = rqst.getAcnt();

        JSONObject ntmtlhbly1 = new JSONObject();
        ntmtlhbly1.put("bbknbr",acnt.getAreaCode());
        ntmtlhbly1.put("eacnbr",acnt.getAccNo());
        // Each LocalDate is taken at midnight in the server's zone and turned into a Date, which
        // DateUtil.formatDate then writes, in that zone, as begdat or enddat.
        Date date = Date
                .from(rqst.getStartDate().atStartOfDay(ZoneId.systemDefault()).toInstant());
        ntmtlhbly1.put("begdat", DateUtil.formatDate(date));
		date = Date.from(rqst.getEndDate().atStartOfDay(ZoneId.systemDefault()).toInstant());
        ntmtlhbly1.put("enddat", DateUtil.formatDate(date));
        JSONArray array = new JSONArray();
        array.add(ntmtlhbly1);

        JSONObject body = new JSONObject();
        body.put("ntmtlhbly1", array);

        // NTMTLHBL names the transaction both in the head and in the business code given to
        // MsgPacker. Sequence.genSequence supplies the head's request sequence.
        JSONObject head = JsonUtil.getHead("NTMTLHBL", Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);

        String bizCode = "NTMTLHBL";
        return MsgPacker.getSendMsg(request, logger, bizCode);
    }

    /**
     * 开发者需要在此方法中设置EBBankBalanceResponse
     *
     * @param rqst
     * @param rspStr
     * @return EBBankBalanceResponse
     */
    public EBBankBalanceResponse parse(BankBalanceRequest rqst, String rspStr) {
        // MsgParser.getReceMsg extracts the reply, which is then passed on with the request's
        // currency and account list.
        String res = MsgParser.getReceMsg(rspStr, logger);
        return parse(res, rqst.getBankCurrency(), rqst.getBankAcntList());
    }


    public EBBankBalanceResponse parse(String res, String bankCurrency, List<BankAcnt> bankAcntList) {

        //判断success是否成功
        BankResponse response = MsgParser.getResponse(res, logger);
        // Only SUC0000 counts as success. Any other code stops the call before the body is read,
        // with a message built from the bank's code and text.
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(ShowTipUtil.getResponseErrorTips(response.getResponseCode(),
                    response.getResponseMessage()));
        }

        JSONObject rspJson = JSONObject.parseObject(res);
        //获response取请求信息
        JSONObject resp = rspJson.getJSONObject("response");

        //获取包体信息
        JSONObject body = resp.getJSONObject("body");
        //获取上游传递回来的记录数group元素
        JSONArray ntmtlhblz1 = body.getJSONArray("ntmtlhblz1");



        // One BalanceInfo is built per record in response.body.ntmtlhblz1, in the bank's order. An
        // empty array gives an empty response list.
        BalanceInfo[] balances = new BalanceInfo[ntmtlhblz1.size()];
        for(int i = 0 ; i < ntmtlhblz1.size(); i ++) {
            balances[i] = new BalanceInfo();
            JSONObject detail = ntmtlhblz1.getJSONObject(i);

            String accnbr = detail.getString("eacnbr");
            String nmlbal = detail.getString("nmlbal");
            String prcdat = detail.getString("prcdat");
            String ccynbr = detail.getString("ccynbr");
            try {
                // prcdat is parsed as yyyyMMdd and then turned into a LocalDateTime through the
                // system default zone. If parsing fails, the record is marked with a date-format
                // error but still gets its balances, account and currency below.
                Date balanceDate = DateTimeUtils.parseDate(prcdat,"yyyyMMdd");
                Instant instant = balanceDate.toInstant();
                // 获取系统默认时区
                ZoneId zoneId = ZoneId.systemDefault();
                // Instant转化为LocalDateTime对象
                LocalDateTime localDateTime = instant.atZone(zoneId).toLocalDateTime();
                balances[i].setBalanceDateTime(localDateTime);
            }catch (Exception e){
                balances[i].setError(BalanceUtils.wrongDateFormatter());
            }

            // nmlbal feeds both the current balance and the available balance.
            setCurrentBalance(balances[i], nmlbal);
            setAvailableBalance(balances[i], nmlbal);
            // The account is matched in bankAcntList by the record's eacnbr, not taken from the
            // request's single account.
            setBankAcnt(balances[i], bankAcntList, accnbr);
            // The currency setter is called first with the request currency and then with the
            // record's ccynbr.
            setBankCurrency(balances[i], bankCurrency);
            setBankCurrency(balances[i], ccynbr);
        }

        List<BalanceInfo> balanceInfoList = new ArrayList<>(balances.length);
        Collections.addAll(balanceInfoList, balances);
        return new EBBankBalanceResponse(balanceInfoList);
    }


    /**
     * 指定历史查询的最早日期
     *
     * @return
     */
    public LocalDate limitDate() {
        return LocalDate.of(1970, 1, 1);
    }

    /**
     * 开发人员名字
     *
     * @return
     */
    public String getDeveloper() {

        return "";
    }

    /**
     * 银行交易码
     *
     * @return
     */
    public String getBizCode() {
        return "NTMTLHBL";
    }


    public int queryDays() {
        return 31;
    }

    public String getBizDesc() {
        // Loads the localized description under key HisBalanceImpl_10 of the
        // ebg-aqap-banks-cmb-opa bundle, with the Chinese text as the default.
        return ResManager.loadKDString("1.21 多级现金池账户历史余额查询NTMTLHBL", "HisBalanceImpl_10", "ebg-aqap-banks-cmb-opa");
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // After the base configuration, the HTTP Content-Type for this bank is set to
        // application/x-www-form-urlencoded.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public boolean match(BankBalanceRequest request) {
        // Matches only when the account's configured number type is "aggregators" (any case) and
        // BankBusinessConfig.isChooseBalance() is true. TodayBalanceImpl uses the same test.
        String accNoType = BankPropertyConfig.getAccNoType(request.getAcnt().getAccNo());
        return "aggregators".equalsIgnoreCase(accNoType) && BankBusinessConfig.isChooseBalance();
    }
}
