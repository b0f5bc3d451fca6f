/* Stand-in for the sibling module's repackaged collection helpers. */
package kd.wtc.wtbs.common.util.third.util;

import java.util.Collection;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> coll) {
        return coll == null || coll.isEmpty();
    }
}
