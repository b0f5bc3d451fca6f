/* Stand-in for the sibling module's repackaged object helpers. */
package kd.wtc.wtbs.common.util.third.util;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    /** True when no values are given or any of them is null. */
    public static boolean anyNull(Object... values) {
        if (values == null || values.length == 0) {
            return true;
        }
        for (Object value : values) {
            if (value == null) {
                return true;
            }
        }
        return false;
    }
}
