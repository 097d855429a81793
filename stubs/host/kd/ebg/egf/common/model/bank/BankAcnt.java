// Stand-in for the host platform: a bank account.
package kd.ebg.egf.common.model.bank;

import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;

public class BankAcnt {

    private String accNo;

    private String accName;

    private String areaCode;

    private String province;

    private String city;

    private String country;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    /**
     * The account's own branch number, else the one stored for it under "bank_area_code".
     */
    public String getAreaCode() {
        if (areaCode == null || areaCode.isEmpty()) {
            return ObjectPropertyService.getAccountValue(accNo, "bank_area_code");
        }
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
