// Stand-in for the host platform: string helpers.
package kd.ebg.egf.common.utils.string;

import java.nio.charset.Charset;
import java.util.Objects;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    /**
     * Joins the non-empty parts with single spaces.
     */
    public static String catWithSpace(String[] parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (isEmpty(part)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * True when the text holds a CJK unified ideograph.
     */
    public static boolean containsChinese(String s) {
        if (s == null) {
            return false;
        }
        return s.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN);
    }

    public static String byteToString(byte[] bytes, String charset) {
        return new String(bytes, Charset.forName(charset));
    }
}
