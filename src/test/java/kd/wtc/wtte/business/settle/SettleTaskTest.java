/*
 * Runs whole settle tasks through the run helper and checks what they write: per-file details of
 * the task, settle infos per period, file state dates, history and state records, and the task row
 * itself. Each test reloads SettleTestData, and the tests call run one after another so that a
 * later task sees what an earlier one settled. The file locks held during a task are checked too;
 * a lock taken by a test is released afterwards so it cannot leak into other tests.
 */
package kd.wtc.wtte.business.settle;

import static kd.wtc.wtte.business.settle.SettleTestData.A_V2;
import static kd.wtc.wtte.business.settle.SettleTestData.B_V;
import static kd.wtc.wtte.business.settle.SettleTestData.C_V;
import static kd.wtc.wtte.business.settle.SettleTestData.FEB;
import static kd.wtc.wtte.business.settle.SettleTestData.FILE_A;
import static kd.wtc.wtte.business.settle.SettleTestData.FILE_B;
import static kd.wtc.wtte.business.settle.SettleTestData.FILE_C;
import static kd.wtc.wtte.business.settle.SettleTestData.JAN;
import static kd.wtc.wtte.business.settle.SettleTestData.d;
import static kd.wtc.wtte.business.settle.SettleTestData.details;
import static kd.wtc.wtte.business.settle.SettleTestData.rows;
import static kd.wtc.wtte.business.settle.SettleTestData.settleInfos;
import static kd.wtc.wtte.business.settle.SettleTestData.state;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.StandInStore;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtp.business.attfile.AttFileSyncService;
import kd.wtc.wtp.common.enums.AttFileTaskCacheInfoEnum;
import kd.wtc.wtte.common.constants.AttSettleKDString;
import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;
import kd.wtc.wtte.common.vo.settle.SettleTaskReqVo;

/**
 * The settle task from its form to its shards: SettleTaskFormProcessorServiceImpl builds and shards
 * the task, the main executor runs SettleTaskConsumer on each shard, and SettleTaskHandleService
 * settles the files and saves the settle infos, the file states and the details.
 */
class SettleTaskTest {

    @BeforeEach
    void loadData() {
        SettleTestData.load();
    }

    /**
     * Runs a task that is not a cut; same arguments otherwise.
     */
    private static long run(SettleTypeEnum type, Long period, Date date, long... vids) {
        return run(false, type, period, date, vids);
    }

    /**
     * Builds the request with a fresh task id and a version tagged with the type. The given date
     * serves as both lock end date and start date, and the version ids come from
     * SettleTestData.list. The task id is returned so callers can read the task's details.
     */
    private static long run(boolean cut, SettleTypeEnum type, Long period, Date date, long... vids) {
        SettleTaskReqVo vo = new SettleTaskReqVo();
        vo.setBeSettleCut(cut);
        vo.setTaskId(StandInStore.genId());
        vo.setVersion("T-" + type);
        vo.setSettleTypeEnum(type);
        vo.setPeriod(period);
        vo.setLockEndDate(date);
        vo.setStartDate(date);
        Set<Long> ids = new HashSet<>(SettleTestData.list(vids));
        vo.setAttFileVersionIds(ids);
        // Runs the task form built by the service through the progress helper; the tests read its
        // results as soon as this returns.
        WTCDistributeTaskHelper.showProgress(null, null, "settle", "wtte_settle",
                SettleFormService.getInstance().genSettleWTCTaskForm(vo, "settle", null, true, true, null));
        return vo.getTaskId();
    }

    @Test
    void lockSettlesTwoFilesOverTheirPeriodsAndLeavesADiscardedFileUndoneThenUnlockReleasesThem() {
        // Locks January for all three versions; C_V's file is discarded.
        long taskId = run(SettleTypeEnum.LOCK, JAN, null, A_V2, B_V, C_V);

        Map<Long, String> details = details(taskId);
        assertEquals("C|null", details.get(FILE_A));
        assertEquals("C|null", details.get(FILE_B));
        // The discarded file keeps status "A" with the discard message instead of failing with
        // "D".
        assertEquals("A|" + AttSettleKDString.getAttFileIsDiscardTips(), details.get(FILE_C));
        assertEquals(Map.of("A-1a", "1/0/0", "A-1b", "1/0/0", "B-1", "1/0/0"), settleInfos());
        // One history row for each of the three settle infos.
        assertEquals(3, rows("SELECT fid FROM t_wtte_settleinfohis").size());
        assertEquals(d("2026-01-31"), state(FILE_A).getDate("flockto"));
        assertEquals(d("2026-01-31"), state(FILE_B).getDate("flockto"));
        assertNull(state(FILE_C).getDate("flockto"));
        // State records are written only for the two settled files, A and B.
        assertEquals(2, rows("SELECT fid FROM t_wtte_attstaterecord").size());
        kd.bos.algo.Row task = rows("SELECT ftaskstatus, ftotalattfile FROM t_wtte_settletask WHERE fid = ?", taskId)
                .get(0);
        assertEquals("C", task.getString("ftaskstatus"));
        // The total counts all three files, including the discarded one.
        assertEquals(3, task.getInteger("ftotalattfile"));
        // the files are free again for the next task
        assertTrue(AttFileSyncService.getInstance().lockFileBoIds(Set.of(FILE_A), AttFileTaskCacheInfoEnum.ATT_FILE_SETTLE)
                .isEmpty());
        // The check above took the lock on file A, so it is released before the next run.
        AttFileSyncService.getInstance().unLockFileBoIds(Set.of(FILE_A));

        // the next lock of the locked month sees what this one settled and is refused
        taskId = run(SettleTypeEnum.LOCK, JAN, null, A_V2);
        assertEquals("D|" + AttSettleKDString.getAllPerAttPeriodHasBeenLockedTips(), details(taskId).get(FILE_A));

        // and the unlock of the month sees it too
        taskId = run(SettleTypeEnum.UNLOCK, JAN, null, A_V2, B_V);
        // Unlocking both files succeeds and clears their lock dates.
        assertEquals(Map.of(FILE_A, "C|null", FILE_B, "C|null"), details(taskId));
        assertEquals(Map.of("A-1a", "2/0/0", "A-1b", "2/0/0", "B-1", "2/0/0"), settleInfos());
        assertNull(state(FILE_A).getDate("flockto"));
        assertNull(state(FILE_B).getDate("flockto"));
    }

    @Test
    void aFileThatAnotherTaskHoldsFailsAndStaysHeld() {
        // Holds file B under the settle cache entry before the task, as another task would.
        AttFileSyncService.getInstance().lockFileBoIds(Set.of(FILE_B), AttFileTaskCacheInfoEnum.ATT_FILE_SETTLE);
        try {
            long taskId = run(SettleTypeEnum.LOCK, JAN, null, A_V2, B_V);
            assertEquals("D|" + AttFileTaskCacheInfoEnum.ATT_FILE_SETTLE.getMsg().loadKDString(), details(taskId).get(FILE_B));
            assertEquals("C|null", details(taskId).get(FILE_A));
            // After the task B is still held, and the lock attempt reports the holder instead of
            // an empty map.
            assertEquals(Map.of(FILE_B, "ATT_FILE_SETTLE"), AttFileSyncService.getInstance()
                    .lockFileBoIds(Set.of(FILE_B), AttFileTaskCacheInfoEnum.ATT_FILE_SETTLE));
        } finally {
            // Releases B even if an assertion fails, so the held lock does not reach later tests.
            AttFileSyncService.getInstance().unLockFileBoIds(Set.of(FILE_B));
        }
    }

    @Test
    void sealStoresAndLocksTheJanuaryPeriodsThenUnsealReleasesThemButKeepsThemLocked() {
        // Sealing January stores and also locks it: fstorageto and flockto both become 2026-01-31.
        long taskId = run(SettleTypeEnum.STORAGE, JAN, null, A_V2);

        assertEquals("C|null", details(taskId).get(FILE_A));
        assertEquals(Map.of("A-1a", "1/1/0", "A-1b", "1/1/0"), settleInfos());
        assertEquals(d("2026-01-31"), state(FILE_A).getDate("fstorageto"));
        assertEquals(d("2026-01-31"), state(FILE_A).getDate("flockto"));
        assertEquals(Map.of("A-1a", "false/false", "A-1b", "false/true", "A-2", "true/false"), flags());

        // Unsealing clears the storage date but leaves the lock date in place.
        taskId = run(SettleTypeEnum.UNSTORAGE, JAN, null, A_V2);

        assertEquals("C|null", details(taskId).get(FILE_A));
        assertEquals(Map.of("A-1a", "1/0/0", "A-1b", "1/0/0"), settleInfos());
        assertNull(state(FILE_A).getDate("fstorageto"));
        assertEquals(d("2026-01-31"), state(FILE_A).getDate("flockto"));
        assertEquals(Map.of("A-1a", "true/false", "A-1b", "false/false", "A-2", "false/false"), flags());
    }

    @Test
    void freezeAndUnfreezeSetAndClearTheFrozenRange() {
        long taskId = run(SettleTypeEnum.FROZEN, JAN, null, A_V2);
        assertEquals("C|null", details(taskId).get(FILE_A));
        assertEquals(Map.of("A-1a", "2/0/1", "A-1b", "2/0/1"), settleInfos());
        assertEquals(d("2026-01-01"), state(FILE_A).getDate("ffrozenstartdate"));
        assertEquals(d("2026-01-31"), state(FILE_A).getDate("ffrozenenddate"));
        // A second freeze of an already frozen month is refused.
        taskId = run(SettleTypeEnum.FROZEN, JAN, null, A_V2);
        assertEquals("D|" + AttSettleKDString.getAllPerAttPeriodHasBeenSettleTips(), details(taskId).get(FILE_A));

        taskId = run(SettleTypeEnum.UNFROZEN, JAN, null, A_V2);
        assertEquals("C|null", details(taskId).get(FILE_A));
        assertEquals(Map.of("A-1a", "2/0/0", "A-1b", "2/0/0"), settleInfos());
        assertNull(state(FILE_A).getDate("ffrozenstartdate"));
        assertNull(state(FILE_A).getDate("ffrozenenddate"));
    }

    @Test
    void sealingTheEarliestPeriodKeepsTheFrozenPeriodAfterItWithItsOwnPeriodIds() {
        run(SettleTypeEnum.FROZEN, JAN, null, A_V2);
        // After freezing January, seals it with the cut flag set.
        long taskId = run(true, SettleTypeEnum.STORAGE, JAN, null, A_V2);
        assertEquals("C|null", details(taskId).get(FILE_A));
        assertEquals(Map.of("A-1a", "1/1/0", "A-1b", "2/0/0"), settleInfos());
        kd.bos.algo.Row later = rows("SELECT fattperiod, fattperattperiodpk FROM t_wtte_settleinfo "
                + "WHERE fperattperiod = 'A-1b'").get(0);
        assertEquals(JAN, later.getLong("fattperiod"));
        // The later period's row still points at period JAN and at its own per-period key, B +
        // 202.
        assertEquals(SettleTestData.B + 202, later.getLong("fattperattperiodpk"));
    }

    @Test
    void freezingALaterPeriodThanTheEarliestUnsealedOneFails() {
        // February comes after January, the earliest unsealed period, so the freeze is refused
        // with a message naming 2026-01 and Monthly, and no settle info is written.
        long taskId = run(SettleTypeEnum.FROZEN, FEB, null, A_V2);
        assertEquals("D|" + AttSettleKDString.getSelectedPeriodIsEarliestUnsealedPeriodByFrozenErrorTips("2026-01",
                "Monthly"), details(taskId).get(FILE_A));
        assertTrue(settleInfos().isEmpty());
    }

    @Test
    void unlockFromADateLeavesTheCutPeriodPartlyLockedAndMovesTheLockDateBack() {
        // Locks by date up to 2026-01-31 without a period.
        run(SettleTypeEnum.LOCK, null, d("2026-01-31"), A_V2);
        assertEquals(Map.of("A-1a", "1/0/0", "A-1b", "1/0/0"), settleInfos());

        long taskId = run(SettleTypeEnum.UNLOCK, null, d("2026-01-20"), A_V2);

        assertEquals("C|null", details(taskId).get(FILE_A));
        assertEquals(Map.of("A-1a", "1/0/0", "A-1b", "3/0/0"), settleInfos());
        // Unlocking from 2026-01-20 moves the lock date to the day before, 2026-01-19.
        assertEquals(d("2026-01-19"), state(FILE_A).getDate("flockto"));
    }

    /**
     * Maps each of file A's periods to its firstnotstorage and laststorage flags, joined as "x/y".
     */
    private static Map<String, String> flags() {
        Map<String, String> result = new java.util.HashMap<>();
        rows("SELECT fperattperiodid, ffirstnotstorage, flaststorage FROM t_wtp_perattperiod WHERE fattfileboid = ?",
                FILE_A).forEach(r -> result.put(r.getString("fperattperiodid"),
                r.getBoolean("ffirstnotstorage") + "/" + r.getBoolean("flaststorage")));
        return result;
    }
}
