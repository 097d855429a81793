// Stand-in for the host platform: connection settings of one job (request path and HTTP headers).
package kd.ebg.egf.common.framework.communication;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConnectionFactory {

    private String uri = "/cdcserver/api";

    private final Map<String, String> httpHeaders = new LinkedHashMap<>();

    public String getUri() {
        return uri;
    }

    public Map<String, String> getHttpHeaders() {
        return httpHeaders;
    }

    public void setHttpHeader(String name, String value) {
        httpHeaders.put(name, value);
    }
}
