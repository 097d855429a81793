// Stand-in for the host platform: country lookup by name or ISO code (from the JDK's locale data).
package kd.ebg.aqap.common.utils;

import java.util.Locale;

import kd.ebg.egf.common.framework.bank.info.CountryISOCode;

public class ISOCountryUtils {

    private static final ISOCountryUtils INSTANCE = new ISOCountryUtils();

    public static ISOCountryUtils getInstance() {
        return INSTANCE;
    }

    /**
     * By English or Chinese country name; null when unknown.
     */
    public CountryISOCode getCountryInfoByName(String name) {
        for (String code : Locale.getISOCountries()) {
            Locale locale = new Locale("", code);
            if (locale.getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(name)
                    || locale.getDisplayCountry(Locale.CHINESE).equals(name)) {
                return new CountryISOCode(locale.getISO3Country());
            }
        }
        return null;
    }

    /**
     * By ISO alpha-2 or alpha-3 code; null when unknown.
     */
    public CountryISOCode getCountryInfo(String code) {
        for (String alpha2 : Locale.getISOCountries()) {
            Locale locale = new Locale("", alpha2);
            if (alpha2.equalsIgnoreCase(code) || locale.getISO3Country().equalsIgnoreCase(code)) {
                return new CountryISOCode(locale.getISO3Country());
            }
        }
        return null;
    }
}
