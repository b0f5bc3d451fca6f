/* Stand-in for the platform's raw database access: the given SQL runs unchanged on the store. */
package kd.bos.db;

import kd.bos.algo.DataSet;

public class DB {

    /**
     * The algoKey and route arguments are ignored in this stub, so every query runs on the one
     * store, whereas the platform uses the route to choose the database.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return StandInStore.get().queryDataSet(sql);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return StandInStore.get().queryDataSet(sql, params);
    }

    public static boolean execute(DBRoute route, String sql) {
        StandInStore.get().execute(sql);
        return true;
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        StandInStore.get().execute(sql, params);
        return true;
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        return StandInStore.get().execute(sql, params);
    }

    public static long genGlobalLongId() {
        return StandInStore.genId();
    }

    public static long[] genGlobalLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = StandInStore.genId();
        }
        return ids;
    }

    public static long[] genLongIds(String table, int count) {
        return genGlobalLongIds(count);
    }
}
