/*
 * Tests AccmtRecordCleanTask, which trims the history tables for accumulated records and
 * accumulated periods. The trimming is driven by four system properties: a keep switch for each
 * table, the retention in months and the maximum number of versions. Each test inserts rows in a
 * fixed order with creation times one minute apart, sets the properties and runs the task, then
 * compares the ids left. The properties are cleared after every test so later tests start unset.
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

class AccmtRecordCleanTaskTest {

    private static final String[] PARAMS = {"wtte.accmtrecordcheckbox", "wtte.accmtperiodcheckbox",
            "wtte.hisretentionmonth", "wtte.maxhisversion"};
    /**
     * Read once per class load; all dates are relative to it.
     */
    private static final LocalDate TODAY = LocalDate.now();
    /**
     * JUnit makes a new instance per test, so this counter restarts at zero for each test.
     */
    private int created;

    @BeforeEach
    void loadData() {
        // Record 1 is 60 days old, and 11–14 and 21 (another file) are 5 days old; period 31 ended
        // 40 days ago, 41–43 end in 20 days, and 51–52 (number 2) end in 50 days.
        StandInStore.get().execute("DELETE FROM t_wtte_accmtrecordhis");
        StandInStore.get().execute("DELETE FROM t_wtte_accmtperiodhis");
        record(1, 100, TODAY.minusDays(60));
        for (long id = 11; id <= 14; id++) {
            record(id, 100, TODAY.minusDays(5));
        }
        record(21, 200, TODAY.minusDays(5));
        period(31, 100, 1, TODAY.minusDays(40));
        for (long id = 41; id <= 43; id++) {
            period(id, 100, 1, TODAY.plusDays(20));
        }
        period(51, 100, 2, TODAY.plusDays(50));
        period(52, 100, 2, TODAY.plusDays(50));
    }

    @AfterEach
    void clearParams() {
        for (String key : PARAMS) {
            System.clearProperty(key);
        }
    }

    private void record(long id, long file, LocalDate ownDate) {
        StandInStore.get().execute("INSERT INTO t_wtte_accmtrecordhis (fid, fattfileid, fowndate, fcreatetime) "
                + "VALUES (?, ?, ?, ?)", id, file, java.sql.Date.valueOf(ownDate), createTime());
    }

    private void period(long id, long file, int periodNum, LocalDate end) {
        StandInStore.get().execute("INSERT INTO t_wtte_accmtperiodhis (fid, fattfileid, fcycsetid, fperiodnum, "
                + "faccmtenddate, fcreatetime) VALUES (?, ?, ?, ?, ?, ?)", id, file, 7L, periodNum,
                java.sql.Date.valueOf(end), createTime());
    }

    private Timestamp createTime() {
        // 100 hours before today's midnight plus one minute per insert, so a later insert, and
        // here a higher id, is always created later.
        return Timestamp.valueOf(TODAY.atStartOfDay().minusHours(100).plusMinutes(++created));
    }

    private static List<Long> ids(String table) {
        List<Long> ids = new ArrayList<>();
        for (Row row : StandInStore.get().queryDataSet("SELECT fid FROM " + table + " ORDER BY fid").remaining()) {
            ids.add(row.getLong(0));
        }
        return ids;
    }

    /**
     * Both keep switches get the same value, with one month of retention and two versions.
     */
    private static void params(String keep) {
        System.setProperty("wtte.accmtrecordcheckbox", keep);
        System.setProperty("wtte.accmtperiodcheckbox", keep);
        System.setProperty("wtte.hisretentionmonth", "1");
        System.setProperty("wtte.maxhisversion", "2");
    }

    @Test
    void keepingHistoryDropsExpiredRowsAndKeepsTheNewestVersions() {
        params("true");

        new AccmtRecordCleanTask().execute(RequestContext.get(), new HashMap<>());

        assertEquals(List.of(13L, 14L, 21L), ids("t_wtte_accmtrecordhis"));
        assertEquals(List.of(42L, 43L, 51L, 52L), ids("t_wtte_accmtperiodhis"));
    }

    @Test
    void unsetParametersLimitNoVersionsAndLeaveTheirSwitchOff() {
        params("true");
        System.clearProperty("wtte.maxhisversion");
        System.clearProperty("wtte.accmtperiodcheckbox");

        new AccmtRecordCleanTask().execute(RequestContext.get(), new HashMap<>());

        assertEquals(List.of(11L, 12L, 13L, 14L, 21L), ids("t_wtte_accmtrecordhis"));
        assertEquals(List.of(43L, 52L), ids("t_wtte_accmtperiodhis"));
    }

    @Test
    void moreGroupsThanOneUnionBlockAreAllTrimmed() {
        StandInStore.get().execute("DELETE FROM t_wtte_accmtperiodhis");
        for (int num = 1; num <= 51; num++) {
            period(num * 100, 100, num, TODAY.plusDays(5));
            period(num * 100 + 1, 100, num, TODAY.plusDays(5));
        }
        params("true");
        System.setProperty("wtte.maxhisversion", "1");

        new AccmtRecordCleanTask().execute(RequestContext.get(), new HashMap<>());

        List<Long> kept = ids("t_wtte_accmtperiodhis");
        assertEquals(51, kept.size());
        assertEquals(kept, kept.stream().filter(id -> id % 100 == 1).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    void withoutHistoryOnlyTheNewestVersionOfEachGroupStays() {
        params("false");

        new AccmtRecordCleanTask().execute(RequestContext.get(), new HashMap<>());

        assertEquals(List.of(1L, 14L, 21L), ids("t_wtte_accmtrecordhis"));
        assertEquals(List.of(43L, 52L), ids("t_wtte_accmtperiodhis"));
    }
}
