/*
 * Runs the query side against the bank's seeded data. This covers the settings list, branch code
 * lookup and the saving of the found code, and today's and history balances for normal, cash-pool
 * and fixed-deposit accounts. It also covers transaction details read day by day, by break point
 * and in cash-pool windows, financing status, every signing and cloud message mode, and errors the
 * bank reports. Expected amounts are fixed values from that data, compared by value through
 * assertAmount and totalled with sum. Tests that add bank rows or accounts remove them in a
 * finally block.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import bankstub.BankState;
import bankstub.KeyGen;
import kd.ebg.aqap.banks.cmb.opa.area.CMBStore;
import kd.ebg.aqap.banks.cmb.opa.service.areacode.AreaCodeImpl;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.model.bank.BankAcnt;

class QueryJobsTest extends BankTestSupport {
    private static final String MAIN = "755915720110101";
    private static final String PAYROLL = "755915720110202";
    private static final String BEIJING = "110915720110303";
    private static final String POOL_TOP = "755915720110404";
    private static final String POOL = "755915720110505";
    private static final String POOL_SH = "210915720110606";
    private static final String FIXED = "755915720110707";

    /**
     * Builds a day in the month and year the seeded transactions use.
     */
    private static LocalDate nov(int day) {
        return LocalDate.of(2026, 11, day);
    }

    private static void assertAmount(String expected, BigDecimal actual) {
        // A null actual fails with the message instead of throwing, and compareTo ignores scale.
        assertTrue(actual != null && new BigDecimal(expected).compareTo(actual) == 0, "expected " + expected + " but was " + actual);
    }

    private static <T> BigDecimal sum(List<T> rows, Function<T, BigDecimal> amount) {
        BigDecimal total = BigDecimal.ZERO;
        for (T row : rows) {
            // Null amounts are skipped, so a debit-only row adds nothing to a credit total.
            total = amount.apply(row) == null ? total : total.add(amount.apply(row));
        }
        return total;
    }

    @Test
    void settingsListAndValues() {
        Map<String, PropertyConfigItem> items = new HashMap<>();
        List<PropertyConfigItem> list = HostExample.config();
        // putIfAbsent keeps the first item for a key if the list repeats one, while the list
        // itself keeps its order, with accNoType first.
        list.forEach(item -> items.putIfAbsent(item.getKey(), item));
        assertEquals("accNoType", list.get(0).getKey());
        // accNoType is a per-account setting, so its value depends on the account: POOL reads
        // "aggregators" and FIXED reads "fixed".
        assertTrue(items.get("accNoType").isAccNo());
        assertEquals("aggregators", items.get("accNoType").getCurrentValueWithObjectID(POOL));
        assertEquals("fixed", items.get("accNoType").getCurrentValueWithObjectID(FIXED));
        assertEquals("true", items.get("CMB_OPA_IS_QUERY_DEPOSIT_BALANCE").getCurrentValueWithObjectID(MAIN));
        assertEquals("NORMAL", items.get("CLOUD_TYPE").getCurrentValue());
        assertEquals("DCTRSINF", items.get("cmb_opa_detail_choose").getCurrentValue());
    }

    @Test
    void branchLookup() {
        assertEquals("75", HostExample.areaCode(MAIN));
        // no city or province: the bank's NTACCBBK answer, saved for the account
        assertEquals("75", HostExample.areaCode(PAYROLL));
        // A stored code wins on later lookups, as branchLookupOrderAndSavedCode shows.
        assertEquals("75", ObjectPropertyService.getAccountValue(PAYROLL, "bank_area_code"));
    }

    @Test
    void todayBalanceNormal() {
        BalanceInfo b = HostExample.balance(MAIN).get(0);
        assertEquals(MAIN, b.getBankAcnt().getAccNo());
        assertAmount("1286450.00", b.getCurrentBalance());
        // Available equals current less frozen: 1286450.00 - 20000.00 = 1266450.00.
        assertAmount("1266450.00", b.getAvailableBalance());
        assertAmount("1286450.00", b.getLastDayAvlBalance());
        assertAmount("20000.00", b.getFreezeBalance());
        assertNull(HostExample.balance(BEIJING).get(0).getDepositBalance());
        // cash pool account through NTQACINF: its swept-up amount comes from NTQADINF
        ObjectPropertyService.setGlobalValue("cmb_opa_balance_choose", "normal");
        List<BalanceInfo> pool = HostExample.balance(POOL);
        assertEquals(1, pool.size());
        assertAmount("120000.00", pool.get(0).getCurrentBalance());
        // The deposit balance 57000.00 is the pool account's swept-up amount, while its current
        // balance stays 120000.00.
        assertAmount("57000.00", pool.get(0).getDepositBalance());
    }

    @Test
    void historyBalanceNormal() {
        List<BalanceInfo> rows = HostExample.hisBalance(MAIN, nov(1), nov(6));
        // One closing balance for each day of the range. A day without activity repeats the day
        // before, such as 1233650.50 twice, and the last value equals today's balance.
        String[] expected = {"1164350.50", "1289650.50", "1233650.50", "1233650.50", "1286450.00", "1286450.00"};
        assertEquals(expected.length, rows.size());
        for (int i = 0; i < expected.length; i++) {
            assertAmount(expected[i], rows.get(i).getCurrentBalance());
            assertEquals(nov(i + 1), rows.get(i).getBalanceDateTime().toLocalDate());
        }
        // A range with no data gives an empty list, not an error.
        assertEquals(0, HostExample.hisBalance(PAYROLL, LocalDate.of(2099, 1, 1), LocalDate.of(2099, 1, 5)).size());
    }

    @Test
    void todayBalanceCashPool() {
        BalanceInfo pool = HostExample.balance(POOL).get(0);
        assertAmount("120000.00", pool.getCurrentBalance());
        assertAmount("120000.00", pool.getAvailableBalance());
        BalanceInfo shanghai = HostExample.balance(POOL_SH).get(0);
        assertAmount("80000.00", shanghai.getCurrentBalance());
        // Unlike the main pool account, the second pool account's available balance, 75000.00,
        // sits below its current 80000.00.
        assertAmount("75000.00", shanghai.getAvailableBalance());
        assertAmount("80000.00", shanghai.getLastDayAvlBalance());

        // a relation holding two currencies answers a record for each
        BankState.Account usd = new BankState.Account();
        // A USD account (currency "32") is added under relation R0002 with 3000.00. The pool query
        // then answers two records, with the added currency second.
        usd.accnbr = "755915720119505";
        usd.kind = "cashpool";
        usd.prdnbr = "P0001";
        usd.rltnbr = "R0002";
        usd.ccynbr = "32";
        usd.balance = new BigDecimal("3000.00");
        bank.getState().accounts.add(usd);
        try {
            List<BalanceInfo> rows = HostExample.balance(POOL);
            assertEquals(2, rows.size());
            assertEquals("32", rows.get(1).getBankCurrency());
            assertAmount("3000.00", rows.get(1).getCurrentBalance());
        } finally {
            bank.getState().accounts.remove(usd);
        }
    }

    @Test
    void historyBalanceCashPool() {
        List<BalanceInfo> rows = HostExample.hisBalance(POOL, nov(1), nov(5));
        String[] expected = {"156500.00", "111500.00", "111500.00", "136500.00", "136500.00"};
        assertEquals(expected.length, rows.size());
        for (int i = 0; i < expected.length; i++) {
            assertAmount(expected[i], rows.get(i).getCurrentBalance());
        }
        assertEquals(0, HostExample.hisBalance(POOL_TOP, LocalDate.of(2099, 1, 1), LocalDate.of(2099, 1, 3)).size());
    }

    @Test
    void todayBalanceFixedDepositsOverPages() {
        List<BalanceInfo> rows = HostExample.balance(FIXED);
        // The three fixed deposits arrive over more than one page of replies and are collected in
        // order. For the second one, 300000.00 current splits into 200000.00 available and
        // 100000.00 frozen.
        assertEquals(3, rows.size());
        assertAmount("500000.00", rows.get(0).getCurrentBalance());
        assertAmount("300000.00", rows.get(1).getCurrentBalance());
        assertAmount("200000.00", rows.get(1).getAvailableBalance());
        assertAmount("100000.00", rows.get(1).getFreezeBalance());
        assertAmount("200000.00", rows.get(2).getCurrentBalance());
    }

    @Test
    void detailsDctrsinfDayByDayOverPages() {
        List<DetailInfo> day = HostExample.detail(MAIN, nov(5));
        assertEquals(7, day.size());
        assertAmount("73900.00", sum(day, DetailInfo::getCreditAmount));
        assertAmount("21100.50", sum(day, DetailInfo::getDebitAmount));
        assertAmount("1256650.50", day.get(0).getBalance());
        assertAmount("1286450.00", day.get(6).getBalance());
        assertEquals("310100000000789", day.get(0).getOppAccNo());
        // The receipt number is the account, the day with dashes, and K plus the sequence padded
        // to nine digits; sequence 990001 gives K000990001.
        assertEquals(MAIN + "-2026-11-05-K000000008", day.get(0).getReceiptNo());

        // PAYROLL has two rows in the month, a credit on day 3 and a debit on day 6, while BEIJING
        // has none.
        List<DetailInfo> month = HostExample.hisDetail(PAYROLL, nov(1), nov(30));
        assertEquals(2, month.size());
        assertAmount("120000.00", month.get(0).getCreditAmount());
        assertEquals(nov(3), month.get(0).getTransDate());
        assertAmount("98000.00", month.get(1).getDebitAmount());
        assertEquals(nov(6), month.get(1).getTransDate());
        assertEquals(0, HostExample.hisDetail(BEIJING, nov(1), nov(30)).size());
    }

    @Test
    void detailsByBreakPointOverPages() {
        // With trsQryByBreakPoint, MAIN's month comes back as 13 rows, from day 2 to day 5. The
        // last row's balance matches today's balance.
        ObjectPropertyService.setGlobalValue("cmb_opa_detail_choose", "trsQryByBreakPoint");
        List<DetailInfo> rows = HostExample.hisDetail(MAIN, nov(1), nov(30));
        assertEquals(13, rows.size());
        assertAmount("296700.00", sum(rows, DetailInfo::getCreditAmount));
        assertAmount("174600.50", sum(rows, DetailInfo::getDebitAmount));
        assertEquals(nov(2), rows.get(0).getTransDate());
        assertEquals(nov(5), rows.get(12).getTransDate());
        assertAmount("1286450.00", rows.get(12).getBalance());
    }

    @Test
    void receiptRepeatedOnALaterPageGetsASuffix() {
        // four rows on one day, three to a page; the first and the fourth carry the same reference
        List<BankState.Txn> added = new ArrayList<>();
        // Each pair is a time and a sequence number. Every row is a 10.00 credit on BEIJING.
        for (String[] row : new String[][] {{"090000", "990001"}, {"100000", "990002"}, {"110000", "990003"}, {"120000", "990001"}}) {
            BankState.Txn txn = new BankState.Txn();
            txn.accnbr = BEIJING;
            txn.date = "20261120";
            txn.time = row[0];
            txn.seq = Long.parseLong(row[1]);
            txn.amount = new BigDecimal("10.00");
            txn.dir = "C";
            txn.trscod = "CPAY";
            added.add(txn);
        }
        bank.getState().transactions.addAll(added);
        try {
            String receipt = BEIJING + "-2026-11-20-K000990001";
            List<DetailInfo> day = HostExample.detail(BEIJING, nov(20));
            assertEquals(receipt, day.get(0).getReceiptNo());
            // The repeat on the later page gets "-0001" appended. The same rows are then read
            // again in break-point mode, which must give the same suffix.
            assertEquals(receipt + "-0001", day.get(3).getReceiptNo());
            ObjectPropertyService.setGlobalValue("cmb_opa_detail_choose", "trsQryByBreakPoint");
            List<DetailInfo> breakPoint = HostExample.hisDetail(BEIJING, nov(20), nov(20));
            assertEquals(receipt, breakPoint.get(0).getReceiptNo());
            assertEquals(receipt + "-0001", breakPoint.get(3).getReceiptNo());
        } finally {
            // Removing the added rows keeps other tests' BEIJING details unchanged.
            bank.getState().transactions.removeAll(added);
        }
    }

    @Test
    void cashPoolDetailsInWeekWindowsOverPages() {
        // The month comes back in week windows, 9 rows in all. The last row, on day 13, carries
        // the pool's current 120000.00.
        List<DetailInfo> rows = HostExample.hisDetail(POOL, nov(1), nov(30));
        assertEquals(9, rows.size());
        assertAmount("73000.00", sum(rows, DetailInfo::getCreditAmount));
        assertAmount("109500.00", sum(rows, DetailInfo::getDebitAmount));
        assertEquals(nov(13), rows.get(8).getTransDate());
        assertAmount("120000.00", rows.get(8).getBalance());
        assertEquals(2, HostExample.hisDetail(POOL_SH, nov(1), nov(12)).size());
        assertEquals(0, HostExample.hisDetail(POOL_TOP, nov(20), nov(30)).size());
    }

    @Test
    void financingStatus() {
        FinancingInfo done = HostExample.financing(MAIN, "FIN202611100001", nov(10));
        assertEquals(FinancingState.SUCCESS, done.getState());
        // On success the bank's number, such as "F000000001", is reported as the message, and the
        // returned amount comes back as a string.
        assertEquals("F000000001", done.getBankMsg());
        assertAmount("100000.00", new BigDecimal(done.getBackAmount()));
        assertEquals(FinancingState.FAIL, HostExample.financing(MAIN, "FIN202611100002", nov(10)).getState());
        assertEquals(FinancingState.SUBMITED, HostExample.financing(PAYROLL, "FIN202611100003", nov(10)).getState());
        // This record is found only on a later page of the bank's reply, so paging must continue
        // until it appears.
        FinancingInfo secondPage = HostExample.financing(MAIN, "FIN202611100004", nov(10));
        assertEquals(FinancingState.SUCCESS, secondPage.getState());
        assertEquals("F000000004", secondPage.getBankMsg());
        assertAmount("20000.00", new BigDecimal(secondPage.getBackAmount()));
        // This local named bank hides the inherited bank field for the rest of the method.
        FinancingInfo bank = HostExample.financing(MAIN, "FIN202611120001", nov(12));
        assertEquals(FinancingState.SUBMITED, bank.getState());
        assertEquals("银行已受理", bank.getStateMsg());
        // The same id asked for on a different day is not found, and the state stays null.
        assertNull(HostExample.financing(MAIN, "FIN202611100001", nov(11)).getState());
    }

    @ParameterizedTest
    @CsvSource({"SM,NORMAL", "SM,SAAS", "RSA,NORMAL", "RSA,SAAS", "SM,PRE"})
    void everyMessageModeReachesTheBankAndBack(String signType, String cloudType) {
        if ("RSA".equals(signType)) {
            useRsa();
        }
        useCloud(cloudType);
        // NTACCBBK (no city or province) then DCTRSINF day by day
        List<DetailInfo> rows = HostExample.hisDetail(PAYROLL, nov(1), nov(30));
        assertEquals(2, rows.size());
        assertAmount("120000.00", rows.get(0).getCreditAmount());
        assertAmount("98000.00", rows.get(1).getDebitAmount());
        assertEquals("75", ObjectPropertyService.getAccountValue(PAYROLL, "bank_area_code"));
    }

    @Test
    void loginNameOfMultiByteCharactersKeysTheSmCipher() {
        // the SM2 user id and the SM4 IV are the first 16 bytes of the zero-padded login name
        String login = "招商银行测试01";
        // The login is registered with the bank and set as the request's login name. A correct
        // balance shows that both sides derived the same cipher keys from it.
        bank.getState().logins.put(login, "Sample Trading Co., Ltd.");
        RequestContextUtils.setBankParameter("lgnnam", login);
        assertAmount("1286450.00", HostExample.balance(MAIN).get(0).getCurrentBalance());
    }

    @Test
    void badSignatureIsRefused() throws Exception {
        Path other = Files.createTempDirectory("otherkeys");
        // KeyGen writes a second, unrelated key set into a temp directory. Using its user key as
        // ours makes the bank reject the signature with DCAT116.
        KeyGen.write(other);
        RequestContextUtils.setBankParameter("user_key_file", other.resolve("user_sm2.pri").toString());
        EBServiceException user = assertThrows(EBServiceException.class, () -> HostExample.balance(BEIJING));
        assertTrue(user.getMessage().contains("CDCServer: DCAT116"), user.getMessage());

        // Settings are reloaded so the user key is correct again. Under SAAS the platform key is
        // then swapped, which must also give DCAT116.
        loadSettings();
        useCloud("SAAS");
        RequestContextUtils.setBankParameter("platform_key_file", other.resolve("platform_sm2.pri").toString());
        EBServiceException platform = assertThrows(EBServiceException.class, () -> HostExample.balance(BEIJING));
        assertTrue(platform.getMessage().contains("CDCServer: DCAT116"), platform.getMessage());
    }

    @Test
    void branchLookupOrderAndSavedCode() {
        // a stored code wins over the city
        ObjectPropertyService.setAccountValue(MAIN, "bank_area_code", "21");
        assertEquals("21", HostExample.areaCode(MAIN));
        // the city before the province (prefix match), the province when no city; the found code is saved
        assertEquals("10", AreaCodeImpl.getInstance().getAreaCode(acnt(PAYROLL, "广东", "北京市")));
        assertEquals("10", ObjectPropertyService.getAccountValue(PAYROLL, "bank_area_code"));
        assertEquals("20", AreaCodeImpl.getInstance().getAreaCode(acnt(BEIJING, "广东省", "")));
        assertEquals("20", ObjectPropertyService.getAccountValue(BEIJING, "bank_area_code"));
        // a name the branch table does not know: no match, and the lookup fails
        assertNull(CMBStore.getInstance().matchCity("Atlantis"));
        EBServiceException city = assertThrows(EBServiceException.class, () -> AreaCodeImpl.getInstance().getAreaCode(acnt(FIXED, "", "Atlantis")));
        assertTrue(city.getMessage().contains("查询分行号失败"), city.getMessage());
        assertThrows(EBServiceException.class, () -> AreaCodeImpl.getInstance().getAreaCode(acnt(FIXED, "Atlantis", "")));
        assertNull(ObjectPropertyService.getAccountValue(FIXED, "bank_area_code"));
    }

    private static BankAcnt acnt(String accNo, String province, String city) {
        // Only account number, province and city are filled, which is all the branch lookup here
        // reads.
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo(accNo);
        acnt.setProvince(province);
        acnt.setCity(city);
        return acnt;
    }

    @Test
    void bankBusinessErrorIsReported() {
        // a stored branch the account is not at: NTQACINF answers ERR0002
        ObjectPropertyService.setAccountValue(BEIJING, "bank_area_code", "75");
        // The stored code is used without checking, so the balance query goes to branch 75, where
        // BEIJING is unknown, and the bank's ERR0002 text reaches the exception.
        EBServiceException balance = assertThrows(EBServiceException.class, () -> HostExample.balance(BEIJING));
        assertTrue(balance.getMessage().contains("ERR0002"), balance.getMessage());
        assertTrue(balance.getMessage().contains("account " + BEIJING + " not found at branch 75"), balance.getMessage());
        // a cash-pool relation the bank does not know: NTMTLQR3 answers ERR0005
        ObjectPropertyService.setAccountValue(POOL_SH, "CMB_CMP_RLTNBR", "R9999");
        // The stored relation R9999 replaces the pool account's own relation, and the bank's
        // message names it.
        EBServiceException pool = assertThrows(EBServiceException.class, () -> HostExample.balance(POOL_SH));
        assertTrue(pool.getMessage().contains("no transfer relation R9999"), pool.getMessage());
        // details report the bank's message too
        EBServiceException detail = assertThrows(EBServiceException.class, () -> HostExample.hisDetail(BEIJING, nov(1), nov(2)));
        assertTrue(detail.getMessage().contains("not found at branch 75"), detail.getMessage());
    }
}
