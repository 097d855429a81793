/*
 * Queries the outcome of a link payment under biz code NTLKPINF, keyed by the yurref the NTOPRLKP
 * request carried. The first ntlkpinfz1 record decides: reqsts FIN with rtnflg S is success, F, R,
 * C or D failure and any other flag unknown; a request not yet finished stays submitted.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.linkpay;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.service.payment.PaymentUtil;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;

public class PaymentQueryImpl extends AbstractQueryPayImpl implements IQueryPay {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(PaymentQueryImpl.class);

    @Override
    public int getBatchSize() {
        // One payment per query, because pack reads only the first PaymentInfo.
        return 1;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        JSONObject ntlkpinfx1 = new JSONObject();
        // The query is keyed by the first payment's yurref; the reply is matched to that payment
        // only.
        ntlkpinfx1.put("yurref", PaymentUtil.getYurRef(bankPayRequest.getPaymentInfoAsArray()[0]));
        JSONArray array = new JSONArray();
        array.add(ntlkpinfx1);
        JSONObject body = new JSONObject();
        body.put("ntlkpinfx1", array);
        // Taking the code from getBizCode keeps the request head and the reported biz code the
        // same.
        String bizCode = getBizCode();
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, logger, bizCode);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        String res = MsgParser.getReceMsg(rspStr, logger);
        BankResponse response = MsgParser.getResponse(res, logger);
        // A code other than SUC0000 throws instead of setting a state, so no payment state
        // changes; doBiz wraps the exception again.
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常%s。",
                    "QueryPayParser_13", "ebg-aqap-banks-cmb-opa"), response.getResponseMessage()));
        }
        JSONArray array = JSONObject.parseObject(res).getJSONObject("response").getJSONObject("body").getJSONArray("ntlkpinfz1");
        // Success with no record leaves the payment unknown, carrying the bank's code and message.
        if (array == null || array.isEmpty()) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", response.getResponseCode(), response.getResponseMessage());
            return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
        }
        JSONObject ntlkpinfz1 = array.getJSONObject(0);
        String reqSts = ntlkpinfz1.getString("reqsts");//处理状态
        String rtnFlg = ntlkpinfz1.getString("rtnflg");//是否成功的标志
        String errTxt = ntlkpinfz1.getString("errtxt");//错误信息
        // The request status is checked first: until reqsts is FIN the payment stays submitted
        // whatever rtnflg says, with rtnflg passed as the code.
        if (!"FIN".equals(reqSts)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", rtnFlg, errTxt);
        } else if ("S".equals(rtnFlg)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, "", rtnFlg, "");
        } else if ("F".equals(rtnFlg) || "R".equals(rtnFlg) || "C".equals(rtnFlg) || "D".equals(rtnFlg)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", rtnFlg, errTxt);
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", rtnFlg, errTxt);
        }
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        try {
            // Pack, send and parse run in that order; any exception among them, including one
            // already raised by parse, is wrapped into a service exception.
            String rqstStr = pack(request);
            String rspStr = PostUtil.sendMsg(rqstStr);
            return parse(request, rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // getBizDesc returns the same string, so the description carries no extra text.
        return "NTLKPINF";
    }

    @Override
    public String getBizDesc() {
        return "NTLKPINF";
    }
}
