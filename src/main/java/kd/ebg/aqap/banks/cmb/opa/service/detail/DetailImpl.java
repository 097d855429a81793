/*
 * Queries an account's transaction details from the bank with the DCTRSINF request and turns each
 * returned record into a DetailInfo. A request is built from the account number, its branch code,
 * the current sequence number and one transaction date; it is sent, and the reply is parsed. The
 * sequence number and a last-page flag are state shared through the base class: pack reads the
 * sequence, parseResult sets the next one, and detailWithPage repeats send and parse until the
 * flag is set. Date ranges are handled one day at a time, and every day restarts paging from "0".
 */
package kd.ebg.aqap.banks.cmb.opa.service.detail;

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
import kd.ebg.aqap.business.balance.BalanceMethod;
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
import kd.ebg.egf.common.constant.PropertiesConstants;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * @description 交易明细查询（DCTRSINF）
 */
public class DetailImpl extends AbstractDetailImpl implements IHisDetail, IDetail {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceMethod.class);

    /**
     * Repeats of each receipt number over all pages of one day; detailWithPage starts it afresh.
     */
    private Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * Queries only the request's start date, fetching every page for that day.
     */
    public EBBankDetailResponse detail(BankDetailRequest request) {
        return detailWithPage(request);
    }

    /**
     * Builds the list of every day from start to end date, both included, then queries each day in
     * turn and joins the results; an end date before the start date gives an empty list. The
     * request's start date is overwritten each time, so afterwards it holds the last day queried.
     */
    public EBBankDetailResponse hisDetail(BankDetailRequest request) {
        LocalDate day = LocalDate.from(request.getStartDate());
        List<LocalDate> dates = new ArrayList<>(1);

        //区间内查询
        while (day.isBefore(request.getEndDate()) || day.isEqual(request.getEndDate())) {
            dates.add(day);
            day = day.plusDays(1);
        }

        //逐日查询明细
        List<DetailInfo> detailInfos = new ArrayList<>(1);
        for (LocalDate date : dates) {
            // pack reads only the start date, so setting it here selects which single day is
            // fetched.
            request.setStartDate(date);
            EBBankDetailResponse response = detailWithPage(request);
            detailInfos.addAll(response.getDetails());
        }
        return new EBBankDetailResponse(detailInfos);
    }

    /**
     * Sends one page: the message is packed from the current sequence, sent, and parsed. parse
     * also advances the paging state. Any failure is rethrown as a service exception.
     */
    @Override
    public EBBankDetailResponse doBiz(BankDetailRequest rqst) {
        try {
            String rqstStr = pack(rqst);
            super.setDetailImpl();
            String rspStr = PostUtil.sendMsg(rqstStr);
            return parse(rqst, rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }


    public String pack(BankDetailRequest request) {
        BankAcnt acnt = request.getHeader().getAcnt();
        String accNo = acnt.getAccNo();
        String branchNo = AreaCodeImpl.getInstance().getAreaCode(acnt);

        JSONObject body = new JSONObject();
        body.put("accnbr", accNo);//银行账号
        body.put("bbknbr", branchNo);//开户行行号
        // The sequence number comes from paging state: "0" for the first page, then the value
        // parseResult computed from the previous reply.
        body.put("trsseq", getCurrentPage()); // 交易序号
        // The bank takes a single day here, formatted as yyyyMMdd; the request's end date is not
        // sent.
        body.put("trsdat", request.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"))); //交易日期

        String bizCode = "DCTRSINF";

        // Each page gets a fresh 18-digit sequence in the header.
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.gen18Sequence());
        JSONObject req = JsonUtil.getrequest(head, body);

        return MsgPacker.getSendMsg(req, logger, bizCode);
    }

    private EBBankDetailResponse detailWithPage(BankDetailRequest request) {

        List<DetailInfo> detailInfos = new ArrayList<>(1);
        // Paging must be reset before the first call; otherwise a sequence or last-page flag left
        // from an earlier day or account would carry over.
        setCurrentPage("0");  //交易序号，从头开始查询
        setLastPage(false);
        countMap = Maps.newHashMapWithExpectedSize(16);
        // The loop ends only when parseResult sets the last-page flag, so a reply that never
        // reports "N" keeps it running.
        while (!isLastPage()) {
            EBBankDetailResponse detailResponse = doBiz(request);
            detailInfos.addAll(detailResponse.getDetails());
        }
        return new EBBankDetailResponse(detailInfos);
    }

    public EBBankDetailResponse parse(BankDetailRequest req, String rspStr) {
        rspStr = MsgParser.getReceMsg(rspStr, logger);
        return parseResult(req, rspStr);
    }

    public EBBankDetailResponse parseResult(BankDetailRequest req, String rspStr) {
        //返回报文校验
        BankResponse response = MsgParser.getResponse(rspStr, logger);


        // Any response code other than SUC0000, compared without regard to case, stops the query
        // with the bank's message.
        if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s。", "DetailImpl_5", "ebg-aqap-banks-cmb-opa"), response.getResponseMessage()));
        }

        // Paging is updated before the records are read, so a page with no records still moves the
        // loop on or ends it.
        String nextPageTage = getNextPageTage(rspStr);
        setLastPage(isLastPage(nextPageTage));
        setCurrentPage(nextPageTage);
        JSONObject rspJson = JSONObject.parseObject(rspStr);
        JSONObject resp = rspJson.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");

        JSONArray ntqactrsz2 = body.getJSONArray("ntqactrsz2");
        List<DetailInfo> detailList = new ArrayList<>(1);
        // A missing or empty record array gives an empty response for this page, not an error.
        if (ntqactrsz2 == null || ntqactrsz2.size() == 0) {
            return new EBBankDetailResponse(detailList);
        }
        // Counts how often each receipt number has been seen on this day's pages, so that
        // repeated numbers can get a suffix.

        for (int i = 0; i < ntqactrsz2.size(); i++) {
            JSONObject detailJson = ntqactrsz2.getJSONObject(i);
            String etydat = detailJson.getString("etydat");//交易日期
            String etytim = detailJson.getString("etytim");//交易时间
            String explanation1 = detailJson.getString("naryur");//摘要
            String trsamt = detailJson.getString("trsamt");//发生额
            String amtcdr = detailJson.getString("amtcdr");//借贷标志  D:借   C：贷
            String trsblv = detailJson.getString("trsblv");//余额
            String nusage = detailJson.getString("nusage");//资金用途(使用说明)
            String explanation2 = detailJson.getString("busnar");//企业摘要
            String oppAccName = detailJson.getString("rpynam");//对方名
            String oppAccNo = detailJson.getString("rpyacc");//对方账号
            String oppAccBank = detailJson.getString("rpybnk");//对方银行

            String groupAccNo = detailJson.getString("gsbacc");
            String groupAccName = detailJson.getString("gsbnam");

            String yurref = detailJson.getString("yurref");//企业交易参考号
            String refnbr = detailJson.getString("refnbr");//银行参考号

            String trscod = detailJson.getString("trscod");//交易代码

            String frmcod = detailJson.getString("frmcod");//交易流水号
            String naryur = detailJson.getString("naryur");//摘要

            DetailInfo detail = new DetailInfo();

            //流水号
            detail.setFrmcod(frmcod);
            detail.setBusType(trscod);
            detail.setCurrency(req.getHeader().getBankCurrency());
            // The amount goes to the debit or credit side by the D/C flag, as an absolute value,
            // and the other side is set to zero; "-12.50" with flag D gives debit 12.50 and credit
            // 0.
            if ("D".equalsIgnoreCase(amtcdr)) {
                detail.setDebitAmount(new BigDecimal(trsamt).abs());
                detail.setCreditAmount(ParserUtils.ZERO);
            } else if ("C".equalsIgnoreCase(amtcdr)) {
                detail.setCreditAmount(new BigDecimal(trsamt).abs());
                detail.setDebitAmount(ParserUtils.ZERO);
            } else {
                logger.info("借贷标识异常{}。", amtcdr);
                // A record whose flag is neither D nor C is logged and left out of the result.
                continue;
            }

            //处理交易对手信息
            if (StringUtils.isEmpty(groupAccNo)) {
                detail.setOppAccNo(oppAccNo);
                detail.setOppAccName(oppAccName);
                detail.setOppBankName(oppAccBank);
            } else {
                // When a group account number is present it replaces the counterparty, and the
                // bank name is cleared.
                detail.setOppAccNo(groupAccNo);
                detail.setOppAccName(groupAccName);
                detail.setOppBankName("");
            }


            detail.setBizRefNo(refnbr);//银行参考号
            // The bank reference number is used both as the business reference and as the detail
            // number.
            detail.setBankDetailNo(refnbr); //银行账号明细流水号

            LocalDateTime transTime = null;

            // A missing date fails the whole page, not just the record.
            if (StringUtils.isEmpty(etydat)) {
                throw EBExceiptionUtil.serviceException(
                        ResManager.loadKDString("返回报文的交易日期为空", "DetailImpl_2",
                                "ebg-aqap-banks-cmb-opa"));
            }
            // A missing time becomes midnight by appending "000000"; otherwise date and time must
            // together match yyyyMMddHHmmss, and any parse error fails the page.
            try {
                if (StringUtils.isEmpty(etytim)) {
                    transTime = LocalDateTime.parse(etydat + "000000", DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                } else {
                    transTime = LocalDateTime.parse(etydat + etytim, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                }
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交易日期转换异常%s。", "DetailImpl_6", "ebg-aqap-banks-cmb-opa"), e.getMessage()), e);
            }
            detail.setTransTime(transTime);

            detail.setTransDate(LocalDate.parse(etydat, DateTimeFormatter.BASIC_ISO_DATE));

            // The balance is set only when the bank sends one; otherwise it stays unset.
            if (!StringUtils.isEmpty(trsblv)) {
                detail.setBalance(new BigDecimal(trsblv));
            }
            String explanation = "";
            // When the company summary and the bank summary are equal, one copy is kept; otherwise
            // catWithSpace combines them, company summary first.
            if (StringUtils.equals(explanation2, explanation1)) {
                explanation = explanation2;
            } else {
                explanation = StringUtils.catWithSpace(new String[]{explanation2, explanation1});
            }
            detail.setExplanation(explanation);

            detail.setUseCn(nusage);

            // Needs the summary and reference as read from the raw record, before any combining.
            handleTransTypeAndKDFlag(detail, trscod, amtcdr, yurref, explanation1,req.getAcnt().getAccNo());

            //处理这笔明细（唯一标识），用于后续补充
            String jsonStr = detailJson.toJSONString();
            // The full raw record is kept on the detail, and the receipt number below is derived
            // from it.
            detail.setJsonMap(jsonStr);


            String accNo = req.getHeader().getAcnt().getAccNo();
            String transDate = LocalDateUtil.formatDate(detail.getTransDate());
            // Over the pages of one day, the first record with a given receipt number keeps it as
            // is; the second gets "-0001", the third "-0002", and so on.
            String receiptNo = MatchRule.getInstance().getReceiptNo(accNo, transDate, jsonStr);
            if (countMap.containsKey(receiptNo)) {
                int count = countMap.get(receiptNo) + 1;
                countMap.put(receiptNo, count);
                receiptNo = receiptNo + "-" + String.format("%04d", count);
            } else {
                countMap.put(receiptNo, 0);
            }
            detail.setReceiptNo(receiptNo);

            // The voucher number is set only for a non-empty summary, and is an empty string
            // unless the summary is longer than 57 characters.
            if (!StringUtils.isEmpty(naryur)) {
                detail.setVouhNo(getForMateBillNo(naryur));
            }
            detailList.add(detail);

        }
        logger.info("解析到的明细数量为：" + detailList.size());
        return new EBBankDetailResponse(detailList);
    }

    /**
     * Sets the transfer type from the transaction code and the D/C flag, and takes a payment
     * sequence id from the company reference. For CSTP the direction depends on whether the
     * account is configured as a parent: for a parent, debit means autotransdown and credit means
     * autotransup; for any other account the mapping is reversed. CPAB, CPAJ and AGRD mean refund;
     * other codes leave the type unset.
     */
    public void handleTransTypeAndKDFlag(DetailInfo detail, String trscod, String amtcdr, String yurref, String explanation1,String accNo) {

        boolean isAutoTransDown = false;

        if ("CSTD".equalsIgnoreCase(trscod)) {
            //内部子账户转入
            detail.setTransType("autotransup");
        } else if ("CSTC".equalsIgnoreCase(trscod)) {
            //内部子账户转出
            detail.setTransType("autotransdown");
        } else if ("CSTP".equalsIgnoreCase(trscod)) {
            // isParent is compared as the text "true", ignoring case; any other value, null
            // included, takes the non-parent branch.
            if ("true".equalsIgnoreCase(BankBusinessConfig.isParent(accNo))) {
                if ("D".equalsIgnoreCase(amtcdr)) {
                    detail.setTransType("autotransdown");

                    //摘要与外部配置一致时视为下拨
                    String toMatchExp = PropertiesConstants.getValue("CMB_OPA_AUTO_TRANS_DOWN_EXP");
                    if (StringUtils.isNotEmpty(toMatchExp)) {
                        // Only a parent-account CSTP debit whose bank summary exactly equals the
                        // configured text is marked, and a marked record gets no payment sequence
                        // id below.
                        isAutoTransDown = toMatchExp.equals(explanation1);
                    }
                } else if ("C".equalsIgnoreCase(amtcdr)) {
                    // 主账户贷方记录视为子账户转入
                    detail.setTransType("autotransup");
                }
            } else {
                if ("D".equalsIgnoreCase(amtcdr)) {
                    // 子账户借方记录视为子转主（即autotransup）
                    detail.setTransType("autotransup");
                } else if ("C".equalsIgnoreCase(amtcdr)) {
                    // 子账户贷方记录视为主转子（即autotransdown）
                    detail.setTransType("autotransdown");
                }
            }

        } else if (("CPAB".equalsIgnoreCase(trscod)) || ("CPAJ".equalsIgnoreCase(trscod)) || ("AGRD".equalsIgnoreCase(trscod))) {
            // 原路退回
            detail.setTransType("refund");
        }

        // The marker is searched anywhere in the reference, but the id is always taken from index
        // 3 on, after the marker text is removed; "KD_123" gives "123".
        if (yurref != null && yurref.indexOf("KD_") != -1) {
            yurref = yurref.replaceAll("KINGDEE", "");
            String bankDetailSeqId = yurref.substring("KD_".length());
            // 匹配到配置的下拨摘要时，不设置PayBankDetailSeqID字段
            if (!isAutoTransDown) {
                detail.setPayBankDetailSeqID(bankDetailSeqId);
            }
        }
    }


    /**
     * Returns the first 57 characters when the text is longer than 57, and an empty string
     * otherwise, including for empty input.
     */
    private String getForMateBillNo(String Purpose) {
        if (StringUtils.isEmpty(Purpose)) {
            return "";
        }
        if (Purpose.length() > 57) {
            return Purpose.substring(0, 57);
        }
        return "";
    }


    /**
     * 获取下页标识
     */
    private String getNextPageTage(String rspStr) {
        // Reads only the first entry of ntrbptrsz1; a reply without that array or entry throws
        // here, before any record is parsed.
        JSONObject rspJson = JSONObject.parseObject(rspStr);
        JSONObject resp = rspJson.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        JSONArray ntrbptrsz1 = body.getJSONArray("ntrbptrsz1");
        JSONObject first = (JSONObject) ntrbptrsz1.get(0);
        String cotflg = first.getString("cotflg");
        String trsseq = first.getString("trsseq");
        // With cotflg Y, the next sequence is the returned trsseq plus one, so "15" gives "16";
        // any other flag is passed back unchanged for isLastPage to test.
        if ("Y".equalsIgnoreCase(cotflg)) {
            Integer nextSeq = Integer.parseInt(trsseq) + 1;
            return nextSeq.toString();
        } else {
            return cotflg;
        }
    }

    /**
     * Only "N", ignoring case, ends paging.
     */
    private boolean isLastPage(String pageTag) {
        if ("N".equalsIgnoreCase(pageTag)) {
            return true;
        }
        return false;
    }

    public String getDeveloper() {
        return null;
    }

    /**
     * Matches the code sent in every request header from pack.
     */
    public String getBizCode() {
        return "DCTRSINF";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("5.1.7账户交易信息查询(DCTRSINF)", "DetailImpl_4", "ebg-aqap-banks-cmb-opa");
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Requests are sent with a form-urlencoded content type, set after the base class
        // configures the factory.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    /**
     * Chosen only for accounts whose configured type is "normal", and only when the DCTRSINF
     * switch is turned on in the bank settings.
     */
    @Override
    public boolean match(BankDetailRequest request) {
        String accNoType = BankPropertyConfig.getAccNoType(request.getAcnt().getAccNo());
        return "normal".equalsIgnoreCase(accNoType) && BankBusinessConfig.isChooseDcTrsInf();
    }

}
