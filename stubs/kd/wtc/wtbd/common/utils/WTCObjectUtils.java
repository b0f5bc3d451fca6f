/* Stand-in for the sibling base-data module's object helpers. */
package kd.wtc.wtbd.common.utils;

import java.util.Objects;

public final class WTCObjectUtils {

    private WTCObjectUtils() {
    }

    /** Null-safe equality. */
    public static boolean equals(Object obj1, Object obj2) {
        return Objects.equals(obj1, obj2);
    }
}
