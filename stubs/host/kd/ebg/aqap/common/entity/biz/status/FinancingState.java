// Stand-in for the host platform: states of a financing order.
package kd.ebg.aqap.common.entity.biz.status;

public enum FinancingState {

    SUBMITED,
    SUCCESS,
    FAIL,
    UNKNOWN
}
