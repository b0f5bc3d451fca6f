/*
 * Tests TieTimingCurrentMonthTask, which saves a calculation result and a tie task for the plan
 * given in wtes_calculate_rule, over a date range chosen by the wtes_calculate_range code. It runs
 * against data that TieTaskData.reset loads before each test. One test follows a whole run through
 * to the licence failure and checks the sub-task and the details. Another maps each range code to
 * its begin and end dates. A third shows that with no valid files nothing is saved.
 */
package kd.wtc.wtte.business.timedtask;

import static kd.wtc.wtte.business.tietask.TieTaskData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.StandInStore;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtte.business.tietask.TieTaskData;

class TieTimingCurrentMonthTaskTest {

    @BeforeEach
    void setUp() {
        TieTaskData.reset();
    }

    /**
     * The rule is passed as a JSON string holding the plan id 4511, and the range is passed as a
     * string code.
     */
    private static void run(String range) {
        Map<String, Object> params = new HashMap<>();
        params.put("wtes_calculate_rule", "{\"id\":4511,\"name\":\"plan\"}");
        params.put("wtes_calculate_range", range);
        new TieTimingCurrentMonthTask().execute(RequestContext.get(), params);
    }

    private static LocalDate day(Row row, String column) {
        // Converts the stored date to a LocalDate in the system zone, the same zone LocalDate.now
        // uses for the expected values.
        return row.getDate(column).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    @Test
    void savesTheResultShardsTheNewestFilesAndFailsTheTaskOnTheLicence() {
        run("0");

        List<Row> results = rows("SELECT fid, ftaskidid, fplanidid, fversion, ftietaskstatus FROM t_wtte_calresult");
        assertEquals(1, results.size());
        long taskId = results.get(0).getLong("fid");
        assertEquals(taskId, results.get(0).getLong("ftaskidid"));
        assertEquals(4511L, results.get(0).getLong("fplanidid"));

        Row task = rows("SELECT fversion, ftaskstatus, ferrcause, fstartdate FROM t_wtte_tietask WHERE fid = ?",
                taskId).get(0);
        // The task and the result must carry the same version string.
        assertEquals(results.get(0).getString("fversion"), task.getString("fversion"));
        assertEquals(HRCertCommonHelper.refusal("1C8H4/N38LCY"), task.getString("ferrcause"));
        assertEquals(WTCTaskStatus.ALL_FINISHED.code, task.getString("ftaskstatus"));

        List<Row> subTasks = rows("SELECT fsubtaskstatus, ftotalattfile, fnotrunattfile, frunattfile "
                + "FROM t_wtte_tiesubtask WHERE ftaskid = ?", taskId);
        assertEquals(1, subTasks.size());
        assertEquals(WTCSubTaskStatus.ERROR.code, subTasks.get(0).getString("fsubtaskstatus"));
        // Both files stay unrun, because the licence failure stops the run before any file is
        // processed.
        assertEquals(2, subTasks.get(0).getInteger("fnotrunattfile"));
        assertEquals(0, subTasks.get(0).getInteger("frunattfile"));

        // one detail per file, in its newest version, reset from accounting to not accounted
        List<Row> details = rows("SELECT fattfileid, ftaskdetailstate FROM t_wtte_tietaskdetail WHERE ftaskid = ? "
                + "ORDER BY fattfileid", taskId);
        assertEquals(List.of(4542L, 4543L), details.stream().map(r -> r.getLong("fattfileid"))
                .collect(Collectors.toList()));
        assertTrue(details.stream().allMatch(r -> WTCTaskDetailStatus.NOT_ACCOUNT.code.equals(
                r.getString("ftaskdetailstate"))));
    }

    @Test
    void rangeOneIsThePreviousMonthRangeTwoYesterdayAndAnyOtherTheMonthUpToYesterday() {
        // If today is the 10th, code 1 gives the whole previous month, code 2 gives the 9th only,
        // and code 3 gives the 1st to the 9th. If today is the 1st, yesterday falls in the
        // previous month, so code 3 spans that month up to its last day.
        LocalDate yesterday = LocalDate.now().minusDays(1);
        LocalDate preMonth = LocalDate.now().withDayOfMonth(1).minusMonths(1);
        Map<String, LocalDate[]> expected = new HashMap<>();
        expected.put("1", new LocalDate[]{preMonth, preMonth.withDayOfMonth(preMonth.lengthOfMonth())});
        expected.put("2", new LocalDate[]{yesterday, yesterday});
        expected.put("3", new LocalDate[]{yesterday.withDayOfMonth(1), yesterday});
        for (Map.Entry<String, LocalDate[]> range : expected.entrySet()) {
            // Only the result table is cleared between codes, so get(0) always reads this run's
            // row; task rows from earlier codes remain.
            StandInStore.get().execute("DELETE FROM t_wtte_calresult");
            run(range.getKey());
            Row result = rows("SELECT fbegindate, fenddate, fplanidid FROM t_wtte_calresult").get(0);
            // The range code is the assertion message, so a failure shows which code went wrong.
            assertEquals(range.getValue()[0], day(result, "fbegindate"), range.getKey());
            assertEquals(range.getValue()[1], day(result, "fenddate"), range.getKey());
            assertEquals(4511L, result.getLong("fplanidid"));
        }
    }

    @Test
    void aRangeWithoutValidFilesSavesNothing() {
        // With every attendance file removed, range 2 finds no file to calculate.
        StandInStore.get().execute("DELETE FROM t_wtp_attfilebase");
        run("2");
        assertTrue(rows("SELECT fid FROM t_wtte_calresult").isEmpty());
        assertTrue(rows("SELECT fid FROM t_wtte_tietask").isEmpty());
    }
}
