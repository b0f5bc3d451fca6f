/* Stand-in for the sibling module's dynamic object helpers: reference ids and plain maps. */
package kd.wtc.wtbs.business.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public final class WTCDynamicObjectUtils {

    private WTCDynamicObjectUtils() {
    }

    /**
     * The id in the field: a reference's primary key, or the number the field holds; 0 when the
     * object or the field is empty.
     */
    public static long getBaseDataId(DynamicObject dy, String field) {
        if (dy == null) {
            return 0L;
        }
        Object value = dy.get(field);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            return Long.parseLong(((String) value).trim());
        }
        return 0L;
    }

    /** The object's properties by name with their values, in the order of the entity's properties. */
    public static Map<String, Object> convertDynamicObjectToMap(DynamicObject dy) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (dy == null) {
            return map;
        }
        for (IDataEntityProperty property : dy.getDynamicObjectType().getProperties()) {
            map.put(property.getName(), dy.get(property.getName()));
        }
        return map;
    }
}
