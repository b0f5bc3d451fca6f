/* Stand-in for the sibling module's collection helpers. */
package kd.wtc.wtbs.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WTCCollections {

    private WTCCollections() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    public static <T> Set<T> modifiableEmptySet() {
        return new HashSet<>();
    }

    /** The elements from fromIndex up to toIndex, bounded by the list's size, as a new list. */
    public static <T> List<T> subList(List<T> list, int fromIndex, int toIndex) {
        if (list == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(Math.min(fromIndex, list.size()), Math.min(toIndex, list.size())));
    }
}
