/*
 * Checks that CountMsgRecordService.queryCountMsgRecordId returns one employee's records whose
 * assign date lies within the range, both ends included, in ascending date order.
 */
package kd.wtc.wtte.business.countmsg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.StandInStore;

class CountMsgRecordServiceTest {

    @BeforeEach
    void loadData() {
        StandInStore.get().execute("DELETE FROM t_wtte_countmsgrecord");
        // Records 1 and 3 sit on the range ends, 4 and 5 lie just outside, and 6 belongs to
        // another employee, so only 3, 2, 1 are expected.
        record(1, 501, "2026-11-30");
        record(2, 501, "2026-11-10");
        record(3, 501, "2026-11-01");
        record(4, 501, "2026-10-31");
        record(5, 501, "2026-12-01");
        record(6, 502, "2026-11-10");
    }

    private static void record(long id, long employee, String assignDate) {
        StandInStore.get().execute("INSERT INTO t_wtte_countmsgrecord (fid, femployeeid, fassigndate) VALUES (?, ?, ?)",
                id, employee, Date.valueOf(assignDate));
    }

    @Test
    void returnsThePersonsRecordsOnAndBetweenTheRangeEndsInDateOrder() {
        List<DynamicObject> records = CountMsgRecordService.queryCountMsgRecordId(501L, Date.valueOf("2026-11-01"),
                Date.valueOf("2026-11-30"));

        assertEquals(List.of(3L, 2L, 1L), records.stream().map(r -> r.getLong("id")).collect(Collectors.toList()));
    }
}
