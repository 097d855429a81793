// Stand-in for the host platform: currency code conversion.
package kd.ebg.aqap.common.framework.utils;

public class CurrencyUtils {

    /**
     * No conversion table here: currencies are kept in the bank's own codes and returned unchanged.
     */
    public static String convert2Bank(String currency) {
        return currency;
    }
}
