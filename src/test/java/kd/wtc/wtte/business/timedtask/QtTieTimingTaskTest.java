/*
 * Tests the quota accounting task QtTieTimingTask and the quota deduction task QTDCTieTimingTask
 * against the data TieTaskData.reset loads before each test. A run saves one result row whose id
 * is also the tie task id, with two multi-select entry tables of quota types, and the task then
 * fails on a licence check. assertFailedOnTheLicence checks the failure state the two tasks share,
 * then returns the task's saved JSON params so each test can check its own accountmode. Queries go
 * through the parameterised rows helper from TieTaskData.
 */
package kd.wtc.wtte.business.timedtask;

import static kd.wtc.wtte.business.tietask.TieTaskData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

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

class QtTieTimingTaskTest {

    @BeforeEach
    void setUp() {
        TieTaskData.reset();
    }

    /**
     * Returns the base-data ids in one entry table that belong to the given result, in the order
     * the query returns them.
     */
    private static List<Long> types(String entryTable, long resultId) {
        return rows("SELECT ffbasedataidid FROM " + entryTable + " WHERE fparentid = ?", resultId).stream()
                .map(r -> r.getLong("ffbasedataidid")).collect(Collectors.toList());
    }

    /** The failed task of the result: its params, after checking the licence cause, sub-tasks and details. */
    private static JSONObject assertFailedOnTheLicence(long taskId) {
        Row task = rows("SELECT ftaskstatus, ferrcause, fstartdate, fenddate, fparams FROM t_wtte_qttietask "
                + "WHERE fid = ?", taskId).get(0);
        // The expected cause is whatever HRCertCommonHelper.refusal produces for this code, so the
        // test does not depend on the message wording.
        assertEquals(HRCertCommonHelper.refusal("1C8H4/N38LCY"), task.getString("ferrcause"));
        // the end callback ended the task
        assertEquals(WTCTaskStatus.ALL_FINISHED.code, task.getString("ftaskstatus"));
        // A set end date shows the task was closed and not left running.
        assertNotNull(task.getDate("fenddate"));
        assertTrue(rows("SELECT fsubtaskstatus FROM t_wtte_qttiesubtask WHERE ftaskid = ?", taskId).stream()
                .allMatch(r -> WTCSubTaskStatus.ERROR.code.equals(r.getString("fsubtaskstatus"))));
        // Exactly two detail rows must exist, and every one must have been reset to NOT_ACCOUNT
        // after the failure.
        List<Row> details = rows("SELECT ftaskdetailstate FROM t_wtte_qttietaskdetail WHERE ftaskid = ?", taskId);
        assertEquals(2, details.size());
        assertTrue(details.stream().allMatch(r -> WTCTaskDetailStatus.NOT_ACCOUNT.code.equals(
                r.getString("ftaskdetailstate"))));
        return JSON.parseObject(task.getString("fparams"));
    }

    @Test
    void quotaAccountingSavesItsResultWithBothTypeListsAndFailsOnTheLicence() {
        // executeRetTaskId returns the new task id, so the test can match the result row to it.
        // With an empty map the seeded defaults apply: plan 4512, with 4551 as the quota type and
        // 4552 as the dynamic one.
        long taskId = new QtTieTimingTask().executeRetTaskId(RequestContext.get(), new HashMap<>());

        Row result = rows("SELECT fid, ftaskidid, fplanidid, fbegindate FROM t_wtte_qtcalculate").get(0);
        assertEquals(taskId, result.getLong("fid"));
        assertEquals(taskId, result.getLong("ftaskidid"));
        assertEquals(4512L, result.getLong("fplanidid"));
        assertEquals(List.of(4551L), types("t_wtte_qtcalculate__qttype", taskId));
        assertEquals(List.of(4552L), types("t_wtte_qtcalculate__dyqttype", taskId));
        JSONObject params = assertFailedOnTheLicence(taskId);
        // Accounting stores mode C and its own task id as the number; deduction stores mode B.
        assertEquals("C", params.getString("accountmode"));
        assertEquals(taskId, params.getLongValue("number"));
    }

    @Test
    void withoutQuotaTypesNothingIsSaved() {
        Map<String, Object> onlyDisabled = new HashMap<>();
        // With QT_TYPE restricted to QT03 no type is found, so the call returns 0 and saves
        // nothing.
        onlyDisabled.put("QT_TYPE", "QT03");
        assertEquals(0L, new QtTieTimingTask().executeRetTaskId(RequestContext.get(), onlyDisabled));
        // Removing every quota type gives the same 0 result with default parameters.
        StandInStore.get().execute("DELETE FROM t_wtp_qttype");
        assertEquals(0L, new QtTieTimingTask().executeRetTaskId(RequestContext.get(), new HashMap<>()));
        // Neither run may leave a result or a task row behind.
        assertTrue(rows("SELECT fid FROM t_wtte_qtcalculate").isEmpty());
        assertTrue(rows("SELECT fid FROM t_wtte_qttietask").isEmpty());
    }

    @Test
    void quotaDeductionSavesItsResultWithTheNamedTypesAndFailsOnTheLicence() {
        Map<String, Object> params = new HashMap<>();
        // Types are named as a comma-separated list, yet the saved result still splits them into
        // the plain list (4551) and the dynamic list (4552).
        params.put("qtTypeNumber", "QT01,QT02");
        // The string "true" must be stored as the Boolean true in fsavestep.
        params.put("savestep", "true");
        new QTDCTieTimingTask().execute(RequestContext.get(), params);

        // The deduction result carries plan 4513 and, separately, tie plan 4511.
        Row result = rows("SELECT fid, fplanidid, ftieplanidid, fsavestep FROM t_wtte_qtdccalculate").get(0);
        long taskId = result.getLong("fid");
        assertEquals(4513L, result.getLong("fplanidid"));
        assertEquals(4511L, result.getLong("ftieplanidid"));
        assertEquals(Boolean.TRUE, result.getBoolean("fsavestep"));
        assertEquals(List.of(4551L), types("t_wtte_qtdccalculate__qttype", taskId));
        assertEquals(List.of(4552L), types("t_wtte_qtdccalculate__dyqttype", taskId));
        JSONObject taskParams = assertFailedOnTheLicence(taskId);
        assertEquals("B", taskParams.getString("accountmode"));
        // Deduction writes only its own result table, never the accounting one.
        assertTrue(rows("SELECT fid FROM t_wtte_qtcalculate").isEmpty());
    }
}
