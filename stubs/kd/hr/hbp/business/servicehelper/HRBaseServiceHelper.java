/* Stand-in for the HR base's entity helper: queries, loads, saves and deletes one entity in the store. */
package kd.hr.hbp.business.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.StandInStore;
import kd.bos.orm.query.QFilter;

/**
 * Each call here goes to StandInStore for the one entity named at construction. The selectFields
 * argument of the whole-object methods is ignored, so full objects come back, unlike the platform
 * helper, which fills only the named fields. The algoKey argument is also ignored, and update runs
 * the same store save as save.
 */
public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public String getEntityName() {
        return entityName;
    }

    private static StandInStore store() {
        return StandInStore.get();
    }

    private static QFilter[] byId(Object pk) {
        return new QFilter[]{new QFilter("id", "=", pk)};
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(store().getType(entityName));
    }

    public DynamicObject generateEmptyEntryDynamicObject(String entryName) {
        return new DynamicObject(store().getType(entityName).getProperty(entryName).getEntryType());
    }

    // ---------------------------------------------------------------- whole objects

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        // selectFields is not passed on, so every property of each row is loaded, not just the
        // selected ones.
        return store().load(entityName, filters, null);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return store().load(entityName, filters, orderBy);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy, int top) {
        return store().load(entityName, filters, orderBy, top);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return store().load(entityName, filters, null);
    }

    public DynamicObject[] query(String selectFields, QFilter filter) {
        return query(selectFields, new QFilter[]{filter});
    }

    public DynamicObject queryOne(Object pk) {
        return first(store().load(entityName, byId(pk), null));
    }

    /**
     * The field list is dropped here as well, and the lookup is the same as queryOne(pk).
     */
    public DynamicObject queryOne(String selectFields, Object pk) {
        return queryOne(pk);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return first(store().load(entityName, filters, null, 1));
    }

    public DynamicObject queryOne(String selectFields, QFilter filter) {
        return queryOne(selectFields, new QFilter[]{filter});
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters, String orderBy) {
        return first(store().load(entityName, filters, orderBy, 1));
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return loadDynamicObject(new QFilter[]{filter});
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return first(store().load(entityName, filters, null, 1));
    }

    public DynamicObject loadDynamicObject(Object pk) {
        return queryOne(pk);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return store().load(entityName, filters, null);
    }

    public DynamicObject[] load(QFilter[] filters) {
        return store().load(entityName, filters, null);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters, String orderBy) {
        return store().load(entityName, filters, orderBy);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return store().load(entityName, new QFilter[]{new QFilter("id", "in", pks)}, null);
    }

    private static DynamicObject first(DynamicObject[] rows) {
        return rows.length == 0 ? null : rows[0];
    }

    // ---------------------------------------------------------------- selected fields

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter... filters) {
        return queryOriginalCollection(selectFields, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBy) {
        return queryOriginalCollection(selectFields, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return store().queryFlat(entityName, selectFields, filters, null, 0);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBy) {
        return store().queryFlat(entityName, selectFields, filters, orderBy, 0);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBy,
                                                           int top) {
        return store().queryFlat(entityName, selectFields, filters, orderBy, top);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = store().queryFlat(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter filter) {
        return queryOriginalOne(selectFields, new QFilter[]{filter});
    }

    public DynamicObject queryOriginalOne(String selectFields, Object pk) {
        return queryOriginalOne(selectFields, byId(pk));
    }

    /**
     * algoKey plays no part in this stub's queries, here or in count.
     */
    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters) {
        return store().queryDataSet(entityName, selectFields, filters, null, 0);
    }

    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters, String orderBy) {
        return store().queryDataSet(entityName, selectFields, filters, orderBy, 0);
    }

    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters, String orderBy, int top) {
        return store().queryDataSet(entityName, selectFields, filters, orderBy, top);
    }

    public boolean isExists(QFilter filter) {
        return count(new QFilter[]{filter}) > 0;
    }

    public boolean isExists(QFilter[] filters) {
        return count(filters) > 0;
    }

    public boolean isExists(Object pk) {
        return count(byId(pk)) > 0;
    }

    public int count(QFilter[] filters) {
        return store().count(entityName, filters);
    }

    public int count(String algoKey, QFilter[] filters) {
        return store().count(entityName, filters);
    }

    // ---------------------------------------------------------------- writes

    public Object[] save(DynamicObject[] objects) {
        store().save(objects);
        Object[] ids = new Object[objects.length];
        for (int i = 0; i < objects.length; i++) {
            ids[i] = objects[i].getPkValue();
        }
        return ids;
    }

    public Object[] save(DynamicObjectCollection objects) {
        return save(objects.toArray(new DynamicObject[0]));
    }

    public DynamicObject saveOne(DynamicObject object) {
        store().save(new DynamicObject[]{object});
        return object;
    }

    public Object[] update(DynamicObject[] objects) {
        return save(objects);
    }

    public void updateOne(DynamicObject object) {
        store().save(new DynamicObject[]{object});
    }

    public void delete(Object[] pks) {
        store().delete(entityName, new QFilter[]{new QFilter("id", "in", pks)});
    }

    public void deleteOne(Object pk) {
        store().delete(entityName, byId(pk));
    }

    public void delete(QFilter[] filters) {
        store().delete(entityName, filters);
    }

    public int deleteByFilter(QFilter[] filters) {
        return store().delete(entityName, filters);
    }
}
