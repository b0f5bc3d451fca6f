/* Stand-in for the platform's string helpers: blank checks on any value's text. */
package kd.bos.dataentity.utils;

public final class StringUtils {

    private StringUtils() {
    }

    /** True when the value is not null and its text holds more than white space. */
    public static boolean isNotBlank(Object obj) {
        return obj != null && !obj.toString().trim().isEmpty();
    }
}
