/*
 * Queries the status of one buy or redeem financing transaction by paging through a bank
 * transaction query. doBiz repeats pack, PostUtil.sendMsg and parse until the last-page flag is
 * set. pack builds a one-day query for the submit date and carries a continuation key. parse
 * checks the response code, stores the next key or marks the last page, then finds the row whose
 * reference matches the request and maps its request status and return flag to a FinancingState.
 * The last-page flag and the "ctnkey" running parameter are the state that pack and parse share
 * across iterations.
 */
package kd.ebg.aqap.banks.cmb.opa.service.financing;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.financing.atomic.AbstractFinancingImpl;
import kd.ebg.aqap.business.financing.atomic.IQueryBuyFinancing;
import kd.ebg.aqap.business.financing.atomic.IQueryRedeemFinancing;
import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.bank.EBBankFinancingResponse;
import kd.ebg.aqap.business.financing.util.FinancingUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * The same query code serves both buy and redeem status lookups, and match accepts every request.
 */
public class QueryFinancingImpl extends AbstractFinancingImpl implements IQueryBuyFinancing, IQueryRedeemFinancing {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryFinancingImpl.class);

    /**
     * Each iteration replaces response, so only the result of the page on which parse sets the
     * last-page flag is returned. A page with a ctnkey but no matching row gives an empty
     * response, and another request is sent. Any exception from packing, sending or parsing is
     * rethrown as a service exception, which also ends the loop.
     */
    @Override
    public EBBankFinancingResponse doBiz(BankFinancingRequest request) {
        // 将是否为最后一页标识初始化为值 false
        setLastPage(false);
        // 准备返回数据对象
        EBBankFinancingResponse response = new EBBankFinancingResponse();
        // 当最后一页标识为 false 时反复进行如下操作
        while (!isLastPage()) {
            try {
                // 组成发送报文
                String rqstStr = pack(request);
                // 发送报文并获得响应报文
                String rspStr = PostUtil.sendMsg(rqstStr);
                // 解析响应报文
                response = parse(request, rspStr);
            } catch (Exception e) {
                // 异常提示
                throw EBExceiptionUtil.serviceException(e);
            }
        }
        // 返回响应对象
        return response;
    }

    /**
     * Only the first FinancingInfo of the request is used. Its submit success time, formatted
     * yyyyMMdd, is both the begin and end date, so the window is that single day.
     */
    public String pack(BankFinancingRequest bankFinancingRequest) {
        FinancingInfo info = bankFinancingRequest.getInfos().get(0);
        JSONObject body = new JSONObject();
        JSONObject ntwauqdix = new JSONObject();
        ntwauqdix.put("bgndat", info.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        ntwauqdix.put("enddat", info.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        // Minimum and maximum amounts are sent as empty strings.
        ntwauqdix.put("minamt", "");
        ntwauqdix.put("maxamt", "");
        // The key is the one parse stored from the previous page. When none is stored, an empty
        // string is sent.
        String ctnkey = RequestContextUtils.getRunningParam("ctnkey");
        ntwauqdix.put("ctnkey", StringUtils.isEmpty(ctnkey) ? "" : ctnkey);
        body.put("ntwauqdix", ntwauqdix);
        String bizCode = getBizCode();
        // Every page request gets a newly generated sequence in its head, together with the
        // NTQRYQDI biz code.
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, logger, bizCode);
    }

    public EBBankFinancingResponse parse(BankFinancingRequest bankFinancingRequest, String rspMsg) {
        // Unwraps the raw bank message first, then hands it to the overload that takes the
        // arguments in reverse order.
        String respStr = MsgParser.getReceMsg(rspMsg, logger);
        return parse(respStr, bankFinancingRequest);
    }

    public EBBankFinancingResponse parse(String respStr, BankFinancingRequest bankFinancingRequest) {
        EBBankFinancingResponse result = new EBBankFinancingResponse();
        // 先解析是否报文正常接收
        BankResponse response = MsgParser.getResponse(respStr, logger);
        // 响应码为 "SUC0000" 为正常接收
        boolean isSuccess = "SUC0000".equals(response.getResponseCode());
        // Any code other than SUC0000 throws with the bank's message. The exception propagates out
        // of doBiz's loop.
        if (!isSuccess) {
            throw EBExceiptionUtil.serviceException
                    (String.format(ResManager.loadKDString("银行返回异常：%s。", "QueryFinancingImpl_13", "ebg-aqap-banks-cmb-opa"), response.getResponseMessage()));
        }
        JSONObject rspJson = JSONObject.parseObject(respStr);
        JSONObject resp = rspJson.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        JSONObject ntwauqdix = body.getJSONObject("ntwauqdix");
        // A missing ntwauqdix object or an empty ctnkey means no further page. Otherwise the key
        // is saved for the next pack call.
        if (ntwauqdix == null || StringUtils.isEmpty(ntwauqdix.getString("ctnkey"))) {
            setLastPage(true);
        } else {
            setLastPage(false);
            RequestContextUtils.setRunningParam("ctnkey", ntwauqdix.getString("ctnkey"));
        }
        JSONArray array = body.getJSONArray("ntwauqdiz");
        List<FinancingInfo> infos = bankFinancingRequest.getInfos();
        FinancingInfo info = infos.get(0);
        // With no rows, the request's own infos are returned unchanged, with no state set.
        if (array == null || array.size() <= 0) {
            result.setInfos(infos);
            return result;
        }
        for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            String yurref = jsonObject.getString("yurref");
            // The reference is compared with the info's bank financing sequence id, ignoring case.
            // The first matching row decides the outcome and returns at once.
            if (info.getBankFinancingSeqId().equalsIgnoreCase(yurref)) {
                String accno = jsonObject.getString("eacnbr");
                // The matched row's eacnbr must equal the info's account, ignoring case. Otherwise
                // parsing stops with an exception rather than applying another account's status.
                if (!info.getAccNo().equalsIgnoreCase(accno)) {
                    logger.error("业务参考号{}和账号{}不匹配", yurref, info.getAccNo());
                    throw EBExceiptionUtil.serviceException
                            (ResManager.loadKDString("业务参考号和账号不匹配。", "QueryFinancingImpl_1", "ebg-aqap-banks-cmb-opa"));
                }
                // Setting the flag here stops doBiz's loop even when this page also carried a
                // ctnkey.
                setLastPage(true);
                // reqnbr and rtnflg are passed to FinancingUtil.setState together with every known
                // status.
                String reqNbr = jsonObject.getString("reqnbr");
                String bbknbr = jsonObject.getString("bbknbr");
                // 交易金额
                String trsamt = jsonObject.getString("trsamt");
                // 申请状态
                String reqSts = jsonObject.getString("reqsts");
                // 返回标志
                String rtnFlg = jsonObject.getString("rtnflg");
                // 完善信息类
                info.setBackAmount(trsamt);
                // trsamt and bbknbr are stored as the strings the bank returned, without
                // conversion.
                info.setAreaCode(bbknbr);
                // 根据申请状态和返回标志设置交易状态
                if ("BAC".equalsIgnoreCase(reqSts) || "BNK".equalsIgnoreCase(reqSts)) {
                    // BAC and BNK are compared ignoring case. AUT, ACK and the pending codes below
                    // must match exactly. All of them keep the transaction SUBMITED and differ
                    // only in message.
                    FinancingUtil.setState(info, FinancingState.SUBMITED, ResManager.loadKDString("银行已受理", "QueryFinancingImpl_2", "ebg-aqap-banks-cmb-opa"), rtnFlg, reqNbr);
                } else if ("AUT".equals(reqSts)) {
                    FinancingUtil.setState(info, FinancingState.SUBMITED, ResManager.loadKDString("等待审批", "QueryFinancingImpl_3", "ebg-aqap-banks-cmb-opa"), rtnFlg, reqNbr);
                } else if ("ACK".equals(reqSts)) {
                    FinancingUtil.setState(info, FinancingState.SUBMITED, ResManager.loadKDString("等待确认", "QueryFinancingImpl_4", "ebg-aqap-banks-cmb-opa"), rtnFlg, reqNbr);
                } else if ("BCF".equals(reqSts) || "WUF".equals(reqSts) || "APD".equals(reqSts) || "WCF".equals(reqSts) || "APW".equals(reqSts)) {
                    FinancingUtil.setState(info, FinancingState.SUBMITED, "", rtnFlg, reqNbr);
                } else if ("FIN".equalsIgnoreCase(reqSts)) {
                    // For the finished status FIN, the return flag decides the result. For
                    // example, F gives FAIL and S gives SUCCESS.
                    if ("F".equalsIgnoreCase(rtnFlg)) {
                        FinancingUtil.setState(info, FinancingState.FAIL, ResManager.loadKDString("交易失败", "QueryFinancingImpl_5", "ebg-aqap-banks-cmb-opa"), rtnFlg, reqNbr);
                    } else if ("S".equalsIgnoreCase(rtnFlg)) {
                        isSuccess = true;
                        FinancingUtil.setState(info, FinancingState.SUCCESS, ResManager.loadKDString("交易成功", "QueryFinancingImpl_6", "ebg-aqap-banks-cmb-opa"), rtnFlg, reqNbr);
                    } else if ("B".equalsIgnoreCase(rtnFlg)) {
                        isSuccess = true;
                        FinancingUtil.setState(info, FinancingState.SUCCESS, ResManager.loadKDString("退票", "QueryFinancingImpl_7", "ebg-aqap-banks-cmb-opa"), rtnFlg, reqNbr);
                    } else if ("R".equalsIgnoreCase(rtnFlg)) {
                        // R, C and D are failures whose messages tell whether the enterprise
                        // approval was rejected, cancelled or expired.
                        FinancingUtil.setState(info, FinancingState.FAIL, ResManager.loadKDString("交易失败，企业审批否决。", "QueryFinancingImpl_8", "ebg-aqap-banks-cmb-opa"), rtnFlg, reqNbr);
                    } else if ("C".equalsIgnoreCase(rtnFlg)) {
                        FinancingUtil.setState(info, FinancingState.FAIL, ResManager.loadKDString("交易失败，企业撤销。", "QueryFinancingImpl_9", "ebg-aqap-banks-cmb-opa"), rtnFlg, reqNbr);
                    } else if ("D".equalsIgnoreCase(rtnFlg)) {
                        FinancingUtil.setState(info, FinancingState.FAIL, ResManager.loadKDString("交易失败，企业过期不审批。", "QueryFinancingImpl_10", "ebg-aqap-banks-cmb-opa"), rtnFlg, reqNbr);
                    } else if ("X".equalsIgnoreCase(rtnFlg) || "M".equalsIgnoreCase(rtnFlg)
                            || "V".equalsIgnoreCase(rtnFlg) || "L".equalsIgnoreCase(rtnFlg) || "J".equalsIgnoreCase(rtnFlg)) {
                        FinancingUtil.setState(info, FinancingState.FAIL, ResManager.loadKDString("交易失败", "QueryFinancingImpl_5", "ebg-aqap-banks-cmb-opa"), rtnFlg, reqNbr);
                    } else if ("H".equalsIgnoreCase(rtnFlg) || "E".equalsIgnoreCase(rtnFlg) || "N".equalsIgnoreCase(rtnFlg)) {
                        // H, E and N leave the transaction SUBMITED with an empty message, so a
                        // later query may still resolve it.
                        FinancingUtil.setState(info, FinancingState.SUBMITED, "", rtnFlg, reqNbr);
                    } else {
                        // An unlisted return flag gives UNKNOWN, recorded with the response code
                        // and message instead of rtnflg and reqnbr.
                        FinancingUtil.setState(info, FinancingState.UNKNOWN, ResManager.loadKDString("交易状态未知", "QueryFinancingImpl_11", "ebg-aqap-banks-cmb-opa"), response.getResponseCode(), response.getResponseMessage());
                    }
                } else {
                    // Any request status not listed above is also UNKNOWN.
                    FinancingUtil.setState(info, FinancingState.UNKNOWN, ResManager.loadKDString("交易状态未知", "QueryFinancingImpl_11", "ebg-aqap-banks-cmb-opa"), response.getResponseCode(), response.getResponseMessage());
                }
                result.setInfos(infos);
                return result;
            }
        }
        // Rows were present but none matched. This result carries no infos, and if a ctnkey was
        // stored, doBiz sends another request.
        return result;
    }

    public String getDeveloper() {
        return "ht";
    }

    public String getBizCode() {
        // pack uses this code both in the message head and in MsgPacker.getSendMsg.
        return "NTQRYQDI";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("交易综合查询接口以及当前持仓信息查询接口。", "QueryFinancingImpl_12", "ebg-aqap-banks-cmb-opa");
    }

    @Override
    public boolean match(BankFinancingRequest request) {
        // Returning true makes this implementation apply to every financing request.
        return true;
    }
}
