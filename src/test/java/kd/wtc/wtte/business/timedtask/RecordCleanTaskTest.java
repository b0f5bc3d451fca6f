/*
 * Tests RecordCleanTask, which deletes history rows of daily attendance records and period totals
 * by age and by a cap on versions per group, as set by system properties. Before each test the
 * four history tables and the clean log are emptied. After each test every property in PARAMS is
 * cleared so settings do not leak into later tests. The day and period helpers insert a base row
 * plus one detail row whose fmid points back to it, with strictly rising create times, so a row
 * inserted later counts as a newer version.
 */
package kd.wtc.wtte.business.timedtask;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.StandInStore;

class RecordCleanTaskTest {

    /**
     * This list must name every property any test sets, because clearParams removes only these
     * keys.
     */
    private static final String[] PARAMS = {"wtte.checkboxfield", "wtte.checkboxfield1", "wtte.hisretentionmonth",
            "wtte.maxhisversion", "kd.wtc.wtte.record.clean.attRecordMaxDeleteNumOnce",
            "kd.wtc.wtte.record.clean.attTotalMaxDeleteNumOnce"};
    private static final LocalDate TODAY = LocalDate.now();
    /**
     * Counts inserted base rows so each one gets a create time one minute later than the last.
     * JUnit's default per-test instance starts it at zero in every test.
     */
    private int created;

    @BeforeEach
    void clean() {
        for (String table : new String[]{"t_wtte_attrecordbasehis", "t_wtte_attrecorddetailhis",
                "t_wtte_atttotalbasehis", "t_wtte_atttotaldetailhis", "t_wtte_recordcleanlog"}) {
            StandInStore.get().execute("DELETE FROM " + table);
        }
    }

    @AfterEach
    void clearParams() {
        for (String key : PARAMS) {
            System.clearProperty(key);
        }
    }

    /** A day history row of the file with one detail row (id * 10), created after the rows before it. */
    private void day(long id, long file, LocalDate ownDate) {
        StandInStore.get().execute("INSERT INTO t_wtte_attrecordbasehis (fid, fattfileid, fowndate, fcreatetime) "
                + "VALUES (?, ?, ?, ?)", id, file, java.sql.Date.valueOf(ownDate), createTime());
        StandInStore.get().execute("INSERT INTO t_wtte_attrecorddetailhis (fid, fmid, fowndate) VALUES (?, ?, ?)",
                id * 10, id, java.sql.Date.valueOf(ownDate));
    }

    private void period(long id, long file, long perAttPeriod, LocalDate begin, LocalDate end) {
        StandInStore.get().execute("INSERT INTO t_wtte_atttotalbasehis (fid, fattfileid, fperattperiodid, "
                + "fperperiodbegindate, fperperiodenddate, fcreatetime) VALUES (?, ?, ?, ?, ?, ?)", id, file,
                perAttPeriod, java.sql.Date.valueOf(begin), java.sql.Date.valueOf(end), createTime());
        StandInStore.get().execute("INSERT INTO t_wtte_atttotaldetailhis (fid, fmid) VALUES (?, ?)", id * 10, id);
    }

    private Timestamp createTime() {
        // The first row gets today's midnight minus 100 hours plus 1 minute, the second plus 2
        // minutes, and so on.
        return Timestamp.valueOf(TODAY.atStartOfDay().minusHours(100).plusMinutes(++created));
    }

    private static List<Long> ids(String sql) {
        List<Long> ids = new ArrayList<>();
        for (Row row : StandInStore.get().queryDataSet(sql).remaining()) {
            // Reads only the first column as a long, whatever the query selects.
            ids.add(row.getLong(0));
        }
        return ids;
    }

    /**
     * File 100 has day row 1 from 60 days ago and rows 11 to 14 on one day 5 days ago. File 200
     * has rows 21 and 22 on that day. Period row 31 ended 40 days ago, and rows 41 to 43 share
     * period 500, which runs into the future.
     */
    private void sampleData() {
        day(1, 100, TODAY.minusDays(60));
        for (long id = 11; id <= 14; id++) {
            day(id, 100, TODAY.minusDays(5));
        }
        day(21, 200, TODAY.minusDays(5));
        day(22, 200, TODAY.minusDays(5));
        period(31, 100, 400, TODAY.minusDays(70), TODAY.minusDays(40));
        for (long id = 41; id <= 43; id++) {
            period(id, 100, 500, TODAY.minusDays(10), TODAY.plusDays(20));
        }
    }

    @Test
    void switchOnDropsExpiredRowsKeepsNewestVersionsAndLogsTheRun() {
        sampleData();
        // With one month of retention and two versions, row 1 and period 31 are too old. Of 11 to
        // 14 the newest two (13, 14) remain, and of 41 to 43 rows 42 and 43 remain. Rows 21 and 22
        // are already within the cap.
        System.setProperty("wtte.checkboxfield", "true");
        System.setProperty("wtte.hisretentionmonth", "1");
        System.setProperty("wtte.maxhisversion", "2");

        new RecordCleanTask().execute(RequestContext.get(), new HashMap<>());

        assertEquals(List.of(13L, 14L, 21L, 22L), ids("SELECT fid FROM t_wtte_attrecordbasehis ORDER BY fid"));
        assertEquals(List.of(13L, 14L, 21L, 22L),
                ids("SELECT fmid FROM t_wtte_attrecorddetailhis ORDER BY fmid"));
        // one switch is enough for the period records too
        assertEquals(List.of(42L, 43L), ids("SELECT fid FROM t_wtte_atttotalbasehis ORDER BY fid"));
        assertEquals(List.of(42L, 43L), ids("SELECT fmid FROM t_wtte_atttotaldetailhis ORDER BY fmid"));
        // The log row records the version cap that the run used.
        assertEquals(List.of(2L), ids("SELECT fmaxhisversion FROM t_wtte_recordcleanlog"));
    }

    @Test
    void switchesOffDeleteNothing() {
        sampleData();
        // With the first switch false and the second unset, even a cap of 1 deletes nothing and no
        // log row is written.
        System.setProperty("wtte.checkboxfield", "false");
        System.setProperty("wtte.maxhisversion", "1");

        new RecordCleanTask().execute(RequestContext.get(), new HashMap<>());

        assertEquals(7, ids("SELECT fid FROM t_wtte_attrecordbasehis").size());
        assertEquals(4, ids("SELECT fid FROM t_wtte_atttotalbasehis").size());
        assertEquals(List.of(), ids("SELECT fid FROM t_wtte_recordcleanlog"));
    }

    @Test
    void moreGroupsThanOneUnionBlockAreAllTrimmed() {
        // There are 51 files, each with two rows on the same day; the test name says this is more
        // groups than one union block. With a cap of 1, only the later-inserted row (id
        // file*100+1) of each pair should survive.
        for (long file = 1; file <= 51; file++) {
            day(file * 100, file, TODAY.minusDays(3));
            day(file * 100 + 1, file, TODAY.minusDays(3));
        }
        System.setProperty("wtte.checkboxfield", "true");
        System.setProperty("wtte.maxhisversion", "1");

        new RecordCleanTask().execute(RequestContext.get(), new HashMap<>());

        List<Long> kept = ids("SELECT fid FROM t_wtte_attrecordbasehis ORDER BY fid");
        assertEquals(51, kept.size());
        // Filtering the kept ids to those ending in 01 must leave the list unchanged, so no older
        // row survived.
        assertEquals(kept, kept.stream().filter(id -> id % 100 == 1).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    void smallDeleteBatchesStillClearEveryExpiredRowButKeepTheCutoffDay() {
        // The cutoff is two months back, matching the retention set below. Rows 1 to 3 fall before
        // it and row 4 falls on it.
        LocalDate cutoff = TODAY.minusMonths(2);
        day(1, 100, cutoff.minusDays(90));
        day(2, 100, cutoff.minusDays(31));
        day(3, 100, cutoff.minusDays(1));
        day(4, 100, cutoff);
        for (long id = 31; id <= 33; id++) {
            // Each of periods 31 to 33 sits on its own file (131 to 133) and ends the day before
            // the cutoff; period 34 ends on the cutoff itself.
            period(id, 100 + id, 400, cutoff.minusDays(60), cutoff.minusDays(1));
        }
        period(34, 100, 500, cutoff, cutoff);
        // Here only the second switch is on, yet it still clears both daily and period history.
        System.setProperty("wtte.checkboxfield1", "true");
        System.setProperty("wtte.hisretentionmonth", "2");
        // no version limit is set: the age alone decides
        System.setProperty("kd.wtc.wtte.record.clean.attRecordMaxDeleteNumOnce", "1");
        // A delete batch of 1 forces one batch per row, and every expired row must still be
        // removed.
        System.setProperty("kd.wtc.wtte.record.clean.attTotalMaxDeleteNumOnce", "1");

        new RecordCleanTask().execute(RequestContext.get(), new HashMap<>());

        assertEquals(List.of(4L), ids("SELECT fid FROM t_wtte_attrecordbasehis"));
        assertEquals(List.of(4L), ids("SELECT fmid FROM t_wtte_attrecorddetailhis"));
        assertEquals(List.of(34L), ids("SELECT fid FROM t_wtte_atttotalbasehis"));
        assertEquals(List.of(34L), ids("SELECT fmid FROM t_wtte_atttotaldetailhis"));
    }
}
