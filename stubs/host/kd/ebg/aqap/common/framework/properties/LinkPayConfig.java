// Stand-in for the host platform: link-payment modes a connector supports.
package kd.ebg.aqap.common.framework.properties;

public enum LinkPayConfig {

    NATIVE_LINK_PAY
}
