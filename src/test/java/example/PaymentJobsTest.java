/*
 * Sends single payments of each kind ("pay", "allocation", "linkPay", "overseaPay") through
 * HostExample.pay and checks the chosen implementation class, the final state, the bank's bookings
 * and the balance moves. It also tests PretreatmentImpl routing, PaymentUtil.handlePayFail's
 * handling of transport errors, parsing of refund status and refusals that happen before anything
 * is sent. Payments come from the payment helper, so their bank references follow "KD_D" plus the
 * id, and booking finds the bank's transaction by that reference. Balances are read before pay and
 * compared afterwards with assertMoved.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;


import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;

import bankstub.BankState;
import kd.ebg.aqap.banks.cmb.opa.service.payment.PaymentUtil;
import kd.ebg.aqap.banks.cmb.opa.service.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.allocation.AllocationPaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.company.CompanyPaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.company.QueryPayParser;
import kd.ebg.aqap.banks.cmb.opa.service.payment.linkpay.PaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.other.OtherPaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.other.OtherSinglePaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.oversea.OverseaPayImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.salary.SalaryPaymentImpl;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.service.file.PayAttachmentService;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.file.PayAttachment;

class PaymentJobsTest extends BankTestSupport {
    /**
     * USD is the only account the payment helper gives currency "32". Every other payer gets "10".
     */
    private static final String MAIN = "755915720110101";
    private static final String PAYROLL = "755915720110202";
    private static final String USD = "755915720110808";
    private static final String POOL_TOP = "755915720110404";
    private static final String POOL_CHILD = "755915720110505";
    private static final String OTHER_BANK = "440300000000123";

    /** A payment of kind bizType from accNo to payee (same bank or not), ids B/D + id. */
    private static PaymentInfo payment(String bizType, String accNo, String amount, String payee, boolean sameBank, String id) {
        // Batch id is "B" plus id, detail id "D" plus id, and the serial is always "1". A payment
        // with id "13A" therefore shows up at the bank as "KD_D13A".
        PaymentInfo p = new PaymentInfo();
        p.setBizType(bizType);
        p.setAccNo(accNo);
        p.setAccName("Sample Trading Co., Ltd.");
        p.setCurrency(USD.equals(accNo) ? "32" : "10");
        p.setAmount(new BigDecimal(amount));
        p.setExplanation("Payment " + id);
        p.setIncomeAccNo(payee);
        p.setIncomeAccName("Payee " + payee);
        p.setIncomeBankName(sameBank ? "Shenzhen Branch" : "Other Bank Shenzhen Branch");
        p.setIncomeBankAddress("Shenzhen");
        p.setIncomeCnaps("308584000013");
        p.setIncomeProvince("广东");
        p.setIncomeCity("深圳");
        p.setSameBank(sameBank);
        p.setBankBatchSeqId("B" + id);
        p.setBankDetailSeqId("D" + id);
        p.setBankSerialNo("1");
        return p;
    }

    private static BigDecimal balance(String accNo) {
        return bank.getState().find(accNo).balance;
    }

    /** The bank's booking on accNo carrying this reference, or null. */
    private static BankState.Txn booking(String accNo, String yurref) {
        // Calling equals on yurref rather than on t.yurref means transactions without a reference
        // are simply skipped. The first match is returned.
        return bank.getState().transactions.stream()
                .filter(t -> t.accnbr.equals(accNo) && yurref.equals(t.yurref)).findFirst().orElse(null);
    }

    /** Number of payment requests the bank has recorded (numbered 0000000001 upwards). */
    private static int requestCount() {
        int n = 0;
        // Counts request numbers from "0000000001" upwards until the first missing one; for
        // example, n=2 looks up "0000000003". A gap in the numbering ends the count early. The
        // 100000 cap bounds the loop.
        while (n < 100000 && bank.getState().request(String.format("%010d", n + 1)) != null) {
            n++;
        }
        return n;
    }

    private static void assertMoved(BigDecimal expected, BigDecimal before, String accNo) {
        // compareTo ignores scale, so 1000.0 and 1000.00 count as equal. The message shows the
        // actual movement.
        assertEquals(0, expected.compareTo(balance(accNo).subtract(before)), accNo + " moved " + balance(accNo).subtract(before));
    }

    @Test
    void corporatePaymentPaysSameAndOtherBankWaitsForBookingAndReportsForeignCurrency() {
        PaymentInfo same = payment("pay", MAIN, "1000.00", PAYROLL, true, "13A");
        PaymentInfo other = payment("pay", MAIN, "2500.50", OTHER_BANK, false, "13B");
        PaymentInfo later = payment("pay", MAIN, "3000.00", OTHER_BANK, false, "13C");
        // A booking time far in the future leaves this payment SUBMITED with status BNK, with
        // nothing booked.
        later.setBookingTime(LocalDateTime.of(2099, 1, 5, 10, 0));
        PaymentInfo foreign = payment("pay", USD, "800.00", "440300000000789", false, "13D");
        // The cmbForeignUser flag on the USD payment triggers the foreign-currency report, checked
        // after pay.
        PaymentInfoSysFiled.set(foreign, "cmbForeignUser", "true");
        BigDecimal main = balance(MAIN), payroll = balance(PAYROLL), usd = balance(USD);

        HostExample.pay(List.of(same, other, later, foreign));

        for (PaymentInfo p : List.of(same, other, foreign)) {
            assertEquals(CompanyPaymentImpl.class.getName(), p.getImplClassName());
            assertEquals(PaymentState.SUCCESS, p.getState(), p.getBankDetailSeqId());
        }
        assertEquals(PaymentState.SUBMITED, later.getState());
        assertEquals("BNK", bank.getState().request("N02030", "KD_D13C").reqsts);
        assertNull(booking(MAIN, "KD_D13C"));
        // MAIN falls by 1000.00 + 2500.50 = 3500.50; the delayed 3000.00 has not moved.
        assertMoved(new BigDecimal("-3500.50"), main, MAIN);
        assertMoved(new BigDecimal("1000.00"), payroll, PAYROLL);
        // The same-bank payment is booked as a credit, "C", on PAYROLL.
        assertEquals("C", booking(PAYROLL, "KD_D13A").dir);
        assertMoved(new BigDecimal("-800.00"), usd, USD);
        BankState.Request report = bank.getState().request("BB1REMQY", "KD_D13D");
        assertNotNull(report, "BB1FAMCK answered Y, so BB1REMQY must register the report");
        // The report's request number is saved on the payment as "rptNbr".
        assertEquals(report.reqnbr, PaymentInfoSysFiled.get(foreign, "rptNbr"));
    }

    @Test
    void allocationSweepsUpToPoolHeaderAndAllocatesDown() {
        // Both payments name POOL_CHILD as payer and POOL_TOP as payee. The subBizType alone sets
        // the direction: "up" sweeps money to the top account and "down" brings it back.
        PaymentInfo up = payment("allocation", POOL_CHILD, "10000.00", POOL_TOP, true, "14A");
        up.setSubBizType("up");
        PaymentInfo down = payment("allocation", POOL_CHILD, "4000.00", POOL_TOP, true, "14B");
        down.setSubBizType("down");
        BigDecimal child = balance(POOL_CHILD), top = balance(POOL_TOP);

        HostExample.pay(List.of(up, down));

        for (PaymentInfo p : List.of(up, down)) {
            assertEquals(AllocationPaymentImpl.class.getName(), p.getImplClassName());
            assertEquals(PaymentState.SUCCESS, p.getState(), p.getBankDetailSeqId());
        }
        // The sweep is booked on the child as a debit with transaction code CSTP.
        BankState.Txn sweep = booking(POOL_CHILD, "KD_D14A");
        assertEquals("D", sweep.dir);
        assertEquals("CSTP", sweep.trscod);
        assertEquals(0, new BigDecimal("10000.00").compareTo(sweep.amount));
        assertEquals("Sweep to pool header", sweep.narration);
        BankState.Txn allocation = booking(POOL_CHILD, "KD_D14B");
        assertEquals("C", allocation.dir);
        assertEquals("Allocation from pool header", allocation.narration);
        assertEquals("D", booking(POOL_TOP, "KD_D14B").dir);
        // The child nets -10000.00 + 4000.00 = -6000.00, and the top account gains the same.
        assertMoved(new BigDecimal("-6000.00"), child, POOL_CHILD);
        assertMoved(new BigDecimal("6000.00"), top, POOL_TOP);
    }

    @Test
    void linkPaymentPaysAndIsSettledByItsStatusQuery() {
        PaymentInfo other = payment("linkPay", MAIN, "1500.00", "440300000000456", false, "17A");
        PaymentInfo same = payment("linkPay", MAIN, "900.00", PAYROLL, true, "17B");
        BigDecimal main = balance(MAIN), payroll = balance(PAYROLL);

        HostExample.pay(List.of(other, same));

        for (PaymentInfo p : List.of(other, same)) {
            assertEquals(PaymentImpl.class.getName(), p.getImplClassName());
            assertEquals(PaymentState.SUCCESS, p.getState(), p.getBankDetailSeqId());
            // Each link payment's final state comes from an NTOPRLKP status query filed under its
            // bank reference with flag S.
            assertEquals("S", bank.getState().request("NTOPRLKP", p.getBankRefID()).rtnflg);
        }
        // MAIN pays 1500.00 + 900.00 = 2400.00, but only the same-bank 900.00 lands on PAYROLL.
        assertMoved(new BigDecimal("-2400.00"), main, MAIN);
        assertMoved(new BigDecimal("900.00"), payroll, PAYROLL);
    }

    @Test
    void overseasRemittanceCarriesTheAttachmentSetUploadedDirectlyAndThroughTheFrontEnd() throws Exception {
        // The same remittance runs under two cloud modes. The ids "18NORMAL" and "18PRE" differ,
        // so each pass makes its own request and takes its own balance reading.
        for (String mode : List.of("NORMAL", "PRE")) {
            useCloud(mode);
            PaymentInfo p = payment("overseaPay", USD, "1200.00", "DE89370400440532013000", false, "18" + mode);
            p.setPayCurrency("32");
            p.setActualAmount(new BigDecimal("1200.00"));
            p.setIncomeCountry("Germany");
            p.setIncomeSwiftCode("COBADEFFXXX");
            p.setPayerFeeType("01");
            p.setPayProperty("1");
            p.setTxCode("121010");
            // Both files come from stubs/host/attachments. They must reach the bank inside one
            // file set whose id is recorded on the remittance request.
            p.setFileList("invoice001.txt,contract001.txt");
            BigDecimal usd = balance(USD);

            HostExample.pay(List.of(p));

            assertEquals(OverseaPayImpl.class.getName(), p.getImplClassName());
            assertEquals(PaymentState.SUCCESS, p.getState(), mode);
            assertEquals("ortOperation", bank.getState().request(p.getBankRefID()).kind);
            assertMoved(new BigDecimal("-1200.00"), usd, USD);
            String setId = bank.getState().request(p.getBankRefID()).fileSetId;
            assertNotNull(setId, mode + ": remittance without attachment set");
            // Every attachment stored for the batch "B18" plus mode takes the file set id as its
            // bank reference.
            for (PayAttachment a : PayAttachmentService.getInstance().findByBankBatchSeqId("B18" + mode)) {
                assertEquals(setId, a.getBankRefID());
            }
            List<String> paths = bank.getState().fileSets.get(setId);
            assertEquals(2, paths.size(), mode);
            for (String name : List.of("invoice001.txt", "contract001.txt")) {
                // orElseThrow fails the test when no uploaded path ends with that file name. The
                // bytes must then match the local file exactly.
                String path = paths.stream().filter(s -> s.endsWith("/" + name)).findFirst().orElseThrow();
                assertArrayEquals(Files.readAllBytes(Paths.get("stubs/host/attachments", name)), bank.getState().files.get(path), mode + " " + name);
            }

            // the bank refuses the same remittance again, and the refusal reaches the caller
            EBServiceException again = assertThrows(EBServiceException.class, () -> HostExample.pay(List.of(p)), mode);
            assertTrue(again.getMessage().contains("duplicate reference"), again.getMessage());
        }
    }

    @Test
    void routingPicksTheClassByKindAndSettings() {
        // Observed rules: a salary with subBizType "reimburse" goes to OtherPaymentImpl.
        // Allocation goes to CompanyPaymentImpl when the allocation choice is BB1PAYOP. An
        // individual "pay" goes to OtherSinglePaymentImpl unless individual_to_company is "on".
        String[][] cases = {
                // bizType, subBizType, individual, allocation choice, individual_to_company, class
                {"salary", null, "false", "NTOPRBHT", "off", SalaryPaymentImpl.class.getName()},
                {"salary", "reimburse", "false", "NTOPRBHT", "off", OtherPaymentImpl.class.getName()},
                {"allocation", "up", "false", "BB1PAYOP", "off", CompanyPaymentImpl.class.getName()},
                {"allocation", "up", "false", "NTOPRBHT", "off", AllocationPaymentImpl.class.getName()},
                {"pay", null, "false", "NTOPRBHT", "off", CompanyPaymentImpl.class.getName()},
                {"pay", null, "true", "NTOPRBHT", "on", CompanyPaymentImpl.class.getName()},
                {"pay", null, "true", "NTOPRBHT", "off", OtherSinglePaymentImpl.class.getName()},
                {"linkPay", null, "false", "NTOPRBHT", "off", PaymentImpl.class.getName()},
                {"overseaPay", null, "false", "NTOPRBHT", "off", OverseaPayImpl.class.getName()}};
        for (String[] c : cases) {
            // Both settings are global and are set before each appendData call.
            ObjectPropertyService.setGlobalValue("cmb_opa_allocation_choose", c[3]);
            ObjectPropertyService.setGlobalValue("individual_to_company", c[4]);
            PaymentInfo p = payment(c[0], MAIN, "1.00", PAYROLL, true, "12");
            p.setSubBizType(c[1]);
            p.setIndividual(Boolean.parseBoolean(c[2]));
            new PretreatmentImpl().appendData(p);
            assertEquals(c[5], p.getImplClassName(), String.join(",", String.valueOf(c[0]), c[1], c[2], c[3], c[4]));
            // Every kind gets the same package key, built from the payer account as
            // "accNo=<account>;".
            assertEquals("accNo=" + MAIN + ";", p.getPackageKey());
        }
        PaymentInfo unknown = payment("cheque", MAIN, "1.00", PAYROLL, true, "12X");
        // An unknown kind such as "cheque" is refused, and no implementation class is recorded.
        assertThrows(EBServiceException.class, () -> new PretreatmentImpl().appendData(unknown));
        assertNull(unknown.getImplClassName());
    }

    @Test
    void transportErrorsFailOrStayUnknownByCode() {
        PaymentInfo listed = new PaymentInfo();
        // The text after "CDCServer: " splits into a code and a message. A listed code, such as
        // DCPG028, makes the payment FAIL with "limit exceeded" as its message.
        assertTrue(PaymentUtil.handlePayFail(new PaymentInfo[] {listed}, "CDCServer: DCPG028 limit exceeded", List.of("DCPG028")));
        assertEquals(PaymentState.FAIL, listed.getState());
        assertEquals("DCPG028", listed.getBankStatus());
        assertEquals("limit exceeded", listed.getBankMsg());
        PaymentInfo unlisted = new PaymentInfo();
        // A code missing from the list still counts as a transport error, so the call returns
        // true, but the state is UNKNOWN, not FAIL.
        assertTrue(PaymentUtil.handlePayFail(new PaymentInfo[] {unlisted}, "CDCServer: DCXX999 gateway busy", List.of("DCPG028")));
        assertEquals(PaymentState.UNKNOWN, unlisted.getState());
        assertEquals("DCXX999", unlisted.getBankStatus());
        PaymentInfo normal = new PaymentInfo();
        // A normal SUC0000 reply is not a transport error: the call returns false and the state
        // stays null.
        assertFalse(PaymentUtil.handlePayFail(new PaymentInfo[] {normal},
                "{\"response\":{\"head\":{\"resultcode\":\"SUC0000\"},\"body\":{}}}", List.of("DCPG028")));
        assertNull(normal.getState());

        // the bank's own transport fault on the pay path: an unknown login fails the payment
        ObjectPropertyService.setAccountValue(MAIN, "cmb_cmp_N02030_busmod", "00001");
        // The login NOBODY01 is unknown to the bank. The payment therefore fails with status
        // DCAT005 and nothing is booked.
        RequestContextUtils.setBankParameter("lgnnam", "NOBODY01");
        PaymentInfo p = payment("pay", MAIN, "10.00", OTHER_BANK, false, "DCAT");
        BigDecimal main = balance(MAIN);
        HostExample.pay(List.of(p));
        assertEquals(PaymentState.FAIL, p.getState());
        assertEquals("DCAT005", p.getBankStatus());
        assertMoved(BigDecimal.ZERO, main, MAIN);
    }

    @Test
    void refundedPaymentStateFollowsTheRefundSetting() {
        // reqSts FIN with rtnFlg B marks a payment returned by the payee bank.
        String reply = "{\"response\":{\"head\":{\"resultcode\":\"SUC0000\",\"resultmsg\":\"\"},"
                + "\"body\":{\"bb1payqrz1\":[{\"reqSts\":\"FIN\",\"rtnFlg\":\"B\",\"rtnNar\":\"returned by payee bank\"}]}}}";
        EBGLogger logger = EBGLogger.getInstance().getLogger(PaymentJobsTest.class);
        // The null case has to run first. Once cmb_opa_refund_state is set, nothing in the loop
        // clears it. Unset and "success" give SUCCESS, and only "fail" gives FAIL.
        for (String setting : new String[] {null, "success", "fail"}) {
            if (setting != null) {
                ObjectPropertyService.setGlobalValue("cmb_opa_refund_state", setting);
            }
            PaymentState expected = "fail".equals(setting) ? PaymentState.FAIL : PaymentState.SUCCESS;
            PaymentInfo corporate = payment("pay", MAIN, "1.00", OTHER_BANK, false, "RF");
            corporate.setBankRefID("KD_DRF");
            new QueryPayParser().parseQueryPay(new PaymentInfo[] {corporate}, reply, logger);
            assertEquals(expected, corporate.getState(), "BB1PAYQR refund, setting " + setting);
            assertEquals("B", corporate.getBankStatus());
            assertEquals("returned by payee bank", corporate.getBankMsg());
            // The biz map keeps the bank reference "KD_DRF" as the refund number.
            assertTrue(corporate.getBiz().containsValue("KD_DRF"), "refund number kept");

            PaymentInfo allocation = payment("allocation", POOL_CHILD, "1.00", POOL_TOP, true, "RA");
            // The allocation parser takes the status, flag and message directly instead of a
            // reply. It records the refund under "refund" as the payment's detail id, "D" plus
            // "RA".
            new kd.ebg.aqap.banks.cmb.opa.service.payment.allocation.QueryPayParser()
                    .parsePaymentState(new PaymentInfo[] {allocation}, "FIN", "B", "rolled back");
            assertEquals(expected, allocation.getState(), "NTHTXINF refund, setting " + setting);
            assertEquals("DRA", PaymentInfoSysFiled.get(allocation, "refund"));
        }
    }

    @Test
    void emptySummaryIsRefusedBeforeAnythingIsSent() {
        // Modes for both interfaces are preset on MAIN. Request and transaction counts are taken
        // before the loop, so anything sent during it would show.
        ObjectPropertyService.setAccountValue(MAIN, "cmb_cmp_N02030_busmod", "00001");
        ObjectPropertyService.setAccountValue(MAIN, "cmb_cmp_NTOPRLKP_busmod", "00001");
        int requests = requestCount();
        int txns = bank.getState().transactions.size();
        BigDecimal main = balance(MAIN);
        for (String kind : List.of("pay", "linkPay")) {
            PaymentInfo p = payment(kind, MAIN, "100.00", OTHER_BANK, false, "NS" + kind);
            // An empty explanation is refused for both "pay" and "linkPay" with the bank's
            // empty-summary message.
            p.setExplanation("");
            EBServiceException e = assertThrows(EBServiceException.class, () -> HostExample.pay(List.of(p)), kind);
            assertTrue(e.getMessage().contains("摘要不能为空"), e.getMessage());
        }
        // An unchanged count proves neither payment request reached the bank.
        assertEquals(requests, requestCount(), "the bank got a payment request");
        assertEquals(txns, bank.getState().transactions.size());
        assertMoved(BigDecimal.ZERO, main, MAIN);
    }

    @Test
    void paymentBeyondAvailableFundsFailsWithTheBanksMessage() {
        BankState.Account account = bank.getState().find(MAIN);
        BigDecimal before = account.balance;
        // One cent more than the free funds: with a balance of 1000.00 and 200.00 held, the amount
        // would be 800.01.
        BigDecimal tooMuch = before.subtract(account.held).add(new BigDecimal("0.01"));
        PaymentInfo p = payment("pay", MAIN, tooMuch.toPlainString(), OTHER_BANK, false, "NF");

        HostExample.pay(List.of(p));

        assertEquals(PaymentState.FAIL, p.getState());
        assertTrue(p.getBankMsg().contains("insufficient funds on account " + MAIN), p.getBankMsg());
        // The bank files the request under N02030 with flag F, books nothing, and the bank's
        // insufficient-funds message reaches the payment.
        assertEquals("F", bank.getState().request("N02030", "KD_DNF").rtnflg);
        assertNull(booking(MAIN, "KD_DNF"));
        assertMoved(BigDecimal.ZERO, before, MAIN);
    }
}
