/*
 * Fetches the current balance of a multi-level cash pool account through the bank's NTMTLQR3
 * transfer-relationship query. pack reads the account's pool product number and
 * transfer-relationship number from the account configuration. It fails before sending if either
 * is missing, and otherwise sends both as one query entry. parse rejects any reply whose code is
 * not SUC0000, then reads balances from the ntmtlqr3z1 records; when ntmtlqr3z3 has records, its
 * first one supplies the available balance. doBiz chains pack, PostUtil.sendMsg and parse in that
 * order.
 */
package kd.ebg.aqap.banks.cmb.opa.service.balance.aggregators;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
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
import kd.ebg.egf.common.utils.string.StringUtils;

public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {

    /**
     * This class logger is shared by pack and by both overloads of parse.
     */
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBalanceImpl.class);

    @Override
    public EBBankBalanceResponse doBiz(BankBalanceRequest rqst) {
        // Any failure along pack, send and parse is rethrown through
        // EBExceiptionUtil.serviceException.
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
        BankAcnt acnt = rqst.getAcnt();
        JSONObject ntmtlqr3x1 = new JSONObject();
        // prdnbr and rltnbr are looked up by account number in the account's additional
        // attributes. If either value is empty, the query stops with a localized message asking
        // the user to maintain it, and nothing is sent to the bank.
        String prdnbr = BankBusinessConfig.getPRDNBR(acnt.getAccNo());
        if(StringUtils.isEmpty(prdnbr)){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("多级现金池产品编号为空，" +
                    "请在银企云账号附加属性维护。", "TodayBalanceImpl_100", "ebg-aqap-banks-cmb-opa"));
        }
        String rltnbr = BankBusinessConfig.getRLTNBR(acnt.getAccNo());
        if(StringUtils.isEmpty(rltnbr)){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("多级现金池划拨关系编号为空，" +
                    "请在银企云账号附加属性维护。", "TodayBalanceImpl_101", "ebg-aqap-banks-cmb-opa"));
        }
        // Unlike the history query, this request carries no account number or dates, only these
        // two pool identifiers.
        ntmtlqr3x1.put("prdnbr", prdnbr);
        ntmtlqr3x1.put("rltnbr", rltnbr);
        JSONArray array = new JSONArray();
        array.add(ntmtlqr3x1);

        JSONObject body = new JSONObject();
        body.put("ntmtlqr3x1", array);

        // NTMTLQR3 serves both as the head's transaction code and as the business code given to
        // MsgPacker.
        JSONObject head = JsonUtil.getHead("NTMTLQR3", Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head,body);
        return MsgPacker.getSendMsg(request, logger, "NTMTLQR3");
    }

    /**
     * 开发者需要在此方法中设置EBBankBalanceResponse
     *
     * @param rqst
     * @param rspStr
     * @return EBBankBalanceResponse
     */
    public EBBankBalanceResponse parse(BankBalanceRequest rqst, String rspStr) {
        // Extracts the reply and passes it, with the request's account list and the request
        // itself, to the string overload.
        String res = MsgParser.getReceMsg(rspStr, logger);
        return parse(res, rqst.getBankAcntList(), rqst);
    }

    public EBBankBalanceResponse parse(String res, List<BankAcnt> bankAcntList, BankBalanceRequest rqst) {


        //判断success是否成功
        BankResponse bankResponse = MsgParser.getResponse(res, logger);
        // Any code other than SUC0000 throws with the bank's code and message before the body is
        // touched.
        if (!"SUC0000".equals(bankResponse.getResponseCode())) {
            String errorMsg = ShowTipUtil.getResponseErrorTips(bankResponse.getResponseCode(),bankResponse.getResponseMessage());
            throw EBExceiptionUtil.serviceException(errorMsg);
        }

        JSONObject rspJson = JSONObject.parseObject(res);
        //获response取请求信息
        JSONObject resp = rspJson.getJSONObject("response");
        //获取包体信息
        JSONObject body = resp.getJSONObject("body");
        //获取上游传递回来的记录数group元素
        JSONArray ntmtlqr3z1 = body.getJSONArray("ntmtlqr3z1");

        // One slot per record, each filled with the request's own account rather than one looked
        // up from the reply.
        BalanceInfo[] balances = new BalanceInfo[ntmtlqr3z1.size()];
        for(int i = 0; i < ntmtlqr3z1.size(); i ++) {
            JSONObject detail = ntmtlqr3z1.getJSONObject(i);
            // nomlmt, avlnom and ccynbr are read as strings and passed straight to the setters
            // below. ccynbr supplies the currency.
            String nomlmt = detail.getString("nomlmt");
            String avlnom = detail.getString("avlnom");
            String ccynbr = detail.getString("ccynbr");
            balances[i] = new BalanceInfo();
            setBankAcnt(balances[i],rqst.getAcnt());
            setBankCurrency(balances[i],ccynbr) ;
            // No date is read from the record, so the balance time is the local moment the reply
            // is parsed.
            setBalanceDateTime(balances[i], LocalDateTime.now());
            // avlnom feeds both the current balance and the last-day available balance.
            setCurrentBalance(balances[i], avlnom);
            setLastDayAvlBalance(balances[i], avlnom);
            // The available balance is first set from nomlmt. When ntmtlqr3z3 has records, it is
            // set again from the first record's subbal. For example, with nomlmt 500.00 and subbal
            // 100.00, 100.00 is the value passed last.
            setAvailableBalance(balances[i], nomlmt);

            JSONArray ntmtlqr3z3 = body.getJSONArray("ntmtlqr3z3");
            if(ntmtlqr3z3 != null && ntmtlqr3z3.size()>0){
                JSONObject jsonObject = ntmtlqr3z3.getJSONObject(0);
                String subbal = jsonObject.getString("subbal");
                setAvailableBalance(balances[i], subbal);
            }


        }

        // Copies the array, in order, into the list that EBBankBalanceResponse wraps.
        List<BalanceInfo> balanceInfoList = new ArrayList<BalanceInfo>(balances.length);
        Collections.addAll(balanceInfoList, balances);
        return new EBBankBalanceResponse(balanceInfoList);
    }


    /**
     * 开发人员名字
     *
     * @return
     */
    public String getDeveloper() {

        return "H";
    }

    /**
     * 银行交易码
     *
     * @return
     */
    public String getBizCode() {
        return "NTMTLQR3";
    }


    public String getBizDesc() {
        // Loads the localized description under key TodayBalanceImpl_10, with the Chinese text as
        // the default.
        return ResManager.loadKDString("1.4划拨关系明细查询NTMTLQR3", "TodayBalanceImpl_10", "ebg-aqap-banks-cmb-opa");
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Adds the same form-urlencoded Content-Type header as the history query, after the base
        // setup.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public boolean match(BankBalanceRequest request) {
        String accNoType = BankPropertyConfig.getAccNoType(request.getAcnt().getAccNo());
        // Uses the same selection test as HisBalanceImpl: an "aggregators" account type (any case)
        // plus BankBusinessConfig.isChooseBalance().
        return "aggregators".equalsIgnoreCase(accNoType) && BankBusinessConfig.isChooseBalance();
    }
}
