// Stand-in for the host platform: the host's part of each job (the start).
package example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.service.areacode.AreaCodeImpl;
import kd.ebg.aqap.banks.cmb.opa.service.detail.DetailImpl;
import kd.ebg.aqap.banks.cmb.opa.service.detail.TrsQryByBreakPointDetailImpl;
import kd.ebg.aqap.banks.cmb.opa.service.detail.cashpool.NTMTLTRS;
import kd.ebg.aqap.banks.cmb.opa.service.financing.QueryFinancingImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.PretreatmentImpl;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.service.file.PayAttachmentService;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.file.PayAttachment;

public class HostExample {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(HostExample.class);

    /**
     * The plug-in's balance classes; a job offers those implementing its interface (IBalance or IHisBalance).
     */
    private static final List<Class<? extends AbstractBalanceImpl>> BALANCE_CLASSES = List.of(
            kd.ebg.aqap.banks.cmb.opa.service.balance.TodayBalanceImpl.class,
            kd.ebg.aqap.banks.cmb.opa.service.balance.aggregators.TodayBalanceImpl.class,
            kd.ebg.aqap.banks.cmb.opa.service.balance.fixed.TodayBalanceImpl.class,
            kd.ebg.aqap.banks.cmb.opa.service.balance.HisBalanceImpl.class,
            kd.ebg.aqap.banks.cmb.opa.service.balance.aggregators.HisBalanceImpl.class);

    /**
     * The plug-in's detail classes; a job offers those implementing its interface (IDetail or IHisDetail).
     */
    private static final List<Class<? extends AbstractDetailImpl>> DETAIL_CLASSES = List.of(
            DetailImpl.class, TrsQryByBreakPointDetailImpl.class, NTMTLTRS.class);

    private static final Map<String, JSONObject> accounts = new LinkedHashMap<>();

    /**
     * Reads the settings file: bank parameters, global and per-account setting values, accounts.
     * The settings store is emptied first.
     */
    public static void load(Path settings) throws IOException {
        JSONObject json = JSON.parseObject(new String(Files.readAllBytes(settings), StandardCharsets.UTF_8));
        Map<String, String> parameters = new LinkedHashMap<>();
        json.getJSONObject("bankParameters").forEach((key, value) -> parameters.put(key, String.valueOf(value)));
        RequestContextUtils.setBankParameters(parameters);
        ObjectPropertyService.clear();
        json.getJSONObject("globalSettings").forEach((key, value) -> ObjectPropertyService.setGlobalValue(key, String.valueOf(value)));
        accounts.clear();
        for (Object item : json.getJSONArray("accounts")) {
            JSONObject account = (JSONObject) item;
            String accNo = account.getString("accNo");
            accounts.put(accNo, account);
            JSONObject values = account.getJSONObject("settings");
            if (values != null) {
                values.forEach((key, value) -> ObjectPropertyService.setAccountValue(accNo, key, String.valueOf(value)));
            }
        }
    }

    public static List<PropertyConfigItem> config() {
        return new BankBusinessConfig().getAllPropertyConfigItems();
    }

    public static String areaCode(String accNo) {
        RequestContextUtils.clearRunningParams();
        return AreaCodeImpl.getInstance().getAreaCode(acnt(accNo));
    }

    public static List<BalanceInfo> balance(String accNo) {
        return balance(IBalance.class, balanceRequest(accNo, null, null));
    }

    public static List<BalanceInfo> hisBalance(String accNo, LocalDate from, LocalDate to) {
        return balance(IHisBalance.class, balanceRequest(accNo, from, to));
    }

    public static List<DetailInfo> detail(String accNo, LocalDate date) {
        BankDetailRequest request = detailRequest(accNo, date, date);
        return detailImpl(IDetail.class, request).queryDetail(request).getDetails();
    }

    public static List<DetailInfo> hisDetail(String accNo, LocalDate from, LocalDate to) {
        BankDetailRequest request = detailRequest(accNo, from, to);
        return detailImpl(IHisDetail.class, request).queryHisDetail(request).getDetails();
    }

    public static FinancingInfo financing(String accNo, String ref, LocalDate date) {
        FinancingInfo info = new FinancingInfo();
        info.setAccNo(accNo);
        info.setBankFinancingSeqId(ref);
        info.setSubmitSuccessTime(date.atStartOfDay());
        BankFinancingRequest request = new BankFinancingRequest();
        request.setInfos(new ArrayList<>(List.of(info)));
        RequestContextUtils.clearRunningParams();
        new QueryFinancingImpl().financing(request);
        return info;
    }

    /**
     * Routes, groups and sends the payments, then queries their status once; returns the same payments.
     * A payment's fileList names its attachment files (comma separated), registered under its bankBatchSeqId.
     */
    public static List<PaymentInfo> pay(List<PaymentInfo> payments) {
        Map<String, List<PaymentInfo>> groups = new LinkedHashMap<>();
        for (PaymentInfo payment : payments) {
            if (payment.getImplClassName() == null) {
                new PretreatmentImpl().appendData(payment);
            }
            if (payment.getFileList() != null && !payment.getFileList().isEmpty()) {
                for (String fileName : payment.getFileList().split(",")) {
                    PayAttachment attachment = new PayAttachment();
                    attachment.setFileName(fileName.trim());
                    attachment.setBankBatchSeqID(payment.getBankBatchSeqId());
                    PayAttachmentService.getInstance().add(attachment);
                }
            }
            groups.computeIfAbsent(payment.getPackageKey() + "|" + payment.getImplClassName(), k -> new ArrayList<>()).add(payment);
        }
        for (List<PaymentInfo> group : groups.values()) {
            AbstractPayImpl payImpl = (AbstractPayImpl) newInstance(group.get(0).getImplClassName());
            List<BankPayRequest> requests = new ArrayList<>();
            for (int i = 0; i < group.size(); i += payImpl.getBatchSize()) {
                BankPayRequest request = new BankPayRequest();
                request.setAcnt(acnt(group.get(i).getAccNo()));
                request.setPaymentInfos(new ArrayList<>(group.subList(i, Math.min(group.size(), i + payImpl.getBatchSize()))));
                RequestContextUtils.clearRunningParams();
                payImpl.pay(request);
                requests.add(request);
            }
            AbstractQueryPayImpl queryImpl = (AbstractQueryPayImpl) newInstance(payImpl.defaultQueryClass().getName());
            for (BankPayRequest request : requests) {
                RequestContextUtils.clearRunningParams();
                try {
                    queryImpl.query(request);
                } catch (RuntimeException e) {
                    logger.error("status query failed: {}", e.getMessage());
                }
            }
        }
        return payments;
    }

    private static List<BalanceInfo> balance(Class<?> job, BankBalanceRequest request) {
        for (Class<? extends AbstractBalanceImpl> type : BALANCE_CLASSES) {
            AbstractBalanceImpl impl = (AbstractBalanceImpl) newInstance(type.getName());
            if (job.isInstance(impl) && impl.match(request)) {
                RequestContextUtils.clearRunningParams();
                return impl.balance(request).getBalances();
            }
        }
        throw EBExceiptionUtil.serviceException("no " + job.getSimpleName() + " class matches account " + request.getAcnt().getAccNo());
    }

    private static AbstractDetailImpl detailImpl(Class<?> job, BankDetailRequest request) {
        for (Class<? extends AbstractDetailImpl> type : DETAIL_CLASSES) {
            AbstractDetailImpl impl = (AbstractDetailImpl) newInstance(type.getName());
            if (job.isInstance(impl) && impl.match(request)) {
                RequestContextUtils.clearRunningParams();
                return impl;
            }
        }
        throw EBExceiptionUtil.serviceException("no " + job.getSimpleName() + " class matches account " + request.getAcnt().getAccNo());
    }

    private static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    private static BankBalanceRequest balanceRequest(String accNo, LocalDate from, LocalDate to) {
        BankBalanceRequest request = new BankBalanceRequest();
        request.setAcnt(acnt(accNo));
        request.setBankCurrency(accounts.get(accNo).getString("currency"));
        request.setStartDate(from);
        request.setEndDate(to);
        return request;
    }

    private static BankDetailRequest detailRequest(String accNo, LocalDate from, LocalDate to) {
        BankDetailRequest request = new BankDetailRequest();
        request.setAcnt(acnt(accNo));
        request.setBankCurrency(accounts.get(accNo).getString("currency"));
        request.setStartDate(from);
        request.setEndDate(to);
        return request;
    }

    private static BankAcnt acnt(String accNo) {
        JSONObject account = accounts.get(accNo);
        if (account == null) {
            throw EBExceiptionUtil.serviceException("account not in the settings: " + accNo);
        }
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo(accNo);
        acnt.setAccName(account.getString("accName"));
        acnt.setAreaCode(account.getString("areaCode"));
        acnt.setProvince(account.getString("province"));
        acnt.setCity(account.getString("city"));
        return acnt;
    }

    public static void main(String[] args) throws Exception {
        load(Paths.get(System.getProperty("settings", "stubs/host/settings.json")));
        String command = args.length > 0 ? args[0] : "";
        switch (command) {
            case "config":
                for (PropertyConfigItem item : config()) {
                    String value = item.getCurrentValue();
                    if (item.isAccNo()) {
                        StringBuilder values = new StringBuilder();
                        for (String accNo : accounts.keySet()) {
                            values.append(accNo).append('=').append(item.getCurrentValueWithObjectID(accNo)).append(' ');
                        }
                        value = values.toString().trim();
                    }
                    System.out.println(item.getKey() + " | " + (item.getMlName() == null ? "" : item.getMlName().getDescription()) + " | " + value);
                }
                break;
            case "areacode":
                System.out.println(args[1] + " branch " + areaCode(args[1]));
                break;
            case "balance":
                printBalances(balance(args[1]));
                break;
            case "hisbalance":
                printBalances(hisBalance(args[1], LocalDate.parse(args[2]), LocalDate.parse(args[3])));
                break;
            case "detail":
                printDetails(detail(args[1], args.length > 2 ? LocalDate.parse(args[2]) : LocalDate.now()));
                break;
            case "hisdetail":
                printDetails(hisDetail(args[1], LocalDate.parse(args[2]), LocalDate.parse(args[3])));
                break;
            case "financing":
                FinancingInfo info = financing(args[1], args[2], LocalDate.parse(args[3]));
                System.out.println(info.getBankFinancingSeqId() + " state=" + info.getState() + " msg=" + info.getStateMsg()
                        + " bankStatus=" + info.getBankStatus() + " bankMsg=" + info.getBankMsg() + " amount=" + info.getBackAmount());
                break;
            case "pay":
                List<PaymentInfo> payments = JSON.parseArray(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8), PaymentInfo.class);
                for (PaymentInfo payment : pay(payments)) {
                    System.out.println(payment.getBankDetailSeqId() + " " + payment.getImplClassName() + " state=" + payment.getState()
                            + " bankStatus=" + payment.getBankStatus() + " bankMsg=" + payment.getBankMsg() + " msg=" + payment.getStateMsg()
                            + " bankRef=" + payment.getBankRefID());
                }
                break;
            default:
                System.out.println("commands: config | areacode ACC | balance ACC | hisbalance ACC FROM TO | detail ACC [DATE]"
                        + " | hisdetail ACC FROM TO | financing ACC REF DATE | pay FILE.json   (dates yyyy-MM-dd; -Dsettings=FILE)");
        }
    }

    private static void printBalances(List<BalanceInfo> balances) {
        System.out.println(balances.size() + " balance(s)");
        for (BalanceInfo b : balances) {
            System.out.println((b.getBankAcnt() == null ? null : b.getBankAcnt().getAccNo()) + " " + b.getBankCurrency() + " " + b.getBalanceDateTime()
                    + " current=" + b.getCurrentBalance() + " available=" + b.getAvailableBalance() + " lastDay=" + b.getLastDayAvlBalance()
                    + " frozen=" + b.getFreezeBalance() + " deposit=" + b.getDepositBalance());
        }
    }

    private static void printDetails(List<DetailInfo> details) {
        System.out.println(details.size() + " detail(s)");
        for (DetailInfo d : details) {
            System.out.println(d.getTransDate() + " " + d.getTransTime() + " debit=" + d.getDebitAmount() + " credit=" + d.getCreditAmount()
                    + " balance=" + d.getBalance() + " opp=" + d.getOppAccNo() + " " + d.getOppAccName() + " | " + d.getExplanation()
                    + " | ref=" + d.getBankDetailNo() + " receipt=" + d.getReceiptNo());
        }
    }
}
