/*
 * Fetches multi-level cash pool transaction history from the bank and turns each returned record
 * into a DetailInfo. hisDetail cuts the requested range into windows of at most seven days. For
 * each window, detailWithPage calls doBiz until parse marks the last page; doBiz packs a request,
 * posts it and parses the reply. Paging state passes through the running parameter "xc": parse
 * stores the bank's continuation block there, and pack copies its keys into the next request. The
 * request object's start and end dates are overwritten as the windows advance.
 */
package kd.ebg.aqap.banks.cmb.opa.service.detail.cashpool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.service.areacode.AreaCodeImpl;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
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
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 多级现金池历史综合交易查询
 */
public class NTMTLTRS extends AbstractDetailImpl implements IHisDetail {
    /**
     * Shared logger, also handed to MsgPacker and MsgParser so they can log while packing and
     * parsing.
     */
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(NTMTLTRS.class);

    /**
     * Repeats of each receipt number over all pages of one window; detailWithPage starts it afresh.
     */
    private Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * 按时间段获取历史明细
     */
    public EBBankDetailResponse hisDetail(BankDetailRequest request) {
        LocalDate endDate = request.getEndDate();
        List<DetailInfo> detailInfos = new ArrayList<>(16);
        // The loop works on the request itself, so when it returns the start date is one day past
        // the original end date. For example, days 1 to 10 run as windows 1–7 and 8–10.
        while (!request.getStartDate().isAfter(endDate)) {
            // 截止时间跟起始时间最高相差数在这里设为7天，最小为0天
            LocalDate windowEnd = request.getStartDate().plusDays(6);
            // Clamps the last window to the caller's end date, so a window can be shorter than
            // seven days, down to a single day.
            if (windowEnd.isAfter(endDate)) {
                windowEnd = endDate;
            }
            // pack reads the end date from the request, so the window end must be set here before
            // paging starts.
            request.setEndDate(windowEnd);
            EBBankDetailResponse response = detailWithPage(request);
            // Keeps the details of all windows in window order and page order.
            detailInfos.addAll(response.getDetails());
            // 下一段的起始时间为本段结束时间再加一天
            request.setStartDate(windowEnd.plusDays(1));
        }
        return new EBBankDetailResponse(detailInfos);
    }

    /**
     * Builds a single query item inside the array "ntmtldthy1", with the account's branch code
     * from AreaCodeImpl and its account number.
     */
    public String pack(BankDetailRequest request) {
        BankAcnt acnt = request.getHeader().getAcnt();
        String branchNo = AreaCodeImpl.getInstance().getAreaCode(acnt);
        String accNo = acnt.getAccNo();
        JSONObject body = new JSONObject();
        JSONArray ntmtldthy1 = new JSONArray();
        body.put("ntmtldthy1", ntmtldthy1);
        JSONObject item = new JSONObject();
        ntmtldthy1.add(item);
        item.put("bbknbr", branchNo);
        item.put("eacnbr", accNo);
        item.put("trxtyp", "3");
        //按时间段
        item.put("qrymod", "1");

        // BASIC_ISO_DATE writes the dates as yyyyMMdd with no separators.
        item.put("begdat", request.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        item.put("enddat", request.getEndDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        // 下一页同样送
        String xc = RequestContextUtils.getRunningParam("xc");
        // Set only after parse has stored a continuation block. The four keys are echoed back from
        // the first element of the bank's previous "ntmtldthy1".
        if (!StringUtils.isEmpty(xc)) {
            JSONObject xcObject = JSON.parseObject(xc);
            item.put("ctnkey", MsgPacker.nullToEmpty(xcObject.getString("ctnkey")));
            item.put("lstnbl", MsgPacker.nullToEmpty(xcObject.getString("lstnbl")));
            item.put("lstdat", MsgPacker.nullToEmpty(xcObject.getString("lstdat")));
            item.put("nmlflg", MsgPacker.nullToEmpty(xcObject.getString("nmlflg")));
        }
        // Every call, including each next-page call, gets a freshly generated sequence in the
        // message head.
        JSONObject head = JsonUtil.getHead(this.getBizCode(), Sequence.gen18Sequence());
        JSONObject req = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(req, logger, getBizCode());
    }

    /**
     * Marks the last page first, so a thrown exception or an empty record list stops the paging
     * loop in detailWithPage.
     */
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String rspStr) {
        setLastPage(true);
        rspStr = MsgParser.getReceMsg(rspStr, logger);
        BankResponse response = MsgParser.getResponse(rspStr, logger);
        // Any response code other than SUC0000 (case ignored) aborts with the bank's message, and
        // no records are returned.
        if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s。", "DetailImpl_5",
                    "ebg-aqap-banks-cmb-opa"), response.getResponseMessage()));
        }

        JSONObject rspJson = JSONObject.parseObject(rspStr);
        JSONObject resp = rspJson.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        List<DetailInfo> detailList = new ArrayList<>(8);
        JSONArray ntmtldtsz1 = body.getJSONArray("ntmtldtsz1");
        // An empty or missing record array returns nothing. The last page stays set even if a
        // continuation block came back.
        if (ntmtldtsz1 == null || ntmtldtsz1.isEmpty()) {
            return new EBBankDetailResponse(detailList);
        }
        // 返回的下一页标识
        JSONArray ntmtldthy1 = body.getJSONArray("ntmtldthy1");
        // A non-empty "ntmtldthy1" in the response means more pages exist. Its first element is
        // saved as JSON text for pack to reuse.
        if (ntmtldthy1 != null && !ntmtldthy1.isEmpty()) {
            setLastPage(false);
            JSONObject xc = ntmtldthy1.getJSONObject(0);
            RequestContextUtils.setRunningParam("xc", xc.toJSONString());
        }
        // Counts repeats of a receipt number over this window's pages. The first keeps the base
        // number, the second gets "-0001", the third "-0002".
        for (int i = 0; i < ntmtldtsz1.size(); i++) {
            JSONObject info = ntmtldtsz1.getJSONObject(i);
            // 币种
            String ccynbr = info.getString("ccynbr");
            // 借贷标志 D 借 C 贷
            String bokdir = info.getString("bokdir");
            // 交易金额
            String trsamt = info.getString("trsamt");
            // 交易对方账号
            String rpyacc = info.getString("rpyacc");
            // 交易对方单位名称
            String rpynam = info.getString("rpynam");
            // 交易对方开户行名称
            String rpybnk = info.getString("rpybnk");
            // 交易代码
            String trscod = info.getString("trscod");
            // 交易参考号
            String refnbr = info.getString("refnbr");
            // 交易日期
            String trsdat = info.getString("trsdat");
            // 交易时间
            String etytim = info.getString("etytim");
            // 当前记录余额
            String onlbal = info.getString("onlbal");
            // 交易摘要
            String trxtxt = info.getString("trxtxt");
            // 当前标准余额
            String nmlbal = info.getString("nmlbal");
            // 冲正标识：R---交易被冲正（红字）；N---交易未被冲正（蓝字）
            String rvstag = info.getString("rvstag");

            DetailInfo detail = new DetailInfo();
            detail.setCurrency(ccynbr);
            //business-type 字段
            detail.setBusType(trscod);
            // The bank's sign is dropped with abs and the direction comes only from bokdir. A
            // record whose direction is neither D nor C is logged and skipped.
            if ("D".equalsIgnoreCase(bokdir)) {
                detail.setDebitAmount(new BigDecimal(trsamt).abs());
                detail.setCreditAmount(ParserUtils.ZERO);
            } else if ("C".equalsIgnoreCase(bokdir)) {
                detail.setCreditAmount(new BigDecimal(trsamt).abs());
                detail.setDebitAmount(ParserUtils.ZERO);
            } else {
                logger.info("借贷标识异常{}。", bokdir);
                continue;
            }

            //冲正取反
            if ("R".equalsIgnoreCase(rvstag)) {
                BigDecimal debitAmount = detail.getDebitAmount();
                detail.setDebitAmount(detail.getCreditAmount());
                detail.setCreditAmount(debitAmount);
            }
            detail.setOppAccNo(rpyacc);
            detail.setOppAccName(rpynam);
            detail.setOppBankName(rpybnk);

            // CSTD and CSTC map straight to up and down transfers. CSTP depends on whether
            // BankBusinessConfig.isParent returns "true": a debit is autotransdown for a parent
            // account and autotransup otherwise. Codes not listed leave the trans type unset.
            if ("CSTD".equalsIgnoreCase(trscod)) {
                detail.setTransType("autotransup");
            } else if ("CSTC".equalsIgnoreCase(trscod)) {
                detail.setTransType("autotransdown");
            } else if ("CSTP".equalsIgnoreCase(trscod)) {
                if ("true".equalsIgnoreCase(BankBusinessConfig.isParent(bankDetailRequest.getAcnt().getAccNo()))) {
                    if ("D".equalsIgnoreCase(bokdir)) {
                        detail.setTransType("autotransdown");
                    } else if ("C".equalsIgnoreCase(bokdir)) {
                        detail.setTransType("autotransup");
                    }
                } else {
                    if ("D".equalsIgnoreCase(bokdir)) {
                        detail.setTransType("autotransup");
                    } else if ("C".equalsIgnoreCase(bokdir)) {
                        detail.setTransType("autotransdown");
                    }
                }
            } else if ("CPAB".equalsIgnoreCase(trscod) || "CPAJ".equalsIgnoreCase(trscod)
                    || "AGRD".equalsIgnoreCase(trscod)) {
                detail.setTransType("refund");
            }

            // The reference number serves as both the business reference and the bank detail
            // number.
            detail.setBizRefNo(refnbr);
            detail.setBankDetailNo(refnbr);
            // One record without a date fails the whole page.
            if (StringUtils.isEmpty(trsdat)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("返回报文的交易日期为空", "DetailImpl_2",
                        "ebg-aqap-banks-cmb-opa"));
            }
            LocalDateTime transTime;
            try {
                // With no entry time the record is set to midnight. Otherwise date and time are
                // joined, so a time of "093015" gives 09:30:15.
                if (StringUtils.isEmpty(etytim)) {
                    transTime = LocalDateTime.parse(trsdat + "000000",
                            DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                } else {
                    transTime = LocalDateTime.parse(trsdat + etytim, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                }
            } catch (Exception e) {
                // Any bad date or time text is rethrown as a service exception that carries the
                // parser's message.
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交易日期转换异常%s。",
                        "DetailImpl_6", "ebg-aqap-banks-cmb-opa"), e.getMessage()), e);
            }

            detail.setTransTime(transTime);
            detail.setTransDate(transTime.toLocalDate());

            // If the config chooses detail balance and both values are present, the balance is
            // their sum, e.g. 100.00 + 20.50 = 120.50. Otherwise onlbal alone is used when
            // present, and if it is missing the balance stays unset.
            if (BankBusinessConfig.isChooseDetailBalance() && !StringUtils.isEmpty(nmlbal) && !StringUtils.isEmpty(onlbal)) {
                BigDecimal result = new BigDecimal(nmlbal).add(new BigDecimal(onlbal));
                detail.setBalance(result);
            } else if (!StringUtils.isEmpty(onlbal)) {
                detail.setBalance(new BigDecimal(onlbal));
            }
            detail.setExplanation(trxtxt);

            // 补充记账日期
            info.put("etydat", trsdat);

            // Serialized after etydat is added, so both the stored JSON and the receipt matching
            // see the booking date.
            String jsonStr = info.toJSONString();
            detail.setJsonMap(jsonStr);
            // 设置到回单
            String accNo = bankDetailRequest.getHeader().getAcnt().getAccNo();
            String transDate = LocalDateUtil.formatDate(detail.getTransDate());
            // The base receipt number comes from the account, the formatted transaction date and
            // the full record JSON, so identical records on one day collide and need the count
            // suffix.
            String receiptNo = MatchRule.getInstance().getReceiptNo(accNo, transDate, jsonStr);
            if (countMap.containsKey(receiptNo)) {
                int count = countMap.get(receiptNo) + 1;
                countMap.put(receiptNo, count);
                receiptNo = receiptNo + "-" + String.format("%04d", count);
            } else {
                countMap.put(receiptNo, 0);
            }

            detail.setReceiptNo(receiptNo);
            detailList.add(detail);
        }
        logger.info("解析到的明细数量为：" + detailList.size());
        return new EBBankDetailResponse(detailList);
    }

    /**
     * Runs one page: packs, calls setDetailImpl, posts and parses. Every failure, including those
     * thrown by parse, is wrapped in a service exception, which ends hisDetail.
     */
    @Override
    public EBBankDetailResponse doBiz(BankDetailRequest rqst) {
        try {
            String rqstStr = pack(rqst);
            super.setDetailImpl();
            String rspStr = PostUtil.sendMsg(rqstStr);
            // 获取结果
            return parse(rqst, rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Resets the page counter, the last-page flag, the "xc" continuation block and the receipt
     * counts, then calls doBiz until parse sets the last page. The next-page keys between calls
     * travel only through the "xc" parameter.
     */
    private EBBankDetailResponse detailWithPage(BankDetailRequest request) {
        List<DetailInfo> detailInfos = new ArrayList<>(1);
        this.setCurrentPage("0");
        this.setLastPage(false);
        RequestContextUtils.setRunningParam("xc", "");
        countMap = Maps.newHashMapWithExpectedSize(16);
        while (!isLastPage()) {
            EBBankDetailResponse detailResponse = doBiz(request);
            detailInfos.addAll(detailResponse.getDetails());
        }
        return new EBBankDetailResponse(detailInfos);
    }

    public String getDeveloper() {
        return "";
    }

    /**
     * Used as the message head's business code and passed to MsgPacker when building the send
     * message.
     */
    public String getBizCode() {
        return "NTMTLTRS";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("多级现金池历史综合交易查询", "NTMTLTRS_0",
                "ebg-aqap-banks-cmb-opa");
    }

    /**
     * Handles only accounts whose configured account type is "aggregators", case ignored.
     */
    @Override
    public boolean match(BankDetailRequest request) {
        String accNoType = BankPropertyConfig.getAccNoType(request.getAcnt().getAccNo());
        return "aggregators".equalsIgnoreCase(accNoType);
    }

}
