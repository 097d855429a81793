// Replacement of the bank's direct-connect server: the bank's books (logins, accounts, transactions, financing orders, payment requests, stored files).
package bankstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class BankState {
    public Map<String, String> logins = new LinkedHashMap<>();
    public List<Account> accounts = new ArrayList<>();
    public List<Txn> transactions = new ArrayList<>();
    public List<Order> financing = new ArrayList<>();
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    public final Map<String, List<String>> fileSets = new LinkedHashMap<>();
    private final Map<String, Request> requests = new LinkedHashMap<>();

    public static class Account {
        public String accnbr;
        public String name;
        public String bbknbr;
        public String ccynbr;
        public BigDecimal balance = BigDecimal.ZERO;
        public BigDecimal held = BigDecimal.ZERO;
        /** normal | cashpool | fixed */
        public String kind = "normal";
        public String intcod = "";
        /** busCod -> business modes the account may use */
        public Map<String, List<String>> busmods = new HashMap<>();
        /** cash pool: product, transfer relation, parent account (empty at the top), credit line */
        public String prdnbr;
        public String rltnbr;
        public String parent = "";
        public BigDecimal limit = BigDecimal.ZERO;
        /** fixed: the deposits held under the card */
        public List<Deposit> deposits = new ArrayList<>();
    }

    public static class Deposit {
        public String subnbr;
        public BigDecimal amount;
        public BigDecimal held = BigDecimal.ZERO;
    }

    public static class Txn {
        public long seq;
        public String accnbr;
        public String date;
        public String time;
        public BigDecimal amount;
        /** D debit, C credit */
        public String dir;
        public String trscod;
        public String oppacc = "";
        public String oppname = "";
        public String oppbank = "";
        public String narration = "";
        public String yurref = "";

        String key() {
            return date + time + String.format("%012d", seq);
        }

        BigDecimal signed() {
            return "D".equals(dir) ? amount.negate() : amount;
        }

        String refnbr() {
            return "K" + String.format("%09d", seq);
        }
    }

    public static class Order {
        public String reqnbr;
        public String yurref;
        public String accnbr;
        public String buscod;
        public String rqscod;
        public String ripcod;
        public BigDecimal amount;
        public String oprdat;
        public String reqsts;
        public String rtnflg;
    }

    /** A payment request the bank took (reqnbr is also the remittance's ormLgcId and the report number). */
    public static class Request {
        public String reqnbr;
        /** business code (or function code) the request was sent under */
        public String kind;
        public String yurref;
        public String reqsts = "";
        public String rtnflg = "";
        public String errcod = "";
        public String errtxt = "";
        /** attachment set a remittance refers to */
        public String fileSetId;
        /** batch items as sent (trxseq, accnbr, accnam, trsamt) with their result (stscod, errcod, errdsp) */
        public List<JSONObject> items = new ArrayList<>();
    }

    public static BankState load(Path file) throws IOException {
        return JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), BankState.class);
    }

    public Account account(String accnbr) {
        Account account = find(accnbr);
        if (account == null) {
            throw new BankServer.Fault("ERR0002", "account not found: " + accnbr);
        }
        return account;
    }

    /** The account, or null when it is not one of this bank's. */
    public Account find(String accnbr) {
        for (Account account : accounts) {
            if (account.accnbr.equals(accnbr)) {
                return account;
            }
        }
        return null;
    }

    /** The account, checked against the branch number when one is sent. */
    public Account account(String accnbr, String bbknbr) {
        Account account = account(accnbr);
        if (bbknbr != null && !bbknbr.isEmpty() && !bbknbr.equals(account.bbknbr)) {
            throw new BankServer.Fault("ERR0002", "account " + accnbr + " not found at branch " + bbknbr);
        }
        return account;
    }

    public void checkCurrency(Account account, String ccynbr) {
        if (ccynbr != null && !ccynbr.isEmpty() && !ccynbr.equals(account.ccynbr)) {
            throw new BankServer.Fault("ERR0004", "account " + account.accnbr + " holds no currency " + ccynbr);
        }
    }

    /** The account's transactions dated from..to (yyyyMMdd, both included), in booking order. */
    public List<Txn> txns(Account account, String from, String to) {
        List<Txn> list = new ArrayList<>();
        for (Txn txn : transactions) {
            if (txn.accnbr.equals(account.accnbr) && txn.date.compareTo(from) >= 0 && txn.date.compareTo(to) <= 0) {
                list.add(txn);
            }
        }
        list.sort(Comparator.comparing(Txn::key));
        return list;
    }

    /** Balance right after the transaction with this ordering key (a date alone: at the end of that day). */
    public BigDecimal balanceAt(Account account, String key) {
        BigDecimal balance = account.balance;
        for (Txn txn : transactions) {
            if (txn.accnbr.equals(account.accnbr) && txn.key().compareTo(key) > 0) {
                balance = balance.subtract(txn.signed());
            }
        }
        return balance;
    }

    /** Amount the account has swept up to its cash-pool parent (CSTP transfers) up to that ordering key. */
    public BigDecimal pooledAt(Account account, String key) {
        BigDecimal pooled = BigDecimal.ZERO;
        for (Txn txn : transactions) {
            if (txn.accnbr.equals(account.accnbr) && "CSTP".equals(txn.trscod)
                    && txn.oppacc.equals(account.parent) && txn.key().compareTo(key) <= 0) {
                pooled = pooled.subtract(txn.signed());
            }
        }
        return pooled;
    }

    /** Books a transaction now and moves the account's balance; for the payment functions. */
    public Txn book(Account account, String dir, BigDecimal amount, String trscod, String oppacc, String oppname, String oppbank, String narration, String yurref) {
        Txn txn = new Txn();
        long seq = 0;
        for (Txn t : transactions) {
            seq = Math.max(seq, t.seq);
        }
        LocalDateTime now = LocalDateTime.now();
        txn.seq = seq + 1;
        txn.accnbr = account.accnbr;
        txn.date = now.format(DateTimeFormatter.BASIC_ISO_DATE);
        txn.time = now.format(DateTimeFormatter.ofPattern("HHmmss"));
        txn.amount = amount;
        txn.dir = dir;
        txn.trscod = trscod;
        txn.oppacc = oppacc;
        txn.oppname = oppname;
        txn.oppbank = oppbank;
        txn.narration = narration;
        txn.yurref = yurref;
        transactions.add(txn);
        account.balance = account.balance.add(txn.signed());
        return txn;
    }

    /** Keeps an uploaded file and returns its path on the bank's side. */
    public String storeFile(String name, byte[] data) {
        String path = "/cdcserver/files/" + (files.size() + 1) + "/" + name;
        files.put(path, data);
        return path;
    }

    /** Groups stored files into an attachment set and returns the set id. */
    public String fileSet(List<String> paths) {
        for (String path : paths) {
            if (!files.containsKey(path)) {
                throw new BankServer.Fault("ERR0007", "file not found: " + path);
            }
        }
        String setId = "S" + String.format("%09d", fileSets.size() + 1);
        fileSets.put(setId, new ArrayList<>(paths));
        return setId;
    }

    /** Opens a request record with the next request number; a reference already taken for this business is refused. */
    public Request newRequest(String kind, String yurref) {
        if (yurref != null && !yurref.isEmpty() && request(kind, yurref) != null) {
            throw new BankServer.Fault("ERR0007", "duplicate reference " + yurref);
        }
        Request request = new Request();
        request.reqnbr = String.format("%010d", requests.size() + 1);
        request.kind = kind;
        request.yurref = yurref;
        requests.put(request.reqnbr, request);
        return request;
    }

    /** The request with this number, or null. */
    public Request request(String reqnbr) {
        return requests.get(reqnbr);
    }

    /** The latest request of that kind with that reference, or null. */
    public Request request(String kind, String yurref) {
        Request found = null;
        for (Request request : requests.values()) {
            if (request.kind.equals(kind) && Objects.equals(request.yurref, yurref)) {
                found = request;
            }
        }
        return found;
    }

    static String today() {
        return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
    }
}
