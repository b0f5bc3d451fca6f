/*
 * Stand-in for the platform's dynamic object copy: every property of the target that the source
 * also has gets the source's value (the primary key too); entry rows are copied row by row.
 */
package kd.bos.org.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public final class DynamicObjectUtils {

    private DynamicObjectUtils() {
    }

    public static void copy(DynamicObject source, DynamicObject target) {
        if (source == null || target == null) {
            return;
        }
        for (IDataEntityProperty property : target.getDynamicObjectType().getProperties()) {
            String name = property.getName();
            if (!source.containsProperty(name)) {
                continue;
            }
            if (property instanceof DynamicProperty && ((DynamicProperty) property).isEntry()) {
                DynamicObjectCollection targetRows = target.getDynamicObjectCollection(name);
                targetRows.clear();
                DynamicObjectCollection sourceRows = source.getDynamicObjectCollection(name);
                if (sourceRows != null) {
                    for (DynamicObject row : sourceRows) {
                        copy(row, targetRows.addNew());
                    }
                }
            } else {
                target.set(name, source.get(name));
            }
        }
    }
}
