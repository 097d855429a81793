/*
 * Sends batch payment files through HostExample.pay and checks what the bank keeps afterwards:
 * each item's state, the references, how balances moved and the business mode saved for the
 * account. Each test loads a sample JSON file through sample, which gives it a fresh batch id.
 * Requests the bank kept from earlier tests are found by reference, so they never match the new
 * batch. Balances are read before paying and compared after. The parser and BatchResultUtil tests
 * build PaymentInfo arrays by hand and call the helpers directly, without a payment run.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.alibaba.fastjson.JSON;

import bankstub.BankState;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.service.payment.BatchResultUtil;
import kd.ebg.aqap.banks.cmb.opa.service.payment.salary.QueryPayParser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;

/**
 * Payroll-other (NTAGCAPY), salary (NTAGCSAL) and BB6BTHHL batches through HostExample.pay against
 * the bank replacement, and the rules their status and item results rest on.
 */
class BatchPaymentJobsTest extends BankTestSupport {
    /**
     * ACC pays the payroll-other and salary batches and PAYROLL receives from them. PAYROLL is the
     * payer of BB6BTHHL and BEIJING its payee, and BEIJING's modes are changed in
     * severalModesFromTheBankAreRefusedBeforeSending.
     */
    private static final String ACC = "755915720110101";
    private static final String PAYROLL = "755915720110202";
    private static final String BEIJING = "110915720110303";

    /** A sample payment file with its own batch id (and detail ids batchId-1, batchId-2, ...). */
    private static List<PaymentInfo> sample(String file, String batchId) throws IOException {
        List<PaymentInfo> payments = JSON.parseArray(new String(Files.readAllBytes(Paths.get("stubs/host/payments", file)),
                StandardCharsets.UTF_8), PaymentInfo.class);
        for (int i = 0; i < payments.size(); i++) {
            payments.get(i).setBankBatchSeqId(batchId);
            payments.get(i).setBankDetailSeqId(batchId + "-" + (i + 1));
        }
        return payments;
    }

    /**
     * Returns the BigDecimal held in the bank state at the moment of the call. Tests keep it as a
     * before value and subtract it from a later reading.
     */
    private static BigDecimal balance(String accNo) {
        return bank.getState().find(accNo).balance;
    }

    /**
     * Only the first states.length payments are checked, and the failure message counts from 1.
     */
    private static void assertStates(List<PaymentInfo> payments, PaymentState... states) {
        for (int i = 0; i < states.length; i++) {
            assertEquals(states[i], payments.get(i).getState(), "payment " + (i + 1));
        }
    }

    @Test
    void otherBatchPaysEveryItemAndSavesFetchedMode() throws IOException {
        List<PaymentInfo> payments = sample("other-batch.json", "T15A");
        BigDecimal payer = balance(ACC);
        BigDecimal payee = balance(PAYROLL);

        HostExample.pay(payments);

        assertTrue(payments.get(0).getImplClassName().endsWith("other.OtherPaymentImpl"));
        assertStates(payments, PaymentState.SUCCESS, PaymentState.SUCCESS);
        // A batch item's bank reference is the batch reference "KD_" plus the batch id, shared by
        // every item, while the single payment in the next test uses the detail id.
        assertEquals("KD_T15A", payments.get(1).getBankRefID());
        // The bank files requests under their interface code and reference. FIN with return flag S
        // means the batch finished.
        BankState.Request request = bank.getState().request("N03020", "KD_T15A");
        assertEquals("FIN", request.reqsts);
        assertEquals("S", request.rtnflg);
        // The request number the bank assigned is saved among the payment's system fields under
        // "reqnbr".
        assertEquals(request.reqnbr, PaymentInfoSysFiled.get(payments.get(0), "reqnbr"));
        // trxseq is the item's position padded to eight digits, so the second item is "00000002".
        // BatchResultUtil.selectPaymentInfo matches on this.
        assertEquals("00000002", request.items.get(1).getString("trxseq"));
        assertEquals(new BigDecimal("1550.75"), payer.subtract(balance(ACC)));
        // The payer lost 1550.75 but PAYROLL gained only 1200.00, so the remaining 350.75 was
        // credited somewhere other than PAYROLL.
        assertEquals(new BigDecimal("1200.00"), balance(PAYROLL).subtract(payee));
        // The mode fetched from the bank is stored as an account value, and BankBusinessConfig
        // reads that same value back.
        assertEquals("00001", ObjectPropertyService.getAccountValue(ACC, "cmb_cmp_NTAGCAPY_busmod"));
        assertEquals("00001", BankBusinessConfig.getNTAGCAPYBusmod(ACC));
    }

    @Test
    void otherSinglePaysIndividualUnderItsDetailRef() throws IOException {
        List<PaymentInfo> payments = sample("other-single.json", "T16A");
        BigDecimal payer = balance(ACC);

        HostExample.pay(payments);

        PaymentInfo payment = payments.get(0);
        assertTrue(payment.getImplClassName().endsWith("other.OtherSinglePaymentImpl"));
        assertEquals(PaymentState.SUCCESS, payment.getState());
        assertEquals("S", payment.getBankStatus());
        // Individual single payments are sent under "KD_" plus the detail id, here "T16A-1", not
        // the batch id.
        assertEquals("KD_T16A-1", payment.getBankRefID());
        BankState.Request request = bank.getState().request("N03020", "KD_T16A-1");
        assertEquals("S", request.rtnflg);
        // The request holds exactly one item, numbered "00000001".
        assertEquals(1, request.items.size());
        assertEquals("00000001", request.items.get(0).getString("trxseq"));
        assertEquals(new BigDecimal("680.00"), payer.subtract(balance(ACC)));
    }

    @Test
    void salaryBatchFailsOnlyTheBadItem() throws IOException {
        List<PaymentInfo> payments = sample("salary.json", "T19A");
        BigDecimal payer = balance(ACC);
        BigDecimal payee = balance(PAYROLL);

        HostExample.pay(payments);

        assertTrue(payments.get(0).getImplClassName().endsWith("salary.SalaryPaymentImpl"));
        // Only the third item fails, because the bank has no payee account 755915720119999. The
        // batch as a whole still returns flag S, and the failure is reported per item.
        assertStates(payments, PaymentState.SUCCESS, PaymentState.SUCCESS, PaymentState.FAIL);
        assertEquals("ERR0002", payments.get(2).getBankStatus());
        assertEquals("account not found: 755915720119999", payments.get(2).getBankMsg());
        assertEquals("S", bank.getState().request("N03010", "KD_T19A").rtnflg);
        // 15500.00 leaves ACC but only 8000.00 reaches PAYROLL.
        assertEquals(new BigDecimal("15500.00"), payer.subtract(balance(ACC)));
        assertEquals(new BigDecimal("8000.00"), balance(PAYROLL).subtract(payee));
        assertEquals("00001", ObjectPropertyService.getAccountValue(ACC, "cmb_cmp_NTAGCSAL_busmod"));
        assertEquals("00001", BankBusinessConfig.getNTAGCSALBusmod(ACC));
    }

    @Test
    void bb6bthhlBatchChosenByImplClassNamePaysAndIsQueried() throws IOException {
        List<PaymentInfo> payments = sample("bb6bthhl.json", "T20A");
        // an item without a summary goes out without one
        payments.get(1).setExplanation(null);
        BigDecimal payer = balance(PAYROLL);
        BigDecimal payee = balance(BEIJING);

        HostExample.pay(payments);

        assertStates(payments, PaymentState.SUCCESS, PaymentState.SUCCESS);
        // BB6BTHHL items take their padded item number as bank reference, and the request is filed
        // under the bare batch id "T20A" with no "KD_" prefix.
        assertEquals("00000001", payments.get(0).getBankRefID());
        assertEquals("00000002", payments.get(1).getBankRefID());
        assertEquals("S", payments.get(1).getBankStatus());
        assertEquals(2, bank.getState().request("BB6BTHHL", "T20A").items.size());
        // PAYROLL is the payer here: it loses 9500.00 while BEIJING gains 4500.00.
        assertEquals(new BigDecimal("9500.00"), payer.subtract(balance(PAYROLL)));
        assertEquals(new BigDecimal("4500.00"), balance(BEIJING).subtract(payee));
        assertEquals("00001", ObjectPropertyService.getAccountValue(PAYROLL, "cmb_cmp_BB6BTHHL_busmod"));
        assertEquals("00001", BankBusinessConfig.getBB6BTHHLBusmod(PAYROLL));
    }

    @Test
    void approvalNeededLeavesBatchesSubmittedWithoutMovingMoney() throws IOException {
        // With cmb_cmp_isChecked set to "true", both batches stop at the AUT status. Every item
        // stays SUBMITED and no money moves.
        ObjectPropertyService.setGlobalValue("cmb_cmp_isChecked", "true");
        List<PaymentInfo> other = sample("other-batch.json", "T15B");
        List<PaymentInfo> salary = sample("salary.json", "T19B");
        BigDecimal payer = balance(ACC);

        HostExample.pay(other);
        HostExample.pay(salary);

        assertStates(other, PaymentState.SUBMITED, PaymentState.SUBMITED);
        assertStates(salary, PaymentState.SUBMITED, PaymentState.SUBMITED, PaymentState.SUBMITED);
        assertEquals("AUT", bank.getState().request("N03020", "KD_T15B").reqsts);
        assertEquals("AUT", bank.getState().request("N03010", "KD_T19B").reqsts);
        // Even the salary item that fails when the batch really runs stays in progress with the
        // bank's pending message, because the bank executes nothing yet.
        assertEquals("银行处理中", salary.get(2).getBankMsg());
        assertEquals(payer, balance(ACC));
    }

    @Test
    void wholeBatchFailureFetchesItemMessagesWhenSwitchedOn() throws IOException {
        // Every payee is rewritten to a same-bank account that does not exist, 75591572011990 plus
        // the index in the combined list, so the bank fails each item. With salary_fail_search_msg
        // on, each item's message names its own account instead of one batch-wide message.
        ObjectPropertyService.setGlobalValue("salary_fail_search_msg", "true");
        List<PaymentInfo> salary = sample("salary.json", "T19C");
        List<PaymentInfo> other = sample("other-batch.json", "T15C");
        List<PaymentInfo> all = new ArrayList<>(salary);
        all.addAll(other);
        for (int i = 0; i < all.size(); i++) {
            all.get(i).setIncomeAccNo("75591572011990" + i);
            all.get(i).setSameBank(true);
        }
        BigDecimal payer = balance(ACC);

        // The salary and payroll-other payments go to a single pay call.
        HostExample.pay(all);

        for (int i = 0; i < all.size(); i++) {
            assertEquals(PaymentState.FAIL, all.get(i).getState(), "payment " + (i + 1));
            assertEquals("F", all.get(i).getBankStatus());
            assertEquals("account not found: 75591572011990" + i, all.get(i).getBankMsg());
        }
        // The whole payroll-other batch ends with flag F, and ACC's balance is unchanged.
        assertEquals("F", bank.getState().request("N03020", "KD_T15C").rtnflg);
        assertEquals(payer, balance(ACC));
    }

    /**
     * The NTAGCINQ status rows the bank replacement cannot all produce, fed to both batch status
     * parsers as decrypted reply text. An empty expected state means the payments keep theirs.
     */
    @ParameterizedTest
    @CsvSource({
            "FIN, F, FAIL, 整批交易失败",
            "FIN, R, FAIL, 交易失败，企业审批否决。",
            "FIN, C, FAIL, 交易失败，企业撤销。",
            "FIN, D, FAIL, 交易失败，企业过期不审批。",
            "FIN, S, , ",
            "FIN, X, , ",
            "AUT, N, SUBMITED, 银行处理中",
            "NTE, N, SUBMITED, 银行处理中",
            "BNK, N, SUBMITED, 银行处理中",
            "OPR, S, , "})
    void batchStatusParsersMapEveryStatus(String reqsta, String rtnflg, PaymentState expected, String bankMsg) {
        // The reply's reqnbr 9999999998 differs from the 9999999999 stored on the first payment.
        // The expectations still hold, so the outcome does not depend on that number matching.
        String reply = "{\"response\":{\"head\":{\"resultcode\":\"SUC0000\",\"resultmsg\":\"\"},\"body\":{\"ntagcinqz\":"
                + "[{\"reqsta\":\"" + reqsta + "\",\"rtnflg\":\"" + rtnflg + "\",\"reqnbr\":\"9999999998\"}]}}}";
        // Two parsers are adapted to one BiConsumer shape: the salary parser's parse and the
        // payroll-other parser's parseQueryOtherPay.
        List<BiConsumer<PaymentInfo[], String>> parsers = List.of(new QueryPayParser()::parse,
                new kd.ebg.aqap.banks.cmb.opa.service.payment.other.QueryPayParser()::parseQueryOtherPay);
        for (BiConsumer<PaymentInfo[], String> parser : parsers) {
            // Each parser gets fresh payments with serials "1" and "2", so results from the first
            // parser cannot leak into the second.
            PaymentInfo[] payments = {new PaymentInfo(), new PaymentInfo()};
            for (int i = 0; i < payments.length; i++) {
                payments[i].setBankSerialNo(String.valueOf(i + 1));
            }
            // Seeding UNKNOWN, an empty status and the message "before" makes untouched payments
            // detectable. For FIN/S, FIN/X and OPR/S the expected state is empty, so both payments
            // must still read UNKNOWN, "before" and "".
            EBGBusinessUtils.setPaymentState(payments, PaymentState.UNKNOWN, "", "", "before");
            PaymentInfoSysFiled.set(payments[0], "reqnbr", "9999999999");

            parser.accept(payments, reply);

            for (PaymentInfo payment : payments) {
                // For example, the row FIN/R expects FAIL on both payments, with status "R" and
                // the refusal text as message. AUT/N expects SUBMITED.
                assertEquals(expected == null ? PaymentState.UNKNOWN : expected, payment.getState(), reqsta + "/" + rtnflg);
                assertEquals(expected == null ? "before" : bankMsg, payment.getBankMsg());
                assertEquals(expected == null ? "" : rtnflg, payment.getBankStatus());
            }
        }
    }

    @Test
    void itemRowsMatchPaymentsByPaddedSerial() {
        PaymentInfo[] payments = {new PaymentInfo(), new PaymentInfo()};
        payments[0].setBankSerialNo("1");
        payments[1].setBankSerialNo("12");

        // The serial is padded to eight digits before comparing: "1" matches "00000001" and "12"
        // matches "00000012". An unpadded "1" matches nothing, and so does an unused "00000003",
        // and both give null.
        assertSame(payments[0], BatchResultUtil.selectPaymentInfo(payments, "00000001"));
        assertSame(payments[1], BatchResultUtil.selectPaymentInfo(payments, "00000012"));
        assertNull(BatchResultUtil.selectPaymentInfo(payments, "00000003"));
        assertNull(BatchResultUtil.selectPaymentInfo(payments, "1"));
    }

    @Test
    void itemRowDifferingFromThePaymentLeavesItUnknown() throws IOException {
        List<PaymentInfo> payments = sample("other-batch.json", "T15D");
        HostExample.pay(payments);
        assertStates(payments, PaymentState.SUCCESS, PaymentState.SUCCESS);
        BankState.Request request = bank.getState().request("N03020", "KD_T15D");
        // After a successful run, the bank's stored items are altered: the first item's amount
        // becomes 1.00, and the second is renumbered 00000009 with status E.
        request.items.get(0).put("trsamt", "1.00");
        request.items.get(1).put("trxseq", "00000009");
        request.items.get(1).put("stscod", "E");

        // queryBatchDetails re-reads the bank's items and matches them to payments by padded
        // serial.
        BatchResultUtil.queryBatchDetails(payments.toArray(new PaymentInfo[0]));

        // The first payment becomes UNKNOWN because its row's amount no longer matches. The second
        // keeps SUCCESS because 00000009 matches no serial, so its E status is never applied.
        assertStates(payments, PaymentState.UNKNOWN, PaymentState.SUCCESS);
    }

    @Test
    void severalModesFromTheBankAreRefusedBeforeSending() throws IOException {
        BankState.Account other = bank.getState().find(BEIJING);
        // Giving BEIJING a second mode, 00002, makes all three batch kinds fail before sending,
        // with a message listing "00001,00002". The finally block removes the added modes so later
        // tests see a single mode again.
        other.busmods.put("N03010", new ArrayList<>(List.of("00002")));
        other.busmods.put("N03020", new ArrayList<>(List.of("00002")));
        try {
            BigDecimal payer = balance(ACC);
            BigDecimal payroll = balance(PAYROLL);
            // Each row holds: file, batch id, interface code, request reference, the account whose
            // saved mode is checked, and that setting's key.
            String[][] cases = {{"other-batch.json", "T15E", "N03020", "KD_T15E", ACC, "cmb_cmp_NTAGCAPY_busmod"},
                    {"salary.json", "T19E", "N03010", "KD_T19E", ACC, "cmb_cmp_NTAGCSAL_busmod"},
                    {"bb6bthhl.json", "T20E", "BB6BTHHL", "T20E", PAYROLL, "cmb_cmp_BB6BTHHL_busmod"}};
            for (String[] c : cases) {
                List<PaymentInfo> payments = sample(c[0], c[1]);
                EBServiceException e = assertThrows(EBServiceException.class, () -> HostExample.pay(payments), c[0]);
                assertTrue(e.getMessage().contains("00001,00002"), e.getMessage());
                // No request reached the bank and no mode was saved, and the later balance checks
                // show no money moved.
                assertNull(bank.getState().request(c[2], c[3]), c[0]);
                assertNull(ObjectPropertyService.getAccountValue(c[4], c[5]), c[0]);
            }
            assertEquals(payer, balance(ACC));
            assertEquals(payroll, balance(PAYROLL));
        } finally {
            other.busmods.remove("N03010");
            other.busmods.remove("N03020");
        }
    }
}
