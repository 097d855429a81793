/*
 * Sends one outward remittance payment to the bank and turns the bank's reply into a state on each
 * payment. doBiz drives the flow. First pack builds a JSON request from the first PaymentInfo,
 * after trying to upload its attachments to get a set id. Then PostUtil.sendMsgForPay posts the
 * request, and parse maps the reply to SUBMITED, FAIL or UNKNOWN on every PaymentInfo of the
 * request. Later status checks belong to QueryOverseaPayImpl.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.oversea;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.service.payment.oversea.upload.AttachmentUploadImpl;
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
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.ISOCountryUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.bank.info.CountryISOCode;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;

public class OverseaPayImpl extends AbstractPayImpl implements IPay {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(OverseaPayImpl.class);
    /**
     * Handed to handlePayFail in parse. Nothing in this class adds entries, so it starts and stays
     * empty here.
     */
    private static List<String> payFailCodes = new ArrayList(1);

    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    /**
     * One payment per request keeps this consistent with pack and parse, which only read index 0
     * of the payment list and of the bank's response array.
     */
    public int getBatchSize() {
        return 1;
    }

    /**
     * A packing error is rethrown as a pay-fail exception carrying the cause's message, before
     * anything reaches the bank. A null reply from PostUtil skips parsing and returns null. Errors
     * thrown while parsing are rethrown through EBExceiptionUtil.serviceException.
     */
    public EBBankPayResponse doBiz(BankPayRequest request) {
        String msg;
        try {
            msg = this.pack(request);
        } catch (Exception ex) {
            throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString("付款请求连接银行前异常：%s。", "CompanyPaymentImpl_10", "ebg-aqap-banks-cmb-opa"), ex.getMessage()), ex);
        }

        EBBankPayResponse response = null;
        String rspStr = PostUtil.sendMsgForPay(msg);
        if (rspStr != null) {
            try {
                response = this.parse(request, rspStr);
            } catch (Throwable t) {
                throw EBExceiptionUtil.serviceException(t);
            }
        }

        return response;
    }

    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryOverseaPayImpl.class;
    }

    public String getDeveloper() {
        return null;
    }

    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);
        String setId = "";

        // A failed upload must not stop the payment. It is only logged, setId stays empty, and
        // attachFileSetId is then left out of the request.
        try {
            AttachmentUploadImpl attachment = new AttachmentUploadImpl();
            setId = attachment.uploadFile(paymentInfo);
        } catch (Throwable t) {
            this.logger.warn("Fail to upload the attachment files of oversea pay.", new Object[]{t});
        }

        JSONObject body = new JSONObject();
        JSONArray opertRequest = new JSONArray();
        JSONObject opertRequestItem = new JSONObject();
        opertRequestItem.put("busMode", BankBusinessConfig.getOverseaPayBusmod(paymentInfo.getAccNo()));
        opertRequestItem.put("transChannel", "DRT");
        opertRequestItem.put("applyNo", paymentInfo.getBankDetailSeqID());
        opertRequestItem.put("transType", "O");
        opertRequestItem.put("remitType", "TT");
        opertRequestItem.put("sendCurrency", CurrencyUtils.convert2Bank(paymentInfo.getPayCurrency()));
        // setScale(2) without a rounding mode pads 100.5 to "100.50". An amount with a non-zero
        // third decimal, such as 1.005, raises ArithmeticException, which doBiz reports as a
        // pay-fail before sending. toPlainString keeps exponent notation out of the text.
        opertRequestItem.put("transAmt", paymentInfo.getActualAmount().setScale(2).toPlainString());
        // sendType is X for a payment whose currency differs from the account currency and O
        // otherwise.
        boolean diffCurrency = paymentInfo.isDiffCurrency();
        if (diffCurrency) {
            opertRequestItem.put("sendType", "X");
        } else {
            opertRequestItem.put("sendType", "O");
        }

        opertRequestItem.put("sendAccount", paymentInfo.getAccNo());
        // For differing currencies, both the sending and the fee account currency are the fixed
        // code "10". Otherwise both use the bank code of the pay currency, the same value sent as
        // sendCurrency.
        if (diffCurrency) {
            opertRequestItem.put("sendAccountCurrency", "10");
            opertRequestItem.put("feeAccountCurrency", "10");
        } else {
            String bankCurrency = CurrencyUtils.convert2Bank(paymentInfo.getPayCurrency());
            opertRequestItem.put("sendAccountCurrency", bankCurrency);
            opertRequestItem.put("feeAccountCurrency", bankCurrency);
        }

        opertRequestItem.put("feeAccount", paymentInfo.getAccNo());
        opertRequestItem.put("remittanceAccount", paymentInfo.getIncomeAccNo());
        opertRequestItem.put("remittanceName", paymentInfo.getIncomeAccName());
        if (StringUtils.isNotEmpty(paymentInfo.getIncomeAddress())) {
            opertRequestItem.put("remittanceAddr", paymentInfo.getIncomeAddress());
        }

        // The income country is looked up as a name first and, if that finds nothing, as a code.
        // The geteChart3 value of whichever lookup matched is sent as residentCountry.
        CountryISOCode incomeIsoCode = ISOCountryUtils.getInstance().getCountryInfoByName(paymentInfo.getIncomeCountry());
        if (incomeIsoCode == null) {
            incomeIsoCode = ISOCountryUtils.getInstance().getCountryInfo(paymentInfo.getIncomeCountry());
        }

        opertRequestItem.put("residentCountry", incomeIsoCode.geteChart3());
        opertRequestItem.put("remittanceSwiftCode", paymentInfo.getIncomeSwiftCode());
        // Payer fee type "02" gives B, "03" gives S, and anything else gives O. Calling
        // equalsIgnoreCase on the literal means a null fee type falls to O instead of throwing.
        String feeMode = "O";
        if ("02".equalsIgnoreCase(paymentInfo.getPayerFeeType())) {
            feeMode = "B";
        } else if ("03".equalsIgnoreCase(paymentInfo.getPayerFeeType())) {
            feeMode = "S";
        }

        opertRequestItem.put("payerType", feeMode);
        opertRequestItem.put("isBondedTrans", "N");
        // Pay property "1" gives P, "2" gives R, "3" gives O, and any other value, null included,
        // gives A.
        String clearType = "A";
        if ("1".equalsIgnoreCase(paymentInfo.getPayProperty())) {
            clearType = "P";
        } else if ("2".equalsIgnoreCase(paymentInfo.getPayProperty())) {
            clearType = "R";
        } else if ("3".equalsIgnoreCase(paymentInfo.getPayProperty())) {
            clearType = "O";
        }

        opertRequestItem.put("clearType", clearType);
        opertRequestItem.put("transCode1", paymentInfo.getTxCode());
        // amt1 repeats transAmt and is built the same way, so the single transaction code covers
        // the whole amount.
        opertRequestItem.put("amt1", paymentInfo.getActualAmount().setScale(2).toPlainString());
        String txPostscript = paymentInfo.getTxPostscript();
        // The postscript is cut to its first 256 characters; a 300-character text keeps characters
        // 0 to 255. Null or empty values go into the request unchanged.
        if (StringUtils.isNotEmpty(txPostscript) && txPostscript.length() > 256) {
            txPostscript = txPostscript.substring(0, 256);
        }

        opertRequestItem.put("transMsg1", txPostscript);
        // Contract, invoice and record numbers fall back to the literal "N/A" when empty, so these
        // three fields are always present.
        opertRequestItem.put("contactNo", StringUtils.isNotEmpty(paymentInfo.getContractNo()) ? paymentInfo.getContractNo() : "N/A");
        opertRequestItem.put("invoiceNo", StringUtils.isNotEmpty(paymentInfo.getInvoiceNo()) ? paymentInfo.getInvoiceNo() : "N/A");
        opertRequestItem.put("recordNo", StringUtils.isNotEmpty(paymentInfo.getAuthFileNo()) ? paymentInfo.getAuthFileNo() : "N/A");
        if (StringUtils.isNotEmpty(setId)) {
            opertRequestItem.put("attachFileSetId", setId);
        }

        // remittanceInfo is only added when there is an explanation, cut to its first 140
        // characters.
        String explanation = paymentInfo.getExplanation();
        if (StringUtils.isNotEmpty(explanation)) {
            if (explanation.length() > 140) {
                explanation = explanation.substring(0, 140);
            }

            opertRequestItem.put("remittanceInfo", explanation);
        }

        // A booking time marks a scheduled payment. Its date goes into expectDate as yyyyMMdd, and
        // PaymentUtil flags every PaymentInfo of the request as booked. Without a booking time,
        // today's date from the server's default time zone is sent.
        if (paymentInfo.getBookingTime() != null) {
            opertRequestItem.put("expectDate", paymentInfo.getBookingTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
            PaymentUtil.setBookPayFlag(bankPayRequest.getPaymentInfos());
        } else {
            opertRequestItem.put("expectDate", LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        }

        if (StringUtils.isNotEmpty(paymentInfo.getApplyName())) {
            opertRequestItem.put("applyName", paymentInfo.getApplyName());
        }

        if (StringUtils.isNotEmpty(paymentInfo.getApplyPhone())) {
            opertRequestItem.put("applyPhone", paymentInfo.getApplyPhone());
        }

        // The single item is wrapped in an array under opertRequest, the list form the bank's body
        // expects.
        opertRequest.add(opertRequestItem);
        body.put("opertRequest", opertRequest);
        // The head pairs the biz code with a new Sequence.gen18Sequence value, and MsgPacker turns
        // head plus body into the text PostUtil posts.
        String bizCode = this.getBizCode();
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.gen18Sequence());
        JSONObject req = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(req, this.logger, bizCode);
    }

    /**
     * handlePayFail gets the first chance to settle the reply. Parsing continues only when it
     * returns false. A reply whose text contains "ErrMsg" anywhere is marked UNKNOWN, with the raw
     * reply kept as the message.
     */
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        if (!kd.ebg.aqap.banks.cmb.opa.service.payment.PaymentUtil.handlePayFail(bankPayRequest, rspStr, payFailCodes)) {
            if (rspStr.contains("ErrMsg")) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "PayParser_0", "ebg-aqap-banks-cmb-opa"), "", rspStr);
            } else {
                String res = MsgParser.getReceMsg(rspStr, this.logger);
                BankResponse response = MsgParser.getResponse(res, this.logger);
                // A response code other than SUC0000 throws instead of setting a state, so no
                // PaymentInfo is changed on this path.
                if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常%s", "PayParser_5", "ebg-aqap-banks-cmb-opa"), response.getResponseMessage()));
                } else {
                    JSONObject root = JSONObject.parseObject(res);
                    JSONObject resp = root.getJSONObject("response");
                    JSONObject body = resp.getJSONObject("body");
                    JSONArray array = body.getJSONArray("opertResponse");
                    // A missing or empty opertResponse array marks every payment UNKNOWN, with the
                    // head's response code and message.
                    if (array != null && array.size() > 0) {
                        JSONObject opertResponseItem = array.getJSONObject(0);
                        String code = opertResponseItem.getString("code");
                        String message = opertResponseItem.getString("message");
                        String ormLgcId = opertResponseItem.getString("ormLgcId");
                        // Code "0000" stores ormLgcId as the bank reference and sets SUBMITED,
                        // meaning the bank is processing, not a final success. Any other code sets
                        // FAIL with the bank's code and message.
                        if ("0000".equalsIgnoreCase(code)) {
                            EBGBusinessUtils.setBankRefId(paymentInfos, ormLgcId);
                            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "PayParser_3", "ebg-aqap-banks-cmb-opa"), code, message);
                        } else {
                            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "PayParser_2", "ebg-aqap-banks-cmb-opa"), code, message);
                        }
                    } else {
                        EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "PayParser_0", "ebg-aqap-banks-cmb-opa"), response.getResponseCode(), response.getResponseMessage());
                    }
                }
            }
        }

        // The same PaymentInfo objects, now carrying whatever state was set above, are wrapped in
        // the response.
        return new EBBankPayResponse(paymentInfos);
    }

    /**
     * This is the function name placed in the request head by pack.
     */
    public String getBizCode() {
        return "ortOperation";
    }

    public String getBizDesc() {
        return null;
    }
}
