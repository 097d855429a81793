/*
 * Queries historical daily balances for one account over a date range with the bank's NTQABINF
 * request, turning each returned day into a BalanceInfo. doBiz packs the request, posts it with
 * PostUtil and parses the reply. Packing first resolves the branch number through AreaCodeImpl,
 * which may itself call the bank and save the code on the account. Parsing checks the response
 * code, then reads the "ntqabinfz" array and fills one BalanceInfo per entry through the inherited
 * setters of AbstractBalanceImpl. match, queryDays, limitDate and configFactory supply the values
 * and connection settings the framework reads for this handler.
 */
package kd.ebg.aqap.banks.cmb.opa.service.balance;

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
import kd.ebg.aqap.banks.cmb.opa.service.areacode.AreaCodeImpl;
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
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(HisBalanceImpl.class);

    /**
     * Every failure reaches the caller as a service exception wrapping the original. This includes
     * a throttled or failed branch lookup and a non-success bank code.
     */
    @Override
    public EBBankBalanceResponse doBiz(BankBalanceRequest rqst) {
        try {
            String rqstStr = pack(rqst);
            String rspStr = PostUtil.sendMsg(rqstStr);
            return parse(rqst, rspStr);
        }
        catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }


    public String pack(BankBalanceRequest rqst) {
        BankAcnt acnt = rqst.getAcnt();
        String accNo = acnt.getAccNo();
        // Resolved before the body is built, so a failed lookup throws here and no balance request
        // is sent.
        String branchNo = AreaCodeImpl.getInstance().getAreaCode(acnt);
        JSONObject ntqabinfy = new JSONObject();
        ntqabinfy.put("accnbr", accNo);
        ntqabinfy.put("bbknbr", branchNo);
        // Each LocalDate becomes the instant of its midnight in the server's zone, the zone in which
        // DateUtil.formatDate then renders that instant.
        Date date = Date.from(rqst.getStartDate().atStartOfDay(ZoneId.systemDefault()).toInstant());
        ntqabinfy.put("bgndat", DateUtil.formatDate(date));
        date = Date.from(rqst.getEndDate().atStartOfDay(ZoneId.systemDefault()).toInstant());
        ntqabinfy.put("enddat", DateUtil.formatDate(date));
        // The currency sent is the one on the request.
        ntqabinfy.put("ccynbr", rqst.getBankCurrency());


        JSONObject body = new JSONObject();
        body.put("ntqabinfy", ntqabinfy);

        String bizCode = "NTQABINF";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, logger, bizCode);

    }

    /**
     * Unwraps the raw reply with MsgParser.getReceMsg, then passes the request's currency and
     * account list to the three-argument parse.
     */
    public EBBankBalanceResponse parse(BankBalanceRequest rqst, String rspStr) {
        String res = MsgParser.getReceMsg(rspStr, logger);
        return parse(res, rqst.getBankCurrency(), rqst.getBankAcntList());
    }

    /**
     * The success check requires exactly "SUC0000", with case. Any other code is turned into a tip
     * built from the code and message, then thrown. The result array has one slot per returned
     * entry, so an empty "ntqabinfz" gives an empty balance list.
     */
    public EBBankBalanceResponse parse(String res, String bankCurrency, List<BankAcnt> bankAcntList) {
        BankResponse response = MsgParser.getResponse(res, logger);
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(ShowTipUtil.getResponseErrorTips(response.getResponseCode(), response.getResponseMessage()));
        }

        JSONObject rspJson = JSONObject.parseObject(res);
        JSONObject resp = rspJson.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        JSONArray ntqabinfz = body.getJSONArray("ntqabinfz");

        BalanceInfo[] balances = new BalanceInfo[ntqabinfz.size()];

        for (int i = 0; i < ntqabinfz.size(); i++) {
            balances[i] = new BalanceInfo();
            JSONObject detail = ntqabinfz.getJSONObject(i);
            String accnbr = detail.getString("accnbr");
            String balamt = detail.getString("balamt");

            String trsdat = detail.getString("trsdat");
            // A trsdat that does not parse as yyyyMMdd, such as a value with dashes, only marks
            // that entry with the wrong-date error. Its amount, account and currency are still
            // filled, and the loop goes on to the next entry.
            try {
                Date balanceDate = DateTimeUtils.parseDate(trsdat, "yyyyMMdd");
                Instant instant = balanceDate.toInstant();
                // The parsed Date is turned into a LocalDateTime in the JVM default zone, the zone
                // used when packing.
                ZoneId zoneId = ZoneId.systemDefault();
                LocalDateTime localDateTime = instant.atZone(zoneId).toLocalDateTime();
                balances[i].setBalanceDateTime(localDateTime);
            }
            catch (Exception e) {
                balances[i].setError(BalanceUtils.wrongDateFormatter());
            }
            setCurrentBalance(balances[i], balamt);
            // The account is matched from bankAcntList by the "accnbr" the bank returned. The
            // currency always comes from the request, not from the entry.
            setBankAcnt(balances[i], bankAcntList, accnbr);
            setBankCurrency(balances[i], bankCurrency);
        }
        List<BalanceInfo> balanceInfoList = new ArrayList<>(balances.length);
        Collections.addAll(balanceInfoList, balances);
        return new EBBankBalanceResponse(balanceInfoList);
    }

    public LocalDate limitDate() {
        return LocalDate.of(1970, 1, 1);
    }

    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "NTQABINF";
    }

    public int queryDays() {
        return 31;
    }

    public String getBizDesc() {
        return ResManager.loadKDString("历史余额查询", "HisBalanceImpl_3", "ebg-aqap-banks-cmb-opa");
    }

    /**
     * Requests from this handler go out with a form-urlencoded Content-Type header. It is set
     * after the inherited configuration, so it is applied on top of it.
     */
    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        super.configFactory(connectionFactory);
        connectionFactory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    /**
     * Serves accounts whose configured type is "normal", and "aggregators" accounts only while
     * BankBusinessConfig.isChooseBalance is false. Any other type, including null, does not match.
     */
    @Override
    public boolean match(BankBalanceRequest request) {
        String accNoType = BankPropertyConfig.getAccNoType(request.getAcnt().getAccNo());
        return "normal".equalsIgnoreCase(accNoType)
                || ("aggregators".equalsIgnoreCase(accNoType) && !BankBusinessConfig.isChooseBalance());
    }
}
