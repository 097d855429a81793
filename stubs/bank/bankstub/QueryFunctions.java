// Replacement of the bank's direct-connect server: branch, balance, transaction, financing and business-mode queries.
package bankstub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import bankstub.BankServer.Call;
import bankstub.BankServer.Fault;
import bankstub.BankState.Account;
import bankstub.BankState.Order;
import bankstub.BankState.Txn;

class QueryFunctions {
    /** rows per page of the paged transaction queries */
    static final int PAGE = 3;
    /** rows per page of the financing query */
    static final int ORDER_PAGE = 2;

    private final BankState state;

    private QueryFunctions(BankState state) {
        this.state = state;
    }

    static void register(BankServer server) {
        QueryFunctions q = new QueryFunctions(server.getState());
        server.register("NTACCBBK", q::ntaccbbk);
        server.register("NTQACINF", q::ntqacinf);
        server.register("NTQADINF", q::ntqadinf);
        server.register("NTQABINF", q::ntqabinf);
        server.register("NTMTLQR3", q::ntmtlqr3);
        server.register("NTMTLHBL", q::ntmtlhbl);
        server.register("QryNonSettleAccounts", q::qryNonSettleAccounts);
        server.register("DCTRSINF", q::dctrsinf);
        server.register("trsQryByBreakPoint", q::trsQryByBreakPoint);
        server.register("NTMTLTRS", q::ntmtltrs);
        server.register("NTQRYQDI", q::ntqryqdi);
        server.register("DCLISMOD", q::dclismod);
    }

    JSONObject ntaccbbk(Call call) {
        Account account = state.account(call.body.getString("fctval"));
        JSONObject row = new JSONObject();
        row.put("fctval", account.accnbr);
        row.put("bbknbr", account.bbknbr);
        return body("ntaccbbkz", list(row));
    }

    JSONObject ntqacinf(Call call) {
        JSONObject x = first(call.body, "ntqacinfx");
        Account account = state.account(x.getString("accnbr"), x.getString("bbknbr"));
        state.checkCurrency(account, x.getString("ccynbr"));
        String yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
        JSONObject row = new JSONObject();
        row.put("accnbr", account.accnbr);
        row.put("ccynbr", account.ccynbr);
        row.put("accblv", amt(state.balanceAt(account, dayEnd(yesterday))));
        row.put("onlblv", amt(account.balance));
        row.put("avlblv", amt(account.balance.subtract(account.held)));
        row.put("hldblv", amt(account.held));
        row.put("intcod", account.intcod);
        return body("ntqacinfz", list(row));
    }

    JSONObject ntqadinf(Call call) {
        JSONObject x = first(call.body, "ntqadinfx");
        Account account = state.account(x.getString("accnbr"), x.getString("bbknbr"));
        state.checkCurrency(account, x.getString("ccynbr"));
        JSONObject row = new JSONObject();
        row.put("avlblv", amt(state.pooledAt(account, dayEnd(BankState.today()))));
        return body("ntqadinfz", list(row));
    }

    JSONObject ntqabinf(Call call) {
        JSONObject y = call.body.getJSONObject("ntqabinfy");
        Account account = state.account(y.getString("accnbr"), y.getString("bbknbr"));
        state.checkCurrency(account, y.getString("ccynbr"));
        JSONArray rows = new JSONArray();
        for (String day : days(y.getString("bgndat"), y.getString("enddat"))) {
            JSONObject row = new JSONObject();
            row.put("accnbr", account.accnbr);
            row.put("balamt", amt(state.balanceAt(account, dayEnd(day))));
            row.put("trsdat", day);
            rows.add(row);
        }
        return body("ntqabinfz", rows);
    }

    JSONObject ntmtlqr3(Call call) {
        JSONObject x = first(call.body, "ntmtlqr3x1");
        String prdnbr = x.getString("prdnbr");
        String rltnbr = x.getString("rltnbr");
        JSONArray z1 = new JSONArray();
        JSONArray z3 = new JSONArray();
        // one record per account under the relation (one per currency)
        for (Account a : state.accounts) {
            if ("cashpool".equals(a.kind) && a.prdnbr.equals(prdnbr) && a.rltnbr.equals(rltnbr)) {
                JSONObject row = new JSONObject();
                row.put("nomlmt", amt(a.balance.add(a.limit)));
                row.put("avlnom", amt(a.balance));
                row.put("ccynbr", a.ccynbr);
                z1.add(row);
                JSONObject sub = new JSONObject();
                sub.put("subbal", amt(a.balance.subtract(a.held)));
                z3.add(sub);
            }
        }
        if (z1.isEmpty()) {
            throw new Fault("ERR0005", "no transfer relation " + rltnbr + " in cash pool product " + prdnbr);
        }
        JSONObject body = body("ntmtlqr3z1", z1);
        body.put("ntmtlqr3z3", z3);
        return body;
    }

    JSONObject ntmtlhbl(Call call) {
        JSONObject y = first(call.body, "ntmtlhbly1");
        Account account = poolAccount(y.getString("eacnbr"), y.getString("bbknbr"));
        JSONArray rows = new JSONArray();
        for (String day : days(y.getString("begdat"), y.getString("enddat"))) {
            JSONObject row = new JSONObject();
            row.put("eacnbr", account.accnbr);
            row.put("nmlbal", amt(state.balanceAt(account, dayEnd(day))));
            row.put("idabal", amt(state.pooledAt(account, dayEnd(day))));
            row.put("prcdat", day);
            row.put("ccynbr", account.ccynbr);
            rows.add(row);
        }
        return body("ntmtlhblz1", rows);
    }

    /** One deposit under the card per page; ctnKey names the next deposit. */
    JSONObject qryNonSettleAccounts(Call call) {
        JSONObject x = first(call.body, "QueryNoSettlementAccountsX1");
        Account account = state.account(x.getString("cardNbr"));
        state.checkCurrency(account, x.getString("currencyNbr"));
        int index = 0;
        JSONArray y1 = call.body.getJSONArray("QueryNoSettlementAccountsY1");
        if (y1 != null && !y1.isEmpty() && "Y".equals(y1.getJSONObject(0).getString("ctnFlag"))) {
            String ctnKey = y1.getJSONObject(0).getString("ctnKey");
            index = -1;
            for (int i = 0; i < account.deposits.size(); i++) {
                if (account.deposits.get(i).subnbr.equals(ctnKey)) {
                    index = i;
                }
            }
            if (index < 0) {
                throw new Fault("ERR0001", "unknown ctnKey " + ctnKey);
            }
        }
        JSONArray z1 = new JSONArray();
        if (index < account.deposits.size()) {
            BankState.Deposit deposit = account.deposits.get(index);
            JSONObject row = new JSONObject();
            row.put("currencyNbr", account.ccynbr);
            row.put("onlineBalance", amt(deposit.amount));
            row.put("availableBalance", amt(deposit.amount.subtract(deposit.held)));
            row.put("freezeBalance", amt(deposit.held));
            row.put("postedBalance", amt(deposit.amount));
            z1.add(row);
        }
        JSONObject next = new JSONObject();
        boolean more = index + 1 < account.deposits.size();
        next.put("ctnFlag", more ? "Y" : "N");
        next.put("ctnKey", more ? account.deposits.get(index + 1).subnbr : "");
        JSONObject body = body("QueryNoSettlementAccountsZ1", z1);
        body.put("QueryNoSettlementAccountsY1", list(next));
        return body;
    }

    /** One day; trsseq is the 1-based position to start from, the reply's trsseq the last row sent. */
    JSONObject dctrsinf(Call call) {
        JSONObject b = call.body;
        Account account = state.account(b.getString("accnbr"), b.getString("bbknbr"));
        String day = digits(b.getString("trsdat"));
        List<Txn> txns = state.txns(account, day, day);
        int start = Math.max(1, Integer.parseInt(b.getString("trsseq")));
        int end = Math.min(txns.size(), start - 1 + PAGE);
        JSONArray rows = new JSONArray();
        for (int i = start - 1; i < end; i++) {
            Txn txn = txns.get(i);
            JSONObject row = new JSONObject();
            row.put("etydat", txn.date);
            row.put("etytim", txn.time);
            row.put("naryur", txn.narration);
            row.put("busnar", txn.narration);
            row.put("nusage", txn.narration);
            row.put("trsamt", amt(txn.amount));
            row.put("amtcdr", txn.dir);
            row.put("trsblv", amt(state.balanceAt(account, txn.key())));
            row.put("rpynam", txn.oppname);
            row.put("rpyacc", txn.oppacc);
            row.put("rpybbn", branchOf(txn.oppacc));
            row.put("rpybnk", txn.oppbank);
            row.put("gsbacc", "");
            row.put("gsbnam", "");
            row.put("yurref", txn.yurref);
            row.put("refnbr", txn.refnbr());
            row.put("trscod", txn.trscod);
            row.put("frmcod", txn.date + String.format("%09d", txn.seq));
            rows.add(row);
        }
        JSONObject page = new JSONObject();
        boolean more = end < txns.size();
        page.put("cotflg", more ? "Y" : "N");
        page.put("trsseq", String.valueOf(end));
        JSONObject body = body("ntqactrsz2", rows);
        body.put("ntrbptrsz1", list(page));
        return body;
    }

    /** Date range; the breakpoint Y1 names the last row sent. */
    JSONObject trsQryByBreakPoint(Call call) {
        JSONObject x = first(call.body, "TRANSQUERYBYBREAKPOINT_X1");
        Account account = state.account(x.getString("cardNbr"));
        state.checkCurrency(account, x.getString("currencyCode"));
        List<Txn> txns = state.txns(account, digits(x.getString("beginDate")), digits(x.getString("endDate")));
        int start = 0;
        JSONArray y1 = call.body.getJSONArray("TRANSQUERYBYBREAKPOINT_Y1");
        if (y1 != null && !y1.isEmpty() && account.accnbr.equals(y1.getJSONObject(0).getString("acctNbr"))) {
            String last = y1.getJSONObject(0).getString("lastSequenceIdn");
            for (int i = 0; i < txns.size(); i++) {
                if (txns.get(i).refnbr().equals(last)) {
                    start = i + 1;
                }
            }
        }
        int end = Math.min(txns.size(), start + PAGE);
        JSONArray rows = new JSONArray();
        for (int i = start; i < end; i++) {
            Txn txn = txns.get(i);
            JSONObject row = new JSONObject();
            row.put("transSequenceIdn", txn.refnbr());
            row.put("currencyNbr", account.ccynbr);
            row.put("acctOnlineBal", amt(state.balanceAt(account, txn.key())));
            row.put("transAmount", amt(txn.amount));
            row.put("loanCode", txn.dir);
            row.put("transDate", txn.date);
            row.put("transTime", txn.time);
            row.put("ctpAcctName", txn.oppname);
            row.put("ctpAcctNbr", txn.oppacc);
            row.put("ctpBankName", txn.oppbank);
            row.put("remarkTextClt", txn.narration);
            row.put("textCode", txn.trscod);
            row.put("yurRef", txn.yurref);
            rows.add(row);
        }
        boolean more = end < txns.size();
        JSONObject z1 = new JSONObject();
        z1.put("ctnFlag", more ? "Y" : "N");
        z1.put("queryAcctNbr", account.accnbr);
        JSONObject body = body("TRANSQUERYBYBREAKPOINT_Z2", rows);
        body.put("TRANSQUERYBYBREAKPOINT_Z1", list(z1));
        if (more) {
            JSONObject breakpoint = new JSONObject();
            breakpoint.put("acctNbr", account.accnbr);
            breakpoint.put("lastSequenceIdn", txns.get(end - 1).refnbr());
            body.put("TRANSQUERYBYBREAKPOINT_Y1", list(breakpoint));
        }
        return body;
    }

    /** Cash-pool account, date window; ctnkey = account|begdat|enddat|next position (a key of another window is refused). */
    JSONObject ntmtltrs(Call call) {
        JSONObject y = first(call.body, "ntmtldthy1");
        Account account = poolAccount(y.getString("eacnbr"), y.getString("bbknbr"));
        String from = digits(y.getString("begdat"));
        String to = digits(y.getString("enddat"));
        List<Txn> txns = state.txns(account, from, to);
        String prefix = account.accnbr + "|" + from + "|" + to + "|";
        String ctnkey = y.getString("ctnkey");
        if (ctnkey != null && !ctnkey.isEmpty() && !ctnkey.startsWith(prefix)) {
            throw new Fault("ERR0001", "unknown ctnkey " + ctnkey);
        }
        int start = ctnkey != null && !ctnkey.isEmpty() ? Integer.parseInt(ctnkey.substring(prefix.length())) : 0;
        int end = Math.min(txns.size(), start + PAGE);
        JSONArray rows = new JSONArray();
        for (int i = start; i < end; i++) {
            Txn txn = txns.get(i);
            JSONObject row = new JSONObject();
            row.put("ccynbr", account.ccynbr);
            row.put("bokdir", txn.dir);
            row.put("trsamt", amt(txn.amount));
            row.put("rpyacc", txn.oppacc);
            row.put("rpynam", txn.oppname);
            row.put("rpybnk", txn.oppbank);
            row.put("trscod", txn.trscod);
            row.put("refnbr", txn.refnbr());
            row.put("trsdat", txn.date);
            row.put("etytim", txn.time);
            row.put("onlbal", amt(state.balanceAt(account, txn.key())));
            row.put("nmlbal", amt(state.pooledAt(account, txn.key())));
            row.put("trxtxt", txn.narration);
            row.put("rvstag", "N");
            rows.add(row);
        }
        JSONObject body = body("ntmtldtsz1", rows);
        if (end < txns.size()) {
            Txn last = txns.get(end - 1);
            JSONObject next = new JSONObject();
            next.put("ctnkey", prefix + end);
            next.put("lstnbl", amt(state.balanceAt(account, last.key())));
            next.put("lstdat", last.date);
            next.put("nmlflg", "Y");
            body.put("ntmtldthy1", list(next));
        }
        return body;
    }

    /** Financing orders of the date range (optionally within an amount range); ctnkey = reqnbr of the next order. */
    JSONObject ntqryqdi(Call call) {
        JSONObject x = call.body.getJSONObject("ntwauqdix");
        String from = digits(x.getString("bgndat"));
        String to = digits(x.getString("enddat"));
        String min = x.getString("minamt");
        String max = x.getString("maxamt");
        List<Order> orders = new ArrayList<>();
        for (Order order : state.financing) {
            if (order.oprdat.compareTo(from) >= 0 && order.oprdat.compareTo(to) <= 0
                    && (min == null || min.isEmpty() || order.amount.compareTo(new BigDecimal(min)) >= 0)
                    && (max == null || max.isEmpty() || order.amount.compareTo(new BigDecimal(max)) <= 0)) {
                orders.add(order);
            }
        }
        int start = 0;
        String ctnkey = x.getString("ctnkey");
        if (ctnkey != null && !ctnkey.isEmpty()) {
            start = -1;
            for (int i = 0; i < orders.size(); i++) {
                if (orders.get(i).reqnbr.equals(ctnkey)) {
                    start = i;
                }
            }
            if (start < 0) {
                throw new Fault("ERR0001", "unknown ctnkey " + ctnkey);
            }
        }
        int end = Math.min(orders.size(), start + ORDER_PAGE);
        JSONArray rows = new JSONArray();
        for (int i = start; i < end; i++) {
            Order order = orders.get(i);
            Account account = state.account(order.accnbr);
            JSONObject row = new JSONObject();
            row.put("yurref", order.yurref);
            row.put("eacnbr", order.accnbr);
            row.put("reqnbr", order.reqnbr);
            row.put("buscod", order.buscod);
            row.put("rqscod", order.rqscod);
            row.put("ripcod", order.ripcod);
            row.put("ccynbr", account.ccynbr);
            row.put("bbknbr", account.bbknbr);
            row.put("trsamt", amt(order.amount));
            row.put("reqsts", order.reqsts);
            row.put("rtnflg", order.rtnflg);
            row.put("oprdat", order.oprdat);
            rows.add(row);
        }
        JSONObject next = new JSONObject();
        next.put("ctnkey", end < orders.size() ? orders.get(end).reqnbr : "");
        JSONObject body = body("ntwauqdiz", rows);
        body.put("ntwauqdix", next);
        return body;
    }

    /** Business modes the login's accounts may use for the business code. */
    JSONObject dclismod(Call call) {
        String buscod = call.body.getString("buscod");
        Set<String> modes = new LinkedHashSet<>();
        for (Account account : state.accounts) {
            if (account.busmods.containsKey(buscod)) {
                modes.addAll(account.busmods.get(buscod));
            }
        }
        JSONArray rows = new JSONArray();
        for (String mode : modes) {
            JSONObject row = new JSONObject();
            row.put("busmod", mode);
            rows.add(row);
        }
        return body("ntqmdlstz", rows);
    }

    private Account poolAccount(String accnbr, String bbknbr) {
        Account account = state.account(accnbr, bbknbr);
        if (!"cashpool".equals(account.kind)) {
            throw new Fault("ERR0005", "account " + accnbr + " is not in a cash pool");
        }
        return account;
    }

    private String branchOf(String accnbr) {
        for (Account account : state.accounts) {
            if (account.accnbr.equals(accnbr)) {
                return account.bbknbr;
            }
        }
        return "";
    }

    /** Days from..to (digits of any date form), cut at today. */
    private static List<String> days(String from, String to) {
        List<String> days = new ArrayList<>();
        LocalDate day = LocalDate.parse(digits(from), DateTimeFormatter.BASIC_ISO_DATE);
        LocalDate last = LocalDate.parse(digits(to), DateTimeFormatter.BASIC_ISO_DATE);
        if (last.isAfter(LocalDate.now())) {
            last = LocalDate.now();
        }
        for (; !day.isAfter(last); day = day.plusDays(1)) {
            days.add(day.format(DateTimeFormatter.BASIC_ISO_DATE));
        }
        return days;
    }

    private static String dayEnd(String day) {
        return day + "999999" + "999999999999";
    }

    private static String digits(String date) {
        return date.replaceAll("\\D", "").substring(0, 8);
    }

    private static String amt(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static JSONObject first(JSONObject body, String key) {
        return body.getJSONArray(key).getJSONObject(0);
    }

    static JSONArray list(JSONObject row) {
        JSONArray array = new JSONArray();
        array.add(row);
        return array;
    }

    static JSONObject body(String key, JSONArray rows) {
        JSONObject body = new JSONObject();
        body.put(key, rows);
        return body;
    }
}
