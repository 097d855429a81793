// Stand-in for the host platform: ISO codes of a country.
package kd.ebg.egf.common.framework.bank.info;

public class CountryISOCode {

    private final String eChart3;

    public CountryISOCode(String eChart3) {
        this.eChart3 = eChart3;
    }

    /**
     * ISO 3166 alpha-3 code.
     */
    public String geteChart3() {
        return eChart3;
    }
}
