// Stand-in for the host platform: server properties (read from JVM system properties).
package kd.ebg.egf.common.constant;

public class PropertiesConstants {

    public static String getValue(String key) {
        return System.getProperty(key);
    }
}
