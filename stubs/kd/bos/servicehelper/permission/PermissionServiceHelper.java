/*
 * Stand-in for the platform's permission service. appendPermItemAuthUpgrade records each row it
 * is given ({old entity, old permission item, new entity, new permission item, Long[] strategy
 * entry ids}) in the store's table t_perm_itemauthupgrade, one row per strategy entry id, and
 * answers ok.
 */
package kd.bos.servicehelper.permission;

import java.util.List;

import kd.bos.db.StandInStore;
import kd.bos.permission.model.PermResult;

public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    public static PermResult appendPermItemAuthUpgrade(List<Object[]> oldEntPerItem2NewMapList, StringBuilder msg) {
        StandInStore store = StandInStore.get();
        for (Object[] row : oldEntPerItem2NewMapList) {
            for (Long entryId : (Long[]) row[4]) {
                store.execute("INSERT INTO t_perm_itemauthupgrade (fid, foldentity, foldpermitem, fnewentity,"
                        + " fnewpermitem, fentryid) VALUES (?, ?, ?, ?, ?, ?)", StandInStore.genId(), row[0], row[1],
                        row[2], row[3], entryId);
            }
        }
        return new PermResult(true, msg.toString());
    }
}
