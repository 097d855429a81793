// Stand-in for the host platform: the rule that gives a transaction detail its receipt number.
package kd.ebg.aqap.common.framework.match;

import com.alibaba.fastjson.JSONObject;

public class MatchRule {

    private static final MatchRule INSTANCE = new MatchRule();

    public static MatchRule getInstance() {
        return INSTANCE;
    }

    /**
     * accNo-transDate-refnbr, refnbr being the bank reference in the detail's JSON row.
     */
    public String getReceiptNo(String accNo, String transDate, String json) {
        return accNo + "-" + transDate + "-" + JSONObject.parseObject(json).getString("refnbr");
    }
}
