/* Stand-in for the platform's filter utilities. */
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class QFilterUtil {

    private QFilterUtil() {
    }

    /** The values of an "in" filter (a collection, an array or one value), each once, in their order. */
    public static Object[] getWithoutDuplicateInValues(Object value) {
        Set<Object> values = new LinkedHashSet<>();
        if (value instanceof Collection) {
            values.addAll((Collection<?>) value);
        } else if (value instanceof Object[]) {
            values.addAll(Arrays.asList((Object[]) value));
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                values.add(java.lang.reflect.Array.get(value, i));
            }
        } else if (value != null) {
            values.add(value);
        }
        return values.toArray();
    }
}
