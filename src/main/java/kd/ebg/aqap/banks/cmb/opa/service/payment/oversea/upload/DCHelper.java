/*
 * Sends encrypted request data and local files to the bank as one multipart/form-data POST to
 * /cdcserver/upload. sendFileMsg joins the file paths with ';' and fills the form fields UID, ALG,
 * FUNCODE and DATA, plus INSPLAT on SaaS. It then builds the URL from bank parameters and calls
 * doPostFileUp. doPostFileUp opens the connection with a fresh boundary and writes the simple
 * fields, then the file parts, then the closing delimiter, in that order. It then reads the reply
 * and always disconnects. Every part must use the boundary that was put in the Content-Type
 * header.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.oversea.upload;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.file.CleanPathUtil;

/*
 * 用于处理 http multipart 上传
 */
public class DCHelper {

    private static final String BOUNDARY_PREFIX = "--";
    private static final String LINE_END = "\r\n";
    private static final String UPLOAD_URI = "/cdcserver/upload";

    static EBGLogger logger = EBGLogger.getInstance().getLogger(DCHelper.class);

    /**
     * Example: paths ["a","b","c"] become "a;b;c". writeFileAttachment later splits that string
     * again, so a path that itself contains ';' would be cut into pieces.
     */
    public static String sendFileMsg(String encryptData, List<String> filePaths, String funcode) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < filePaths.size(); i++) {
            sb.append(filePaths.get(i));
            if (i != filePaths.size() - 1) {
                sb.append(';');// 多个文件路径由分号分隔
            }
        }
        return sendFileMsg(encryptData, sb.toString(),funcode);
    }

    /**
     * The fields sit in a HashMap, so their order on the wire is not fixed. Any failure during the
     * post is rethrown as a service exception that keeps the original cause.
     */
    public static String sendFileMsg(String encryptData, String filePath, String funcode) {
        Map<String, Object> map = new HashMap<>();
        // The bank login name parameter lgnnam is sent as the UID field.
        String loginName = RequestContextUtils.getBankParameterValue("lgnnam");
        map.put("UID", loginName);
        if(BankBusinessConfig.isSaasCloud()) {
        	   map.put("INSPLAT", "ACMESOFT");
        }

        map.put("ALG", "SM");
        map.put("FUNCODE", funcode); // 文件上传交易码
        Map<String, String> filePathMap = new HashMap<>(1);
        String paramName = "multipartFile";
        filePathMap.put(paramName, filePath);
        String url = getUploadUrl();
        logger.info("附件上传请求地址：" + url);

        try {
            map.put("DATA", encryptData);
            return doPostFileUp(url, map, filePathMap);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(
                ResManager.loadKDString("交互失败。", "PostUtil_0", "ebg-aqap-banks-cmb-opa"),
                e);
        }
    }

    public static String getUploadUrl() {
        String exchangeProtocol = RequestContextUtils.getBankParameterValue("exchangeProtocol");
        String host = RequestContextUtils.getBankParameterValue("ip");
        String port = RequestContextUtils.getBankParameterValue("exchangePort");// 获取配置的端口
        if ("HTTPS".equalsIgnoreCase(exchangeProtocol) && "443".equalsIgnoreCase(port)) {
            port = "";// http 默认为80 https默认为443
        } else {
            port = ":" + port;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(exchangeProtocol.toLowerCase(Locale.ENGLISH)).append("://").append(host)
            .append(port).append(UPLOAD_URI);
        return sb.toString();
    }

    /**
     * Returns 14 digits from year down to second, formatted in the JVM's default time zone.
     */
    public static String getTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return dateFormat.format(new Date());
    }


    /**
     * Builds a TLSv1.2 context backed by the first X509TrustManager from the default trust store.
     * It then opens a POST connection whose Content-Type header carries the given boundary.
     */
    public static HttpURLConnection getHttpConnection(String httpUrl, String boundary)
        throws NoSuchAlgorithmException, IOException, KeyManagementException, KeyStoreException {
        HttpURLConnection connection = null;
        URL url = new URL(httpUrl);

        /** https请求 */
        // 初始化TLS上下文
        SSLContext sslcontext = SSLContext.getInstance("TLSv1.2");
        // 初始化信任管理器工厂
        TrustManagerFactory tmf = TrustManagerFactory
            .getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // 加载密钥库
        tmf.init((KeyStore)null);// 使用默认证书

        // 获取默认信任管理器
        X509TrustManager defaultTm = null;
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                defaultTm = (X509TrustManager)tm;
                break;
            }
        }

        // 使用默认信任管理器校验证书
        sslcontext.init(null, new TrustManager[] {defaultTm}, new SecureRandom());
        // This replaces the default socket factory for every HttpsURLConnection later opened in
        // the JVM, not only this one; an http URL does not use it.
        HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());

        connection = (HttpURLConnection)url.openConnection();
        connection.setRequestMethod("POST");
        // The connection may wait 15 seconds to connect and 60 seconds for each read before timing
        // out.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        connection.setInstanceFollowRedirects(true);

        connection.setDoOutput(true);// 设置是否允许输出
        connection.setDoInput(true);

        // 构造POST请求参数
        // Content-Disposition的值有form-data、attachment和inline，分别表示作为表单控件处理、下载对话框和页面内容展示
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        return connection;
    }


    /**
     * A null or empty map writes nothing, leaving only the file parts and the closing delimiter in
     * the body.
     */
    public static void writeParamValue(DataOutputStream out, String boundary,
        Map<String, Object> paramValues) throws IOException {
        // 写普通字段信息
        if (paramValues != null && !paramValues.isEmpty()) {
            for (Map.Entry<String, Object> entry : paramValues.entrySet()) {
                writeSimpleFormField(boundary, out, entry);
            }
        }
    }

    /**
     * Only the multipartFile entry is split on ';'. Example: "a;b" gives two parts, both named
     * multipartFile. Any other key is sent as a single path.
     */
    public static void writeFileAttachment(DataOutputStream out, String boundary,
        Map<String, String> filePathMap) throws IOException {
        if (filePathMap != null && !filePathMap.isEmpty()) {
            for (Map.Entry<String, String> entry : filePathMap.entrySet()) {
                if ("multipartFile".equals(entry.getKey())) {
                    if (entry.getValue().contains(";")) {
                        String[] filePaths = entry.getValue().split(";");
                        for (String realPath : filePaths) {
                            writeFile(entry.getKey(), realPath, boundary, out);
                        }
                    } else {
                        writeFile(entry.getKey(), entry.getValue(), boundary, out);
                    }
                } else {
                    writeFile(entry.getKey(), entry.getValue(), boundary, out);
                }
            }
        }
    }

    /**
     * Writes the closing delimiter "--" + boundary + "--\r\n". It must come after every part,
     * because the server treats it as the end of the body.
     */
    public static void writeEndBoundary(DataOutputStream out, String boundary) throws IOException {
        // 以--boundary--LINE_END为结束 结束边界
        String endStr = BOUNDARY_PREFIX + boundary + BOUNDARY_PREFIX + LINE_END;
        out.write(endStr.getBytes());
        out.flush();// 清空缓冲
    }

    /**
     * A non-200 status reads the error stream instead and appends CRLF after every line. On 200
     * the input stream's lines are appended in order. Both are decoded as UTF-8 and returned as
     * the raw reply text.
     */
    public static String parseHttpResponse(HttpURLConnection connection) throws IOException {
        boolean isFail = connection.getResponseCode() != HttpURLConnection.HTTP_OK;
        try (InputStream is =
            isFail ? connection.getErrorStream() : connection.getInputStream()) {
            StringBuilder sbf = new StringBuilder();
            try (BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
                String temp;
                boolean firstLine = true;
                if (isFail) {
                    while ((temp = br.readLine()) != null) {
                        sbf.append(temp);
                        sbf.append(LINE_END);
                    }
                } else {
                    while ((temp = br.readLine()) != null) {
                        if (!firstLine) {
                            firstLine = false;
                            sbf.append(LINE_END);
                        }
                        sbf.append(temp);
                    }
                }
                return sbf.toString();
            }
        }
    }


    /**
     * Closing the output stream via try-with-resources before parseHttpResponse finishes the
     * request body before the status code is read. The finally block disconnects even when writing
     * or reading throws, and the exception still reaches sendFileMsg.
     */
    public static String doPostFileUp(String httpUrl, Map<String, Object> paramValues,
        Map<String, String> filePathMap) throws Exception {
        HttpURLConnection connection = null;
        try {
            // 生成唯一的边界分割符
            String boundary = "CDCBoundary" + System.currentTimeMillis();
            connection = getHttpConnection(httpUrl, boundary);
            try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                // 写普通字段信息
                writeParamValue(out, boundary, paramValues);

                // 写文件信息
                writeFileAttachment(out, boundary, filePathMap);

                // 写结束标识
                writeEndBoundary(out, boundary);
            }

            return parseHttpResponse(connection);
        } finally {
            safeClose(connection);
        }
    }


    // close httpConnection
    public static void safeClose(HttpURLConnection connection) {
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (Exception e) {
                logger.error("IOException", e);
            }
        }
    }

    /**
     * Writes "--boundary\r\n", the Content-Disposition line with the field name, a blank line,
     * then the value's toString() and CRLF. String.getBytes() here uses the platform default
     * charset.
     */
    public static void writeSimpleFormField(String boundary, DataOutputStream out,
        Map.Entry<String, Object> entry) throws IOException {
        String boundaryStr = BOUNDARY_PREFIX + boundary + LINE_END;
        out.write(boundaryStr.getBytes());
        String contentDispositionStr =
            String.format("Content-Disposition: form-data; name=\"%s\"", entry.getKey()) + LINE_END
                + LINE_END;
        out.write(contentDispositionStr.getBytes());
        String valueStr = entry.getValue().toString() + LINE_END;
        out.write(valueStr.getBytes());
    }

    /**
     * The part's filename is the last segment of the cleaned path. The file is copied into the
     * stream in 1024-byte chunks. The trailing CRLF separates the file data from the next boundary
     * line.
     */
    public static void writeFile(String paramName, String filePath, String boundary,
        DataOutputStream out) throws IOException {
        String boundaryStr = BOUNDARY_PREFIX + boundary + LINE_END;
        out.write(boundaryStr.getBytes());

        File file = new File(CleanPathUtil.cleanString(filePath));
        String fileName = file.getName();
        String contentDispositionStr = String.format(
            "Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"", paramName, fileName)
            + LINE_END;
        out.write(contentDispositionStr.getBytes());
        String contentType = "Content-Type: application/octet-stream" + LINE_END + LINE_END;
        out.write(contentType.getBytes());
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] buffer = new byte[1024];
            int readLen;
            while ((readLen = fis.read(buffer)) != -1) {
                out.write(buffer, 0, readLen);
            }
            out.write(LINE_END.getBytes()); // 写文件后换行
        }
    }
}
