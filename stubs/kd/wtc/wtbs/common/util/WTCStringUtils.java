/* Stand-in for the sibling module's string helpers: emptiness, equality, formatting and joining. */
package kd.wtc.wtbs.common.util;

public final class WTCStringUtils {

    private WTCStringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean equals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /** String.format of the pattern with the arguments. */
    public static String format(String pattern, Object... args) {
        return String.format(pattern, args);
    }

    /** The parts joined with commas. */
    public static String joinOnComma(String... parts) {
        return String.join(",", parts);
    }

    /** The parts one after the other, without separator; null parts are skipped. */
    public static String joinStr(String[] parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
