// Stand-in for the host platform: transport that posts a message to the bank and returns its reply.
package kd.ebg.egf.common.framework.bank.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public class SendAndReceiveImpl {

    private static final SendAndReceiveImpl INSTANCE = new SendAndReceiveImpl();

    public static SendAndReceiveImpl getInstance() {
        return INSTANCE;
    }

    /**
     * POSTs msg to exchangeProtocol://ip:exchangePort + the current ConnectionFactory's uri with its
     * headers, and returns the reply body decoded with the bank charset.
     */
    public String process(String msg, boolean isPay) {
        String charset = RequestContextUtils.getCharset();
        ConnectionFactory factory = EBContext.getContext().getConnectionFactory();
        if (factory == null) {
            factory = new ConnectionFactory();
            factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);
        }
        String address = RequestContextUtils.getBankParameterValue("exchangeProtocol") + "://"
                + RequestContextUtils.getBankParameterValue("ip") + ":"
                + RequestContextUtils.getBankParameterValue("exchangePort") + factory.getUri();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            for (Map.Entry<String, String> header : factory.getHttpHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(msg.getBytes(charset));
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                throw EBExceiptionUtil.serviceException("HTTP " + connection.getResponseCode() + " from " + address);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream input = in) {
                input.transferTo(body);
            }
            return body.toString(charset);
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
