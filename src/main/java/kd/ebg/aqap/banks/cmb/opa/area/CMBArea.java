/*
 * Immutable row of the branch table: a province name, a city name and a branch bank code, set once
 * by the constructor and only read back through getters.
 */
package kd.ebg.aqap.banks.cmb.opa.area;

public class CMBArea {
    private final String province;
    private final String city;
    private final String branchBankCode;

    public CMBArea(String province, String city, String branchBankCode) {
        this.province = province;
        this.city = city;
        this.branchBankCode = branchBankCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getBranchBankCode() {
        return branchBankCode;
    }
}
