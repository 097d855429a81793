// Stand-in for the host platform: groups of settings.
package kd.ebg.aqap.common.framework.properties;

public enum BankPropertyConfigType {

    PAY_BIZ_PARAM("pay_biz_param"),
    PAY_FOR_SALARY_PARAM("pay_for_salary_param"),
    BAL_DETAIL_PARAM("bal_detail_param");

    private final String name;

    BankPropertyConfigType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
