// Replacement of the bank's direct-connect server: payments, their status queries, payment reports and attachment upload.
package bankstub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import static bankstub.QueryFunctions.body;
import static bankstub.QueryFunctions.first;
import static bankstub.QueryFunctions.list;

import bankstub.BankServer.Call;
import bankstub.BankServer.Fault;
import bankstub.BankState.Account;
import bankstub.BankState.Request;

class PaymentFunctions {
    /** the bank's code of its home currency */
    static final String RMB = "10";
    /** status row keys: request number, status, return flag, error code, error text */
    private static final String[] LOWER = {"reqnbr", "reqsts", "rtnflg", "errcod", "errtxt"};
    private static final String[] CAMEL = {"reqNbr", "reqSts", "rtnFlg", "errCod", "errTxt"};

    private final BankState state;

    private PaymentFunctions(BankState state) {
        this.state = state;
    }

    static void register(BankServer server) {
        PaymentFunctions p = new PaymentFunctions(server.getState());
        server.register("BB1FAMCK", p::bb1famck);
        server.register("BB1REMQY", p::bb1remqy);
        server.register("BB1PAYOP", p::bb1payop);
        server.register("BB1PAYQR", p::bb1payqr);
        server.register("NTOPRBHT", p::ntoprbht);
        server.register("NTHTXINF", p::nthtxinf);
        server.register("NTOPRLKP", p::ntoprlkp);
        server.register("NTLKPINF", p::ntlkpinf);
        server.register("NTAGCAPY", p::ntagcapy);
        server.register("NTAGCSAL", p::ntagcsal);
        server.register("NTAGCINQ", p::ntagcinq);
        server.register("NTAGDINF", p::ntagdinf);
        server.register("BB6BTHHL", p::bb6bthhl);
        server.register("BB6BTHQR", p::bb6bthqr);
        server.register("ortOperation", p::ortOperation);
        server.register("ortQuery", p::ortQuery);
        server.register("FILUPIFS", p::filupifs);
    }

    /** A payment must be reported when it goes to another bank in a foreign currency. */
    JSONObject bb1famck(Call call) {
        JSONObject x = first(call.body, "bb1famckx1");
        boolean report = !RMB.equals(x.getString("ccyNbr")) && state.find(x.getString("crtAcc")) == null;
        JSONObject row = new JSONObject();
        row.put("rptFlg", report ? "Y" : "N");
        return body("bb1famckz1", list(row));
    }

    /** Registers the report; its request number is the report number. */
    JSONObject bb1remqy(Call call) {
        JSONObject x = first(call.body, "bb1remqyx1");
        state.account(x.getString("dbtAcc"));
        Request report = state.newRequest("BB1REMQY", x.getString("yurRef"));
        finish(report, "S", "", "");
        JSONObject row = new JSONObject();
        row.put("rptNbr", report.reqnbr);
        return body("bb1remqyz1", list(row));
    }

    JSONObject bb1payop(Call call) {
        JSONObject x = first(call.body, "bb1payopx1");
        Request r = single(first(call.body, "bb1paybmx1").getString("busCod"), x.getString("yurRef"),
                later(x.getString("eptDat"), x.getString("eptTim")), x.getString("dbtAcc"), null, x.getString("ccyNbr"),
                x.getString("crtAcc"), x.getString("crtNam"), x.getString("crtBnk"), "Y".equals(x.getString("bnkFlg")),
                x.getString("trsAmt"), x.getString("nusAge"));
        return body("bb1payopz1", status(r, CAMEL));
    }

    JSONObject bb1payqr(Call call) {
        JSONObject x = first(call.body, "bb1payqrx1");
        return body("bb1payqrz1", status(state.request(x.getString("busCod"), x.getString("yurRef")),
                "reqNbr", "reqSts", "rtnFlg", null, "rtnNar"));
    }

    /** Allocation between two of the bank's accounts: U sweeps up to the counter account, D allocates down from it. */
    JSONObject ntoprbht(Call call) {
        JSONObject x = call.body.getJSONObject("ntoprhtxx1");
        String narration = "U".equals(x.getString("trxdir")) ? "Sweep to pool header" : "Allocation from pool header";
        Request r = single("NTOPRBHT", x.getString("yurref"), later(x.getString("eptdat"), null),
                x.getString("eacnbr"), x.getString("bbknbr"), null, x.getString("mumeac"), "", "", true,
                x.getString("trxamt"), narration);
        return body("ntoprbhtz1", status(r, LOWER));
    }

    JSONObject nthtxinf(Call call) {
        return body("nthtxinfz1", status(state.request(first(call.body, "nthtxinfx1").getString("reqnbr")), LOWER));
    }

    JSONObject ntoprlkp(Call call) {
        JSONObject x = first(call.body, "ntoprlkpx1");
        Request r = single("NTOPRLKP", x.getString("yurref"), later(x.getString("eptdat"), x.getString("epttim")),
                x.getString("accnbr"), null, x.getString("ccynbr"), x.getString("crtacc"), x.getString("crtnam"),
                x.getString("crtbnk"), "Y".equals(x.getString("bnkflg")), x.getString("trsamt"), x.getString("nusage"));
        return body("ntoprlkpz1", status(r, LOWER));
    }

    JSONObject ntlkpinf(Call call) {
        return body("ntlkpinfz1", status(state.request("NTOPRLKP", first(call.body, "ntlkpinfx1").getString("yurref")), LOWER));
    }

    JSONObject ntagcapy(Call call) {
        return body("ntagcapyz1", status(batch("N03020", call.body.getJSONObject("ntagcagcx1"), call.body.getJSONArray("ntagcdtly1")), LOWER));
    }

    JSONObject ntagcsal(Call call) {
        return body("ntagcsalz1", status(batch("N03010", call.body.getJSONObject("ntagcagcx1"), call.body.getJSONArray("ntagcdtly1")), LOWER));
    }

    JSONObject ntagcinq(Call call) {
        JSONObject y = call.body.getJSONObject("ntagcinqy1");
        return body("ntagcinqz", status(state.request(y.getString("buscod"), y.getString("yurref")), "reqnbr", "reqsta", "rtnflg"));
    }

    JSONObject ntagdinf(Call call) {
        return body("ntagcdtly1", items(state.request(call.body.getJSONObject("ntagdinfy1").getString("reqnbr"))));
    }

    JSONObject bb6bthhl(Call call) {
        return body("bb6bthhlz1", status(batch("BB6BTHHL", first(call.body, "bb6cdcbhx1"), call.body.getJSONArray("bb6cdcdlx1")), LOWER));
    }

    JSONObject bb6bthqr(Call call) {
        return body("bb6bthqrz1", items(state.request("BB6BTHHL", first(call.body, "bb6bthqrx1").getString("yurref"))));
    }

    /** Remittance abroad: paid from an account in the currency sent (no exchange); the ormLgcId is the request number. */
    JSONObject ortOperation(Call call) {
        JSONObject x = first(call.body, "opertRequest");
        Request r = single("ortOperation", x.getString("applyNo"), later(x.getString("expectDate"), null),
                x.getString("sendAccount"), null, x.getString("sendCurrency"), x.getString("remittanceAccount"),
                x.getString("remittanceName"), x.getString("remittanceSwiftCode"), false, x.getString("transAmt"),
                x.getString("remittanceInfo"));
        r.fileSetId = x.getString("attachFileSetId");
        JSONObject row = new JSONObject();
        row.put("code", "F".equals(r.rtnflg) ? r.errcod : "0000");
        row.put("message", r.errtxt);
        row.put("ormLgcId", r.reqnbr);
        return body("opertResponse", list(row));
    }

    JSONObject ortQuery(Call call) {
        Request r = state.request(first(call.body, "queryRequest").getString("ormLgcId"));
        JSONArray rows = new JSONArray();
        if (r != null) {
            JSONObject row = new JSONObject();
            row.put("status", "FIN".equals(r.reqsts) ? r.rtnflg : "P");
            row.put("message", r.errtxt);
            rows.add(row);
        }
        return body("queryResponse", rows);
    }

    /** Attachment set of the files uploaded with this message (direct) or named by their front-end paths (PRE). */
    JSONObject filupifs(Call call) {
        List<String> paths = call.files.isEmpty() ? call.body.getJSONArray("filearray").toJavaList(String.class) : call.files;
        JSONObject row = new JSONObject();
        row.put("setId", state.fileSet(paths));
        return body("fileList", list(row));
    }

    /**
     * One payment. Refused (FIN/F) for an unknown payer, another currency, an unknown payee at this
     * bank or too little money; booked for later (BNK) moves nothing yet; else paid at once (FIN/S).
     */
    private Request single(String kind, String yurref, boolean later, String payerAcc, String bbknbr, String ccy,
                           String payeeAcc, String payeeName, String payeeBank, boolean sameBank, String amount, String narration) {
        Request r = state.newRequest(kind, yurref);
        try {
            Account payer = payer(payerAcc, bbknbr, ccy);
            if (later) {
                payee(payeeAcc, sameBank);
                r.reqsts = "BNK";
            } else {
                transfer(payer, payeeAcc, payeeName, payeeBank, sameBank, new BigDecimal(amount), "NTOPRBHT".equals(kind) ? "CSTP" : "TRFR", narration, yurref);
                finish(r, "S", "", "");
            }
        } catch (Fault e) {
            finish(r, "F", e.code, e.getMessage());
        }
        return r;
    }

    /**
     * A batch (summary x, items). An unknown payer or another currency refuses it whole (FIN/F, all
     * items E). Approval needed (grtflg Y) leaves it AUT with items I, a later booking BNK with items
     * A; nothing moves. Otherwise each item is paid that can be: FIN/S when any was, failed items E;
     * FIN/F when none was.
     */
    private Request batch(String kind, JSONObject x, JSONArray items) {
        Request r = state.newRequest(kind, x.getString("yurref"));
        String waiting = "Y".equals(x.getString("grtflg")) ? "I" : later(x.getString("eptdat"), x.getString("epttim")) ? "A" : null;
        Account payer = null;
        Fault refused = null;
        try {
            payer = payer(x.getString("accnbr"), x.getString("bbknbr"), x.getString("ccynbr"));
        } catch (Fault e) {
            refused = e;
        }
        Fault failed = null;
        boolean paid = false;
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject row = new JSONObject();
            for (String key : new String[] {"trxseq", "accnbr", "accnam", "trsamt"}) {
                row.put(key, item.getString(key));
            }
            row.put("stscod", waiting == null ? "S" : waiting);
            row.put("errcod", "");
            row.put("errdsp", "");
            try {
                if (refused != null) {
                    throw refused;
                }
                if (waiting == null) {
                    String narration = item.containsKey("trsdsp") ? item.getString("trsdsp") : x.getString("nusage");
                    transfer(payer, item.getString("accnbr"), item.getString("accnam"), item.getString("eacbnk"),
                            "Y".equals(item.getString("bnkflg")), new BigDecimal(item.getString("trsamt")), "TRFR", narration, r.yurref);
                    paid = true;
                }
            } catch (Fault e) {
                failed = e;
                row.put("stscod", "E");
                row.put("errcod", e.code);
                row.put("errdsp", e.getMessage());
            }
            r.items.add(row);
        }
        if (refused == null && waiting != null) {
            r.reqsts = "I".equals(waiting) ? "AUT" : "BNK";
        } else if (paid) {
            finish(r, "S", "", "");
        } else {
            finish(r, "F", failed == null ? "ERR0001" : failed.code, failed == null ? "no items" : failed.getMessage());
        }
        return r;
    }

    private Account payer(String accnbr, String bbknbr, String ccy) {
        Account payer = state.account(accnbr, bbknbr);
        state.checkCurrency(payer, ccy);
        return payer;
    }

    /** The payee if it is one of this bank's accounts; null for another bank's account. */
    private Account payee(String accnbr, boolean sameBank) {
        Account payee = state.find(accnbr);
        if (payee == null && sameBank) {
            throw new Fault("ERR0002", "account not found: " + accnbr);
        }
        return payee;
    }

    /** Moves the money: a debit on the payer and, for a payee at this bank, the credit. */
    private void transfer(Account payer, String payeeAcc, String payeeName, String payeeBank, boolean sameBank,
                          BigDecimal amount, String trscod, String narration, String yurref) {
        Account payee = payee(payeeAcc, sameBank);
        if (payee != null) {
            state.checkCurrency(payee, payer.ccynbr);
        }
        if (amount.compareTo(payer.balance.subtract(payer.held)) > 0) {
            throw new Fault("ERR0006", "insufficient funds on account " + payer.accnbr);
        }
        String text = narration == null ? "" : narration;
        state.book(payer, "D", amount, trscod, payeeAcc, payee != null ? payee.name : payeeName == null ? "" : payeeName,
                payeeBank == null ? "" : payeeBank, text, yurref);
        if (payee != null) {
            state.book(payee, "C", amount, trscod, payer.accnbr, payer.name, "", text, yurref);
        }
    }

    private static void finish(Request r, String rtnflg, String errcod, String errtxt) {
        r.reqsts = "FIN";
        r.rtnflg = rtnflg;
        r.errcod = errcod;
        r.errtxt = errtxt;
    }

    /** The request's status row under the given keys (in the order of LOWER; null skips one); empty when unknown. */
    private static JSONArray status(Request r, String... keys) {
        JSONArray rows = new JSONArray();
        if (r != null) {
            String[] values = {r.reqnbr, r.reqsts, r.rtnflg, r.errcod, r.errtxt};
            JSONObject row = new JSONObject();
            for (int i = 0; i < keys.length; i++) {
                if (keys[i] != null) {
                    row.put(keys[i], values[i]);
                }
            }
            rows.add(row);
        }
        return rows;
    }

    private static JSONArray items(Request r) {
        JSONArray rows = new JSONArray();
        if (r != null) {
            rows.addAll(r.items);
        }
        return rows;
    }

    /** Booked for later: the expected date (and time) lies after now. */
    private static boolean later(String eptdat, String epttim) {
        if (eptdat == null || eptdat.isEmpty()) {
            return false;
        }
        String when = eptdat + (epttim == null || epttim.isEmpty() ? "000000" : epttim);
        return when.compareTo(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))) > 0;
    }
}
