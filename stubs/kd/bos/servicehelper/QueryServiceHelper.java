/* Stand-in for the platform's query helper: selected fields of an entity from the store. */
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.StandInStore;
import kd.bos.orm.query.QFilter;

/**
 * Each query reads from StandInStore. The algoKey argument of queryDataSet is ignored, unlike the
 * platform, which uses it as the key of the DataSet it builds.
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return StandInStore.get().queryFlat(entityName, selectFields, filters, null, 0);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
                                                String orderBy) {
        return StandInStore.get().queryFlat(entityName, selectFields, filters, orderBy, 0);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
                                                String orderBy, int top) {
        return StandInStore.get().queryFlat(entityName, selectFields, filters, orderBy, top);
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = StandInStore.get().queryFlat(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                       String orderBy) {
        return StandInStore.get().queryDataSet(entityName, selectFields, filters, orderBy, 0);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                       String orderBy, int top) {
        return StandInStore.get().queryDataSet(entityName, selectFields, filters, orderBy, top);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return StandInStore.get().count(entityName, filters) > 0;
    }

    public static boolean exists(String entityName, Object pk) {
        return exists(entityName, new QFilter[]{new QFilter("id", "=", pk)});
    }
}
