/*
 * Queries an account's current balances with the bank's NTQACINF request and returns them as one
 * BalanceInfo stamped with the current time. doBiz packs, posts and parses; packing resolves the
 * branch number through AreaCodeImpl first. Parsing maps the bank's online, previous-day,
 * available and frozen amounts onto the BalanceInfo. When the entry's intcod is "S", it also uses
 * the previous-day amount for the deposit balance. When the account is configured for it, a
 * separate NTQADINF query through NtqadinfBalanceImpl can then replace the deposit balance.
 */
package kd.ebg.aqap.banks.cmb.opa.service.balance;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.service.areacode.AreaCodeImpl;
import kd.ebg.aqap.banks.cmb.opa.service.balance.deposit.NtqadinfBalanceImpl;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.business.util.ShowTipUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBalanceImpl.class);


    /**
     * Every failure reaches the caller as a service exception wrapping the original, including a
     * failed branch lookup and a non-success bank code.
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
        // Resolved before the body is built, so a throttled or failed lookup throws here and no
        // balance request is sent.
        String branchNo = AreaCodeImpl.getInstance().getAreaCode(acnt);

        JSONObject ntqacinfx = new JSONObject();
        ntqacinfx.put("accnbr", rqst.getAcnt().getAccNo());
        ntqacinfx.put("bbknbr", branchNo);
        ntqacinfx.put("ccynbr", rqst.getBankCurrency());

        // The single account entry is sent inside a one-element array under "ntqacinfx".
        JSONArray array = new JSONArray();
        array.add(ntqacinfx);

        JSONObject body = new JSONObject();
        body.put("ntqacinfx", array);

        String bizCode = "NTQACINF";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, logger, bizCode);
    }

    public EBBankBalanceResponse parse(BankBalanceRequest rqst, String rspStr) {

        String res = MsgParser.getReceMsg(rspStr, logger);

        return parse(res, rqst);
    }

    /**
     * The success check requires exactly "SUC0000". Any other code becomes a tip built from the
     * code and message, which is thrown before the body is read.
     */
    public EBBankBalanceResponse parse(String res, BankBalanceRequest rqst) {
        List<BankAcnt> bankAcntList = rqst.getBankAcntList();
        BankResponse response = MsgParser.getResponse(res, logger);
        if (!"SUC0000".equals(response.getResponseCode())) {
            String errorMsg = ShowTipUtil.getResponseErrorTips(response.getResponseCode(), response.getResponseMessage());
            throw EBExceiptionUtil.serviceException(errorMsg);
        }

        JSONObject rspJson = JSONObject.parseObject(res);
        JSONObject resp = rspJson.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        JSONArray ntqacinfz = body.getJSONArray("ntqacinfz");
        //accblv 为上日余额，onlblv 为联机余额（作当前余额），avlblv 为可用余额，hldblv 为冻结金额
        BalanceInfo[] balances = new BalanceInfo[1];

        // There is one result slot, and each entry rebuilds balances[0]. With two entries, only
        // the second reaches the response.
        for (int i = 0; i < ntqacinfz.size(); i++) {
            JSONObject detail = ntqacinfz.getJSONObject(i);
            String ccynbr = detail.getString("ccynbr");
            String accnbr = detail.getString("accnbr");
            String accblv = detail.getString("accblv");
            String avlblv = detail.getString("avlblv");
            //当前余额
            String onlblv = detail.getString("onlblv");
            String hldblv = detail.getString("hldblv");

            logger.info("解析到招行返回的'上日余额'为" + accblv);
            logger.info("解析到招行返回的'联机余额'为" + onlblv);
            logger.info("解析到招行返回的'可用余额'为" + avlblv);

            balances[0] = new BalanceInfo();
            setBankAcnt(balances[0], bankAcntList, accnbr);
            // The currency is taken from the entry's "ccynbr", not from the request.
            setBankCurrency(balances[0], ccynbr);
            // The balance time is the moment of parsing, not a time sent by the bank.
            setBalanceDateTime(balances[0], LocalDateTime.now());
            setCurrentBalance(balances[0], onlblv);
            setLastDayAvlBalance(balances[0], accblv);
            setAvailableBalance(balances[0], avlblv);
            setFreezeBalance(balances[0], hldblv);

            // 存期标志
            String intcod = detail.getString("intcod");
            // intcod 为 S 时用 accblv 补入上存余额
            if ("S".equals(intcod)) {
                // For intcod "S" the previous-day balance doubles as the deposit balance. The
                // NTQADINF step below can still overwrite it.
                setDepositBalance(balances[0], accblv);
            }
            // 按配置用 accblv 作为可用余额
            if ("S".equals(intcod) && BankBusinessConfig.isChooseAccblv()) {
                // With isChooseAccblv on, accblv replaces the avlblv value set above as the
                // available balance. For example, accblv 100 and avlblv 80 give 100 available.
                setAvailableBalance(balances[0], accblv);
            }

            // Runs after setBankAcnt, so the account attached to this entry decides whether the
            // extra query is made.
            setDepositBalanceFromNtqadinf(rqst, balances[0]);
        }
        List<BalanceInfo> balanceInfoList = new ArrayList<>(balances.length);
        Collections.addAll(balanceInfoList, balances);
        return new EBBankBalanceResponse(balanceInfoList);
    }

    /**
     * The NTQADINF call is made with the same request only when an account is attached and
     * BankBusinessConfig.isQueryDepositBalance allows its number. The first returned deposit
     * balance replaces the current one only when it is non-null. An empty list or a null amount
     * leaves the intcod-based value, or no value, in place.
     */
    public void setDepositBalanceFromNtqadinf(BankBalanceRequest rqst, BalanceInfo balanceInfo) {
        BankAcnt bankAcnt = balanceInfo.getBankAcnt();
        if (bankAcnt != null && BankBusinessConfig.isQueryDepositBalance(bankAcnt.getAccNo())) {
            logger.info("账户配置开启查询上存余额，开始调用NTQADINF接口获取上存余额");
            // Captured before the call and written back on any failure. An error from NTQADINF
            // therefore keeps the deposit balance this method started with and only logs a
            // warning.
            BigDecimal backupDepositBalance = balanceInfo.getDepositBalance();
            try {
                NtqadinfBalanceImpl ntqadinf = new NtqadinfBalanceImpl();
                EBBankBalanceResponse response = ntqadinf.balance(rqst);
                List<BalanceInfo> balances = response.getBalances();
                if (balances != null && !balances.isEmpty()) {
                    BigDecimal depositBalance = balances.get(0).getDepositBalance();
                    if (depositBalance != null) {
                        balanceInfo.setDepositBalance(depositBalance);
                    }
                }
            }
            catch (Exception e) {
                balanceInfo.setDepositBalance(backupDepositBalance);
                logger.warn("查询招行上存余额（NTQADINF）出错：" + e.getMessage(), e);
            }
        }
    }

    public String getDeveloper() {
        return "H";
    }

    public String getBizCode() {
        return "NTQACINF";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("5.1.3账户详细信息查询(NTQACINF)", "TodayBalanceImpl_2", "ebg-aqap-banks-cmb-opa");
    }

    /**
     * Requests from this handler go out with a form-urlencoded Content-Type header, set after the
     * inherited configuration.
     */
    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        super.configFactory(connectionFactory);
        connectionFactory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    /**
     * Serves "normal" accounts, and "aggregators" accounts only while
     * BankBusinessConfig.isChooseBalance is false. Any other type, including null, does not match.
     */
    @Override
    public boolean match(BankBalanceRequest request) {
        String accNoType = BankPropertyConfig.getAccNoType(request.getAcnt().getAccNo());
        return "normal".equalsIgnoreCase(accNoType)
                || ("aggregators".equalsIgnoreCase(accNoType) && !BankBusinessConfig.isChooseBalance());
    }
}
