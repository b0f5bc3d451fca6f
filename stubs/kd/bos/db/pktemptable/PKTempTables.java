/* Stand-in for the platform's temp-table factory: a new PKTempTable in the store (which has one route). */
package kd.bos.db.pktemptable;

import kd.bos.db.DBRoute;
import kd.bos.db.StandInStore;

public final class PKTempTables {

    private PKTempTables() {
    }

    public static PKTempTable createPKLong(DBRoute route) {
        return new PKTempTable("t_tmp_pk_" + StandInStore.genId());
    }
}
