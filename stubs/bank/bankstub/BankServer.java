// Replacement of the bank's direct-connect server: HTTP front, message crypto and function dispatch.
package bankstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class BankServer {
    static final ECDomainParameters SM2_DOMAIN;

    static {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        SM2_DOMAIN = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH());
    }

    /** One function code: takes the request, returns the reply body or throws a Fault. */
    public interface Function {
        JSONObject apply(Call call);
    }

    /** A decoded request: login, function code, head and body, and the paths of uploaded files. */
    public static class Call {
        public String uid;
        public String funcode;
        public JSONObject head;
        public JSONObject body;
        public List<String> files = new ArrayList<>();
    }

    /** A business error: answered with this resultcode and resultmsg. */
    public static class Fault extends RuntimeException {
        final String code;

        public Fault(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final HttpServer http;
    private final BankState state;
    private final Map<String, Function> functions = new HashMap<>();
    private final ECPublicKeyParameters userSm2;
    private final ECPublicKeyParameters platformSm2;
    private final PublicKey userRsa;
    private final byte[] sm4Key;
    private final byte[] aesKey;

    private BankServer(int port, BankState state, Path keyDir) throws Exception {
        this.state = state;
        userSm2 = sm2Key(keyDir.resolve("user_sm2.pub"));
        platformSm2 = sm2Key(keyDir.resolve("platform_sm2.pub"));
        userRsa = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(read(keyDir.resolve("user_rsa.pub"))));
        sm4Key = text(keyDir.resolve("sm4.key")).getBytes(StandardCharsets.UTF_8);
        aesKey = text(keyDir.resolve("aes.key")).getBytes(StandardCharsets.UTF_8);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public static BankServer start(int port, Path bankJson, Path keyDir) throws Exception {
        BankServer server = new BankServer(port, BankState.load(bankJson), keyDir);
        QueryFunctions.register(server);
        PaymentFunctions.register(server);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        BankServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]), Paths.get(args[2]));
        System.out.println("bank listening on 127.0.0.1:" + server.getPort());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public BankState getState() {
        return state;
    }

    public void register(String funcode, Function function) {
        functions.put(funcode, function);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            byte[] raw = exchange.getRequestBody().readAllBytes();
            Map<String, String> fields = new HashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/upload")) {
                parseMultipart(exchange.getRequestHeaders().getFirst("Content-Type"), raw, fields, files);
            } else {
                parseForm(new String(raw, StandardCharsets.UTF_8), fields);
            }
            reply = path.endsWith("/cdcserver/proxy/upload") ? frontEndUpload(files) : process(fields, files);
        } catch (Exception e) {
            reply = transportFault("DCEC010", "request unreadable: " + e.getMessage());
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    // PRE: the front-end machine keeps the files and answers their paths on its side
    private String frontEndUpload(Map<String, byte[]> files) {
        List<String> paths = new ArrayList<>();
        synchronized (state) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                paths.add(state.storeFile(file.getKey(), file.getValue()));
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("filePaths", paths);
        return JSON.toJSONString(reply);
    }

    private String process(Map<String, String> fields, Map<String, byte[]> files) {
        String uid = fields.get("UID");
        if (uid == null || !state.logins.containsKey(uid)) {
            return transportFault("DCAT005", "user not registered: " + uid);
        }
        String data = fields.getOrDefault("DATA", "").trim();
        // PRE: the customer's front-end machine takes plain JSON and answers plain JSON
        if (data.startsWith("{")) {
            JSONObject msg;
            try {
                msg = message(data);
            } catch (Exception e) {
                return transportFault("DCEC010", "data unreadable");
            }
            return JSON.toJSONString(answer(uid, fields, msg, files));
        }
        boolean sm = "SM".equalsIgnoreCase(fields.get("ALG"));
        byte[] id = Arrays.copyOf((uid + "0000000000000000").getBytes(StandardCharsets.UTF_8), 16);
        JSONObject msg;
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, sm, id, Base64.getMimeDecoder().decode(data));
            msg = message(new String(plain, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return transportFault("DCEC010", "data decryption failed");
        }
        JSONObject signature = msg.getJSONObject("signature");
        String sigdat = signature == null ? null : signature.getString("sigdat");
        JSONObject signed = new JSONObject();
        signed.put("request", msg.get("request"));
        String signedText = JSON.toJSONString(ordered(signed));
        boolean valid = sm ? verifySm2(userSm2, id, signedText, sigdat) : verifyRsa(signedText, sigdat);
        if (valid && fields.containsKey("INSPLAT")) {
            valid = verifySm2(platformSm2, id, sigdat, signature.getString("platsigdat"));
        }
        if (!valid) {
            return transportFault("DCAT116", "signature verification failed");
        }
        String reply = JSON.toJSONString(answer(uid, fields, msg, files));
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, sm, id, reply.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject message(String text) {
        JSONObject msg = JSON.parseObject(text);
        if (msg.getJSONObject("request").getJSONObject("head") == null) {
            throw new IllegalArgumentException("no request head");
        }
        return msg;
    }

    private JSONObject answer(String uid, Map<String, String> fields, JSONObject msg, Map<String, byte[]> files) {
        JSONObject request = msg.getJSONObject("request");
        Call call = new Call();
        call.uid = uid;
        call.head = request.getJSONObject("head");
        call.body = request.getJSONObject("body") == null ? new JSONObject() : request.getJSONObject("body");
        String funcode = fields.get("FUNCODE");
        call.funcode = funcode == null || funcode.isEmpty() ? call.head.getString("funcode") : funcode;

        JSONObject head = new JSONObject();
        head.put("funcode", call.funcode);
        head.put("reqid", call.head.getString("reqid"));
        head.put("userid", uid);
        JSONObject body = new JSONObject();
        synchronized (state) {
            try {
                for (Map.Entry<String, byte[]> file : files.entrySet()) {
                    call.files.add(state.storeFile(file.getKey(), file.getValue()));
                }
                Function function = functions.get(call.funcode);
                if (function == null) {
                    throw new Fault("ERR0003", "function code not supported: " + call.funcode);
                }
                body = function.apply(call);
                head.put("resultcode", "SUC0000");
                head.put("resultmsg", "");
            } catch (Fault e) {
                head.put("resultcode", e.code);
                head.put("resultmsg", e.getMessage());
            } catch (RuntimeException e) {
                head.put("resultcode", "ERR0001");
                head.put("resultmsg", "request malformed: " + e);
            }
        }
        JSONObject response = new JSONObject();
        response.put("head", head);
        response.put("body", body);
        JSONObject reply = new JSONObject();
        reply.put("response", response);
        return reply;
    }

    static String transportFault(String code, String text) {
        return "CDCServer: " + code + " " + text;
    }

    // same text the sender signs: keys sorted at every level
    private static Object ordered(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), ordered(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(ordered(item));
            }
            return list;
        }
        return value;
    }

    private byte[] cipher(int mode, boolean sm, byte[] id, byte[] data) throws Exception {
        if (sm) {
            Cipher cipher = Cipher.getInstance("SM4/CBC/PKCS5Padding", "BC");
            cipher.init(mode, new SecretKeySpec(sm4Key, "SM4"), new IvParameterSpec(id));
            return cipher.doFinal(data);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"));
        return cipher.doFinal(data);
    }

    private static boolean verifySm2(ECPublicKeyParameters key, byte[] id, String text, String sign) {
        try {
            SM2Signer signer = new SM2Signer();
            signer.init(false, new ParametersWithID(key, id));
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            signer.update(data, 0, data.length);
            return signer.verifySignature(Base64.getMimeDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    private boolean verifyRsa(String text, String sign) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(userRsa);
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getMimeDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    private static ECPublicKeyParameters sm2Key(Path file) throws IOException {
        return new ECPublicKeyParameters(SM2_DOMAIN.getCurve().decodePoint(read(file)), SM2_DOMAIN);
    }

    private static byte[] read(Path file) throws IOException {
        return Base64.getMimeDecoder().decode(text(file));
    }

    private static String text(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
    }

    private static void parseForm(String text, Map<String, String> fields) {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("[; ]filename=\"([^\"]*)\"");

    // multipart/form-data: plain fields into fields, parts with a filename into files
    private static void parseMultipart(String contentType, byte[] raw, Map<String, String> fields, Map<String, byte[]> files) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).trim();
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        int pos = text.indexOf(boundary);
        while (pos >= 0 && !text.startsWith("--", pos + boundary.length())) {
            int start = text.indexOf("\r\n", pos) + 2;
            int end = text.indexOf("\r\n" + boundary, start);
            if (end < 0) {
                break;
            }
            int split = text.indexOf("\r\n\r\n", start);
            String headers = text.substring(start, split);
            byte[] content = text.substring(split + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(headers);
            Matcher filename = FILENAME.matcher(headers);
            if (filename.find()) {
                files.put(filename.group(1), content);
            } else if (name.find()) {
                fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
    }
}
