/* Stand-in for the platform's business data helper: whole objects of an entity from the store. */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.StandInStore;
import kd.bos.orm.query.QFilter;

/**
 * Every load here reads from StandInStore and ignores the selectFields argument, so whole objects
 * come back, whereas the platform fills only the named fields.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        return StandInStore.get().load(entityName, filters, null);
    }

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return StandInStore.get().load(entityName, filters, orderBy);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return StandInStore.get().load(type.getName(), new QFilter[]{new QFilter("id", "in", pks)}, null);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject[] rows = StandInStore.get().load(entityName, new QFilter[]{new QFilter("id", "=", pk)}, null);
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectFields) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingle(String entityName, String selectFields, QFilter[] filters) {
        DynamicObject[] rows = StandInStore.get().load(entityName, filters, null, 1);
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(StandInStore.get().getType(entityName));
    }
}
