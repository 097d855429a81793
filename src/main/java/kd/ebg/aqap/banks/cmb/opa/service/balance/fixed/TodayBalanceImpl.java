/*
 * Queries today's balance of an account whose configured account-number type is "fixed", through
 * QryNonSettleAccounts, with paging. process packs the request, posts it with PostUtil and parses
 * the reply, turning any failure into a service exception. pack sends the card number and currency
 * in an X1 block. When the running context holds a ctnKey from an earlier page, pack also adds a
 * Y1 continuation block. parse assumes the last page, checks for SUC0000 and lets handleLastPage
 * store the next ctnKey and clear that flag when the bank reports more. The ctnKey kept through
 * RequestContextUtils is the state that links one page's parse to the next page's pack.
 */
package kd.ebg.aqap.banks.cmb.opa.service.balance.fixed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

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
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {

    EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBalanceImpl.class);

    @Override
    public EBBankBalanceResponse process(BankBalanceRequest request) {
        // Pack, send and parse are wrapped together, so a non-SUC0000 error thrown by parse is
        // also rethrown as a service exception.
        try {
            String rqstStr = this.pack(request);
            // The packed text is posted with PostUtil.sendMsg, and the raw reply goes straight
            // into parse.
            String rspStr = PostUtil.sendMsg(rqstStr);
            return this.parse(request, rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public String pack(BankBalanceRequest request) {
        // Only the first account in the request is queried.
        BankAcnt acnt = request.getBankAcntList().get(0);

        // Each call gets a new sequence number in the head, including follow-up page calls.
        JSONObject head = JsonUtil.getHead("QryNonSettleAccounts", Sequence.genSequence());

        JSONObject body = new JSONObject();

        JSONObject QueryNoSettlementAccountsX1 = new JSONObject();
        QueryNoSettlementAccountsX1.put("cardNbr", acnt.getAccNo());
        QueryNoSettlementAccountsX1.put("currencyNbr", request.getBankCurrency());

        JSONArray arrayX1 = new JSONArray();
        arrayX1.add(QueryNoSettlementAccountsX1);

        body.put("QueryNoSettlementAccountsX1", arrayX1);

        // continuation key left by the previous page, if any
        String ctnKey = RequestContextUtils.getRunningParam("ctnKey");

        // Without a stored key only X1 is sent. With one, a Y1 block with ctnFlag "Y" and that key
        // is added so the bank continues from the previous page.
        if (StringUtils.isNotEmpty(ctnKey)) {
            JSONObject QueryNoSettlementAccountsY1 = new JSONObject();
            QueryNoSettlementAccountsY1.put("ctnFlag", "Y");
            QueryNoSettlementAccountsY1.put("ctnKey", ctnKey);

            JSONArray arrayY1 = new JSONArray();
            arrayY1.add(QueryNoSettlementAccountsY1);

            body.put("QueryNoSettlementAccountsY1", arrayY1);
        }

        JSONObject requestJson = JsonUtil.getrequest(head, body);

        return MsgPacker.getSendMsg(requestJson, logger, "QryNonSettleAccounts");
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String rspStr) {
        // The last page is assumed up front; only handleLastPage can reset the flag to false, so
        // any reply without a usable continuation ends paging.
        setLastPage(true);
        String res = MsgParser.getReceMsg(rspStr, logger);
        BankResponse response = MsgParser.getResponse(res, logger);
        if (!"SUC0000".equals(response.getResponseCode())) {
            String errorMsg = ShowTipUtil.getResponseErrorTips(response.getResponseCode(), response.getResponseMessage());
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        JSONObject responseJson = JSONObject.parseObject(res);
        JSONObject resp = responseJson.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");

        JSONArray arrayY1 = body.getJSONArray("QueryNoSettlementAccountsY1");
        // handleLastPage runs on every successful reply, so the stored key and the page flag
        // always reflect the latest page.
        this.handleLastPage(arrayY1);

        JSONArray arrayZ1 = body.getJSONArray("QueryNoSettlementAccountsZ1");
        return new EBBankBalanceResponse(this.handleBalanceInfo(request, arrayZ1));
    }


    public void handleLastPage(JSONArray arrayY1) {
        // If Y1 is missing or does not have exactly one entry, the last-page flag stays true.
        if (arrayY1 == null || arrayY1.size() != 1) {
            return;
        }
        String ctnFlag = arrayY1.getJSONObject(0).getString("ctnFlag");
        // For example, ctnFlag "Y" with ctnKey "K1" stores K1 and sets lastPage false, so the next
        // pack sends Y1 with K1. ctnFlag "N" or no flag leaves lastPage true.
        if ("Y".equals(ctnFlag)) {
            String ctnKey = arrayY1.getJSONObject(0).getString("ctnKey");
            // A "Y" flag with an empty key is only logged, and the last-page flag stays true.
            if (StringUtils.isEmpty(ctnKey)) {
                logger.info("ctnFlag = Y, but ctnKey is empty, then setLastPge = true");
            } else {
                RequestContextUtils.setRunningParam("ctnKey", ctnKey);
                setLastPage(false);
            }
        }
    }

    public List<BalanceInfo> handleBalanceInfo(BankBalanceRequest request, JSONArray arrayZ1) {
        List<BalanceInfo> balanceInfoList = new ArrayList<>(1);
        // Exactly one Z1 entry is expected; zero, several or a missing array give an empty list
        // and a log line rather than an exception.
        if (arrayZ1 == null || arrayZ1.size() != 1) {
            logger.info("QueryNoSettlementAccountsZ1 number is not only 1.");
        } else {
            for (int i = 0; i < arrayZ1.size(); i++) {
                JSONObject detail = arrayZ1.getJSONObject(i);
                BalanceInfo balanceInfo = new BalanceInfo();
                String bankCurrency = detail.getString("currencyNbr");
                String currentBalance = detail.getString("onlineBalance");
                String availableBalance = detail.getString("availableBalance");
                String freezeBalance = detail.getString("freezeBalance");
                // "postedBalance" is used as the last day's available balance. All amounts are
                // passed as strings to the inherited setters.
                String lastDayAvlBalance = detail.getString("postedBalance");
                this.setLastDayAvlBalance(balanceInfo, lastDayAvlBalance);
                this.setFreezeBalance(balanceInfo, freezeBalance);
                this.setAvailableBalance(balanceInfo, availableBalance);
                this.setCurrentBalance(balanceInfo, currentBalance);
                this.setBankAcnt(balanceInfo, request.getBankAcntList().get(0));
                // Both the request currency and the reply's "currencyNbr" are handed to
                // setBankCurrency.
                this.setBankCurrency(balanceInfo, request.getBankCurrency(), bankCurrency);
                // The balance time is the local clock at parse time; the reply supplies no
                // timestamp here.
                this.setBalanceDateTime(balanceInfo, LocalDateTime.now());
                balanceInfoList.add(balanceInfo);
            }
        }
        return balanceInfoList;
    }


    @Override
    public boolean isSupportPage(BankBalanceRequest request) {
	    // Paging is always reported as supported, which pairs with the last-page flag that parse
	    // and handleLastPage maintain.
	    return true;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "QryNonSettleAccounts";
    }

    @Override
    public String getBizDesc() {
        return "QryNonSettleAccounts";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
	    super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
	public boolean match(BankBalanceRequest request) {
        BankAcnt bankAcnt = request.getBankAcntList().get(0);
		// The account number's type comes from bank property config. Only "fixed", compared
		// case-insensitively, makes this implementation match.
		String accNoType = BankPropertyConfig.getAccNoType(bankAcnt.getAccNo());
		return "fixed".equalsIgnoreCase(accNoType);
	}
}
