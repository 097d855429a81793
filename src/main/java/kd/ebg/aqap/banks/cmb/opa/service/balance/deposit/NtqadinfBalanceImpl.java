/*
 * Builds and reads a balance query for the NTQADINF business code, covering one account per
 * request. pack puts the first account's number, its area-derived branch number and the request
 * currency into a one-element "ntqadinfx" array. It wraps that body with a head carrying the
 * business code and a fresh sequence number. The two-argument parse unwraps the raw reply through
 * MsgParser and passes it to the String-first overload. That overload rejects any code other than
 * SUC0000 and maps each "ntqadinfz" entry's "avlblv" to the deposit balance of the account at the
 * same index.
 */
package kd.ebg.aqap.banks.cmb.opa.service.balance.deposit;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.ebg.aqap.banks.cmb.opa.service.areacode.AreaCodeImpl;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.business.util.ShowTipUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class NtqadinfBalanceImpl extends AbstractBalanceImpl implements IBalance {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(NtqadinfBalanceImpl.class);

    @Override
    public String pack(BankBalanceRequest request) {
        // Only the first account of the request is packed; any further accounts in the list are
        // not queried.
        final BankAcnt acnt = request.getBankAcntList().get(0);
        // The branch number sent as "bbknbr" is looked up by AreaCodeImpl from the account itself,
        // not taken from the request.
        String branchNo = AreaCodeImpl.getInstance().getAreaCode(acnt);

        JSONObject ntqadinfx = new JSONObject();
        ntqadinfx.put("accnbr", acnt.getAccNo());
        ntqadinfx.put("bbknbr", branchNo);
        ntqadinfx.put("ccynbr", request.getBankCurrency());

        JSONArray array = new JSONArray();
        array.add(ntqadinfx);

        JSONObject body = new JSONObject();
        body.put("ntqadinfx", array);

        // The same business code goes into the head and into MsgPacker, so the envelope and the
        // message agree.
        String bizCode = getBizCode();
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());

        JSONObject rqst = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(rqst, logger, bizCode);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        // The transport reply is unwrapped first; the String-first overload expects this unwrapped
        // JSON text, not the raw reply.
        String res = MsgParser.getReceMsg(responseStr, logger);
        return parse(res, request);
    }

    public EBBankBalanceResponse parse(String res, BankBalanceRequest rqst) {
        List<BankAcnt> bankAcntList = rqst.getBankAcntList();
        BankResponse response = MsgParser.getResponse(res, logger);
        // Any code other than SUC0000 stops parsing with a service exception whose text
        // ShowTipUtil builds from the bank's code and message.
        if (!"SUC0000".equals(response.getResponseCode())) {
            String errorMsg = ShowTipUtil.getResponseErrorTips(response.getResponseCode(), response.getResponseMessage());
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        // The reply is parsed again as JSON to walk response, then body, then the "ntqadinfz"
        // array.
        JSONObject rspJson = JSONObject.parseObject(res);
        JSONObject resp = rspJson.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        JSONArray ntqadinfz = body.getJSONArray("ntqadinfz");
        BalanceInfo[] balances = new BalanceInfo[1];

        // Entries are paired with accounts by position, so entry i is credited to
        // bankAcntList.get(i) and the reply order must follow the request's account order.
        for (int i = 0; i < ntqadinfz.size(); i++) {
            JSONObject detail = ntqadinfz.getJSONObject(i);
            BalanceInfo balanceInfo = new BalanceInfo();
            balanceInfo.setBankAcnt(bankAcntList.get(i));
            // Only "avlblv" is read, as a BigDecimal, and stored as the deposit balance.
            balanceInfo.setDepositBalance(detail.getBigDecimal("avlblv"));
            balances[i] = balanceInfo;
        }

        List<BalanceInfo> balanceInfoList = new ArrayList<>(balances.length);
        Collections.addAll(balanceInfoList, balances);

        return new EBBankBalanceResponse(balanceInfoList);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "NTQADINF";
    }

    @Override
    public String getBizDesc() {
        return "NTQADINF";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The base factory configuration runs first, then the form-urlencoded Content-Type header
        // is set on top of it.
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }
}
