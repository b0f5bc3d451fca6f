/* Stand-in for the platform's ORM service: queries an entity of the store through StandInStore. */
package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.db.StandInStore;
import kd.bos.orm.query.QFilter;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    /** The selected fields ("a, b.c x, count(id) n") of the entity's rows that the filters match. */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                String orderBys, int top) {
        return StandInStore.get().queryDataSet(entityName, selectFields, filters, orderBys, top);
    }
}
