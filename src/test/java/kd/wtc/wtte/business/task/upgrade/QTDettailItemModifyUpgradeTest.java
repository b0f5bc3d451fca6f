/*
 * Checks that QTDettailItemModifyUpgrade writes two permission-item upgrade rows for entity
 * wtp_qtlinedetail, both with entry id 3.
 */
package kd.wtc.wtte.business.task.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.StandInStore;

class QTDettailItemModifyUpgradeTest {

    @BeforeEach
    void clean() {
        // Emptied first, so the assert sees only the rows written by this run.
        StandInStore.get().execute("DELETE FROM t_perm_itemauthupgrade");
    }

    @Test
    void handsBothPermissionItemRowsToThePermissionUpgrade() {
        new QTDettailItemModifyUpgrade().execute(RequestContext.get(), new HashMap<>());

        // Each row becomes "entity oldItem>newItem entryId", ordered by the new item so the
        // expected list has a fixed order.
        List<String> rows = StandInStore.get().queryDataSet("SELECT foldentity, foldpermitem, fnewpermitem, fentryid "
            + "FROM t_perm_itemauthupgrade ORDER BY fnewpermitem").remaining().stream()
            .map(r -> r.getString("foldentity") + " " + r.getString("foldpermitem") + ">" + r.getString("fnewpermitem")
                + " " + r.getLong("fentryid"))
            .collect(Collectors.toList());
        assertEquals(List.of("wtp_qtlinedetail 4730fc5d000000ac>/KT6ZLHIL0Y8 3",
            "wtp_qtlinedetail 0=KX5+R7YTRT>4EMAFQ+W9W/H 3"), rows);
    }
}
