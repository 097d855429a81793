/*
 * Fetches an account's transaction details from the bank's breakpoint query one page at a time and
 * maps each returned row to a DetailInfo. doBiz loops pack, PostUtil.sendMsg and parse until parse
 * marks the last page. The state for the next page passes between iterations through the
 * RequestContextUtils running params "queryAcctNbr" and "TRANSQUERYBYBREAKPOINT_Y1": parse writes
 * them and pack reads them. parse checks the response code and body, decides whether another page
 * follows, then converts amounts, dates, counterpart fields and receipt numbers. match picks this
 * implementation only for "normal" accounts when the bank configuration enables it.
 */
package kd.ebg.aqap.banks.cmb.opa.service.detail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class TrsQryByBreakPointDetailImpl extends AbstractDetailImpl implements IHisDetail, IDetail {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(TrsQryByBreakPointDetailImpl.class);

    /**
     * Repeats of each receipt number over all pages of one query; doBiz starts it afresh.
     */
    private Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(16);

    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        JSONObject jsonObjectBody = new JSONObject();
        JSONObject queryItem = new JSONObject();
        queryItem.put("cardNbr", bankDetailRequest.getAcnt().getAccNo());
        // Both dates use an eight-digit year-month-day pattern with no separators, which is the
        // form the bank query expects for the range.
        queryItem.put("beginDate", bankDetailRequest.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        queryItem.put("endDate", bankDetailRequest.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        queryItem.put("currencyCode", bankDetailRequest.getBankCurrency());

        // 续查时带上上一页返回的查询账号
        if (StringUtils.isNotEmpty(RequestContextUtils.getRunningParam("queryAcctNbr"))) {
            queryItem.put("queryAcctNbr", RequestContextUtils.getRunningParam("queryAcctNbr"));
        }
        JSONArray queryItems = new JSONArray();
        queryItems.add(queryItem);
        // parse stores the breakpoint array as a JSON string, and it is re-parsed here so that it
        // goes back to the bank exactly as Y1 was returned.
        String transQueryByBreakPoint_y1 = RequestContextUtils.getRunningParam("TRANSQUERYBYBREAKPOINT_Y1");
        if (StringUtils.isNotEmpty(transQueryByBreakPoint_y1)) {
            JSONArray y1 = JSONArray.parseArray(transQueryByBreakPoint_y1);
            //传递上一页返回的断点信息
            jsonObjectBody.put("TRANSQUERYBYBREAKPOINT_Y1", y1);
        }
        jsonObjectBody.put("TRANSQUERYBYBREAKPOINT_X1", queryItems);
        // Every page gets a new 18-character sequence in the head, and getBizCode supplies the
        // business code for both the head and the packed message.
        JSONObject head = JsonUtil.getHead(getBizCode(), Sequence.gen18Sequence());
        JSONObject req = JsonUtil.getrequest(head, jsonObjectBody);
        return MsgPacker.getSendMsg(req, logger, getBizCode());
    }


    /**
     * 对招行返回报文进行解析。
     */
    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String rspStr) {
        //  截取报文
        String res = MsgParser.getReceMsg(rspStr, logger);
        BankResponse response = MsgParser.getResponse(res, logger);
        // Any code other than SUC0000, compared case-insensitively, aborts with the bank's message
        // before the body is read.
        if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s。", "TrsQryByBreakPointDetailImpl_0", "ebg-aqap-banks-cmb-opa"), response.getResponseMessage()));
        }
        //  解析报文
        JSONObject rspJson = JSONObject.parseObject(res);
        //  获取报文段
        JSONObject resp = rspJson.getJSONObject("response");
        //  获取报文body体
        JSONObject body = resp.getJSONObject("body");
        if (body == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回的报文体body为空", "TrsQryByBreakPointDetailImpl_1", "ebg-aqap-banks-cmb-opa"));
        }

        JSONArray transQueryByBreakPoint_y1 = (JSONArray) body.get("TRANSQUERYBYBREAKPOINT_Y1"); //断点信息
        JSONArray transQueryByBreakPoint_z1 = (JSONArray) body.get("TRANSQUERYBYBREAKPOINT_Z1"); //页面状态信息
        if (transQueryByBreakPoint_z1 == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回的报文TRANSQUERYBYBREAKPOINT_Z1为空", "TrsQryByBreakPointDetailImpl_2", "ebg-aqap-banks-cmb-opa"));
        }
        // Only the first Z1 element is read, and it is the source of both ctnFlag and the
        // queryAcctNbr for the next request.
        JSONObject z1 = (JSONObject) transQueryByBreakPoint_z1.get(0);

        //  判断是否是最后一页（ctnFlag为Y且有断点信息时还有下一页）
        if ("Y".equals(z1.get("ctnFlag")) && transQueryByBreakPoint_y1 != null) {
            // A false flag is what keeps the do-while in doBiz running for another pack/send/parse
            // round.
            setLastPage(false);
            //  保存查询账号和断点信息，用于下一次查询请求包
            RequestContextUtils.setRunningParam("queryAcctNbr", (String) z1.get("queryAcctNbr"));
            RequestContextUtils.setRunningParam("TRANSQUERYBYBREAKPOINT_Y1", transQueryByBreakPoint_y1.toJSONString());
        } else {
            setLastPage(true);
        }
        List<DetailInfo> detailInfos = new ArrayList<>(16);
        JSONArray transQueryByBreakPoint_z2 = (JSONArray) body.get("TRANSQUERYBYBREAKPOINT_Z2"); //明细信息
        // A missing Z2 still returns an empty list. The last-page flag set above still decides
        // whether doBiz requests another page.
        if (transQueryByBreakPoint_z2 == null) {
            logger.info("银行没有返回明细信息");
            return new EBBankDetailResponse(detailInfos);
        }

        // Counts repeats of each receipt number. The map lives across the pages of the query, so
        // numbering goes on from the earlier pages.
        for (int i = 0; i < transQueryByBreakPoint_z2.size(); i++) {
            JSONObject jsonObject = (JSONObject) transQueryByBreakPoint_z2.get(i);
            // fastjson binds the raw row into the bean, while jsonObject is kept and later
            // enriched for matching and storage.
            TransQueryByBreakPoint_Z2 transDetail = JSON.toJavaObject(jsonObject, TransQueryByBreakPoint_Z2.class);

            DetailInfo detailInfo = new DetailInfo();
            // 账号真实流水号
            detailInfo.setBankDetailNo(transDetail.getTransSequenceIdn());
            // 币种
            String currencyNbr = transDetail.getCurrencyNbr();
            // A blank row currency falls back to the currency that was requested.
            detailInfo.setCurrency(StringUtils.isNotEmpty(currencyNbr) ? currencyNbr : bankDetailRequest.getBankCurrency());
            // 余额
            if (StringUtils.isNotEmpty(transDetail.getAcctOnlineBal())) {
                detailInfo.setBalance(new BigDecimal(transDetail.getAcctOnlineBal()));
            }
            // 金额 返回借贷标志（D-借，C-贷)
            if (StringUtils.isNotEmpty(transDetail.getTransAmount())) {
                // Only the magnitude is kept and loanCode alone gives the direction. For example,
                // "-12.50" with "D" gives a debit of 12.50 and a credit of zero.
                BigDecimal transAmount = new BigDecimal(transDetail.getTransAmount());
                String loanCode = transDetail.getLoanCode();
                if ("D".equalsIgnoreCase(loanCode)) {
                    detailInfo.setDebitAmount(transAmount.abs());
                    detailInfo.setCreditAmount(ParserUtils.ZERO);
                } else if ("C".equalsIgnoreCase(loanCode)) {
                    detailInfo.setCreditAmount(transAmount.abs());
                    detailInfo.setDebitAmount(ParserUtils.ZERO);
                } else {
                    logger.info("当前明细借贷标识银行返回{}，无法识别", loanCode);
                    // Rows with an unrecognised direction flag are dropped from the result. A row
                    // with a blank amount is kept with neither amount set.
                    continue;
                }
            }
            // 交易时间=日期+时间
            String tranDate = transDetail.getTransDate();
            String transTime = transDetail.getTransTime();
            detailInfo.setTransDate(LocalDateUtil.parserDate(tranDate, "yyyyMMdd"));
            // A blank time is replaced by "000000", so the timestamp falls at the start of the
            // transaction date.
            if (StringUtils.isEmpty(transTime)) {
                detailInfo.setTransTime(LocalDateUtil.parseDateTime(tranDate + "000000"));
            } else {
                detailInfo.setTransTime(LocalDateUtil.parseDateTime(tranDate + transTime));
            }
            // 对方户名
            detailInfo.setOppAccName(transDetail.getCtpAcctName());
            // 对方账号
            detailInfo.setOppAccNo(transDetail.getCtpAcctNbr());
            // 对方银行名称
            detailInfo.setOppBankName(transDetail.getCtpBankName());
            // 摘要
            detailInfo.setExplanation(transDetail.getRemarkTextClt());
            // These keys are added to the raw row so that MatchRule.getReceiptNo can read the date
            // and sequence from the JSON string passed to it.
            jsonObject.put("etydat", transDetail.getTransDate());//交易日期
            jsonObject.put("refnbr", transDetail.getTransSequenceIdn());//交易流水
            //业务类型
            detailInfo.setBusType(transDetail.getTextCode());
            // Copies any "KD_" suffix of yurRef into the pay-side sequence id.
            this.parseKDFlagID(detailInfo, transDetail);
            //流水号匹配策略，同一回单号重复时追加序号
            try {
                String accNo = bankDetailRequest.getHeader().getAcnt().getAccNo();
                String transDate = LocalDateUtil.formatDate(detailInfo.getTransDate());
                String receiptNo = MatchRule.getInstance().getReceiptNo(accNo, transDate, jsonObject.toJSONString());
                // For example, the first "R1" stays "R1" and stores 0, the second becomes
                // "R1-0001" and the third "R1-0002".
                if (countMap.containsKey(receiptNo)) {
                    int count = countMap.get(receiptNo) + 1;
                    countMap.put(receiptNo, count);
                    receiptNo = receiptNo + "-" + String.format("%04d", count);
                } else {
                    countMap.put(receiptNo, 0);
                }
                detailInfo.setReceiptNo(receiptNo);
            } catch (Throwable e) {
                logger.error(e.getMessage());
            }
            // The stored row includes the etydat and refnbr keys added above.
            detailInfo.setJsonMap(jsonObject.toJSONString());//原行数据重置
            detailInfo.setAccNo(bankDetailRequest.getAcnt().getAccNo());
            detailInfo.setAccName(bankDetailRequest.getAcnt().getAccName());
            detailInfos.add(detailInfo);
        }
        return new EBBankDetailResponse(detailInfos);
    }

    /**
     * Takes everything after the first "KD_" in yurRef, so "ABCKD_123" yields "123". A blank
     * yurRef, or one without "KD_", leaves the field unset.
     */
    public void parseKDFlagID(DetailInfo detailInfo, TransQueryByBreakPoint_Z2 transDetail) {
        String yurRef = transDetail.getYurRef();
        if (StringUtils.isNotEmpty(yurRef)) {
            int index = yurRef.indexOf("KD_");
            if (index > -1) {
                String kdFlagID = yurRef.substring(index + "KD_".length());
                detailInfo.setPayBankDetailSeqID(kdFlagID);
            }
        }
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "trsQryByBreakPoint";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("明细查询", "TrsQryByBreakPointDetailImpl_3", "ebg-aqap-banks-cmb-opa");
    }

    @Override
    public EBBankDetailResponse doBiz(BankDetailRequest rqst) {
        try {
            // The flag is reset before the loop. parse then sets it again on every page, which
            // ends the loop.
            setLastPage(true);
            countMap = Maps.newHashMapWithExpectedSize(16);
            List<DetailInfo> detailInfos = new ArrayList<>(16);
            do {
                String rqstStr = pack(rqst);

                String rspStr = PostUtil.sendMsg(rqstStr);

                EBBankDetailResponse parsed = parse(rqst, rspStr);
                // Details from all pages are gathered in the order the pages arrive.
                detailInfos.addAll(parsed.getDetails());
            } while (!isLastPage());

            return new EBBankDetailResponse(detailInfos);
        } catch (Exception e) {
            logger.error("获取异常====" + e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public boolean match(BankDetailRequest request) {
        // The account type comes from bank property config per account number. Both this check and
        // the global switch must agree for this class to be chosen.
        String accNoType = BankPropertyConfig.getAccNoType(request.getAcnt().getAccNo());
        return "normal".equalsIgnoreCase(accNoType) && BankBusinessConfig.isChooseTrsQryByBreakPoint();
    }
}
