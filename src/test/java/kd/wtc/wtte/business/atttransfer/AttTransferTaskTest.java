/*
 * Runs AttTransferTask, which reads scheme codes and a date range from its parameter map, hands
 * the range to an AttTransferService in batches, and writes daily and period attendance values
 * into flat tables with one task row per data source. Each test starts from the
 * examples/atttransfer.sql script with the task and flat tables emptied. RecordingTask replaces
 * the service to capture the batch ranges, and FailingExecutor makes the daily save throw so
 * rollback and the single retry can be checked.
 */
package kd.wtc.wtte.business.atttransfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.StandInStore;

class AttTransferTaskTest {

    private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");

    @BeforeEach
    void loadData() throws IOException {
        // The script runs before the deletes, so the deletes clear whatever it or an earlier test
        // left in the target tables.
        StandInStore.get().runScript(new String(Files.readAllBytes(Paths.get("examples/atttransfer.sql"))));
        StandInStore.get().execute("DELETE FROM t_wtte_atttranstask");
        StandInStore.get().execute("DELETE FROM t_wtte_transdaily");
        StandInStore.get().execute("DELETE FROM t_wtte_transperiod");
    }

    /**
     * Pairs the arguments as key, value, key, value; an odd count throws on kv[i + 1].
     */
    private static Map<String, Object> params(String... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    private static List<Row> rows(String sql) {
        return StandInStore.get().queryDataSet(sql).remaining();
    }

    @Test
    void transfersDailyAndPeriodRecordsIntoTheFlatTables() {
        new AttTransferTask().execute(RequestContext.get(), params("schemeDailyNumber", "wtte_transdaily",
                "schemePeriodNumber", "wtte_transperiod", "beginDate", "2026-11-01", "endDate", "2026-11-30"));

        // Three daily rows ordered by date then employee, so the first belongs to employee 7001.
        List<Row> daily = rows("SELECT femployeeid, fowndate, fitem1, fitem2, fitem3 FROM t_wtte_transdaily "
                + "ORDER BY fowndate, femployeeid");
        assertEquals(3, daily.size());
        assertEquals(7001L, daily.get(0).getLong("femployeeid"));
        assertEquals(0, new BigDecimal("8").compareTo(daily.get(0).getBigDecimal("fitem1")));
        assertEquals(0, new BigDecimal("1.5").compareTo(daily.get(0).getBigDecimal("fitem2")));
        // item 1003 is not released in the scheme, so its column stays zero
        assertEquals(0, BigDecimal.ZERO.compareTo(daily.get(0).getBigDecimal("fitem3")));
        // The second row has no value for item 2, and its column stays zero.
        assertEquals(0, BigDecimal.ZERO.compareTo(daily.get(1).getBigDecimal("fitem2")));
        List<Row> period = rows("SELECT femployeeid, fitem1, fitem2 FROM t_wtte_transperiod ORDER BY femployeeid");
        assertEquals(2, period.size());
        assertEquals(0, new BigDecimal("160").compareTo(period.get(0).getBigDecimal("fitem1")));

        // The row with three successes matches the three daily rows, and the one with a total of
        // two matches the two period rows.
        List<Row> tasks = rows("SELECT finitdatasource, ftaskstatus, ftotalcount, fsuccesscount FROM "
                + "t_wtte_atttranstask ORDER BY finitdatasource");
        assertEquals(2, tasks.size());
        assertEquals("C", tasks.get(0).getString("ftaskstatus"));
        assertEquals(3, tasks.get(0).getInteger("fsuccesscount"));
        assertEquals(2, tasks.get(1).getInteger("ftotalcount"));
    }

    @Test
    void blankSchemeCodeWritesNothing() {
        // A scheme code of a single space counts as blank: no task row is written and the valid
        // period scheme does not run either.
        new AttTransferTask().execute(RequestContext.get(), params("schemeDailyNumber", " ",
                "schemePeriodNumber", "wtte_transperiod", "beginDate", "2026-11-01", "endDate", "2026-11-30"));
        assertTrue(rows("SELECT fid FROM t_wtte_atttranstask").isEmpty());
        assertTrue(rows("SELECT fid FROM t_wtte_transperiod").isEmpty());
    }

    /** Records the ranges that the task hands to the service. */
    private static final class RecordingTask extends AttTransferTask {
        /**
         * Filled in call order, one begin and end pair per batch.
         */
        final List<Date[]> ranges = new ArrayList<>();

        @Override
        protected AttTransferService createService() {
            return new AttTransferService() {
                @Override
                public void execute(Date beginDate, Date endDate, String triggerType, String daily, String period) {
                    ranges.add(new Date[]{beginDate, endDate});
                }
            };
        }
    }

    @Test
    void splitsTheRangeIntoBatchesOfTwoMonths() {
        RecordingTask task = new RecordingTask();
        // Each batch runs from its first day to the day before the same day two months on, here
        // the 15th to the 14th, and the last batch is cut at the end date, giving three batches.
        task.execute(RequestContext.get(), params("schemeDailyNumber", "d", "schemePeriodNumber", "p",
                "beginDate", "2026-01-15", "endDate", "2026-06-10"));
        List<String> got = new ArrayList<>();
        task.ranges.forEach(r -> got.add(fmt.format(r[0]) + "/" + fmt.format(r[1])));
        assertEquals(List.of("2026-01-15/2026-03-14", "2026-03-15/2026-05-14", "2026-05-15/2026-06-10"), got);
    }

    @Test
    void monthModeUsesTheWholeMonthAndOverridesTheDates() {
        // periodMonth 0 means the current month and 1 the previous one, found by subtracting that
        // many months from today; the begin and end dates in the parameters are ignored.
        for (String periodMonth : new String[]{"0", "1"}) {
            RecordingTask task = new RecordingTask();
            task.execute(RequestContext.get(), params("schemeDailyNumber", "d", "schemePeriodNumber", "p",
                    "periodMonth", periodMonth, "beginDate", "2020-01-01", "endDate", "2020-12-31"));
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, -Integer.parseInt(periodMonth));
            cal.set(Calendar.DATE, 1);
            assertEquals(1, task.ranges.size());
            assertEquals(fmt.format(cal.getTime()), fmt.format(task.ranges.get(0)[0]));
            // getActualMaximum gives the month's real length, such as 28 or 29 for February.
            cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
            assertEquals(fmt.format(cal.getTime()), fmt.format(task.ranges.get(0)[1]));
        }
    }

    /** A daily executor whose save fails the given number of times. */
    private static final class FailingExecutor extends DailyTransferExecutor {
        /**
         * Counts down on each save; while it is still positive the save throws after writing, so
         * those rows must be removed by rollback.
         */
        private int failures;

        FailingExecutor(int failures) {
            super("wtte_transdaily");
            this.failures = failures;
        }

        @Override
        protected void saveFlatRecords(DynamicObject[] records) {
            // The super call runs first, so rows are written before the throw and stay only if the
            // batch is not rolled back.
            super.saveFlatRecords(records);
            if (failures-- > 0) {
                throw new IllegalStateException("save failed");
            }
        }
    }

    /**
     * Runs the daily executor over the month with item 1001 mapped to the item1 column.
     */
    private AbstractTransferExecutor.TransferResult runDaily(AbstractTransferExecutor executor) throws Exception {
        Map<Long, String> mappings = new HashMap<>();
        mappings.put(1001L, "item1");
        return executor.execute(fmt.parse("2026-11-01"), fmt.parse("2026-11-30"), mappings, 2000,
                java.util.Arrays.asList("employeeid", "owndate"));
    }

    @Test
    void failedBatchIsRolledBackAndRetriedOnce() throws Exception {
        // One failure: the first save throws, is rolled back and retried once, and the retry
        // succeeds, so all three rows count as successes.
        AbstractTransferExecutor.TransferResult result = runDaily(new FailingExecutor(1));
        assertFalse(result.hasFailure());
        assertEquals(3, result.getTotalCount());
        assertEquals(3, result.getSuccessCount());
        assertEquals(3, rows("SELECT fid FROM t_wtte_transdaily").size());

        result = runDaily(new FailingExecutor(3));
        assertTrue(result.hasFailure());
        // both batches fail, the retry of the first fails again: its rows stay as the earlier run left them
        assertEquals(1, result.getSuccessCount());
        assertEquals(3, rows("SELECT fid FROM t_wtte_transdaily").size());
    }
}
