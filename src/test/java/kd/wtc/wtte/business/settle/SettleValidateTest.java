/*
 * Runs LockSettleService, FrozenSettleService and UnsealSettleService against one file whose
 * personal periods, file state and request are built in memory. Each test adds periods through
 * period(), may change state, request, permitted or totalBase, and then calls validate(), or
 * lock() for lock runs. validate() wraps all of this into one SettleCheckEntity. The tests then
 * check the detail status, the error message, the status of each period and the real date range.
 */
package kd.wtc.wtte.business.settle;

import static kd.wtc.wtte.business.settle.SettleTestData.d;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.wtc.wtbs.business.caltask.common.settle.SettleTaskDetail;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtte.business.settle.entity.AttStateInfoEntity;
import kd.wtc.wtte.business.settle.entity.SettleCheckEntity;
import kd.wtc.wtte.business.settle.impl.FrozenSettleService;
import kd.wtc.wtte.business.settle.impl.LockSettleService;
import kd.wtc.wtte.business.settle.impl.UnsealSettleService;
import kd.wtc.wtte.common.constants.AttSettleKDString;
import kd.wtc.wtte.common.enums.attsettle.LockStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleTaskDetailStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;
import kd.wtc.wtte.common.vo.settle.SettleTaskReqVo;
import kd.wtc.wtte.common.vo.settle.SettleValidateResult;

/**
 * The settle checks of one file on periods made in memory: the lock date walk of
 * LockSettleService and the checks that the other settle types share.
 */
class SettleValidateTest {

    /**
     * The only file boid; every map given to the service is keyed by it.
     */
    private static final long FILE = 1L;

    /**
     * Kept in insertion order; validate() passes element 0 as the earliest unsealed period, so
     * tests add periods in date order.
     */
    private final List<PerAttPeriodReport> periods = new ArrayList<>();
    /**
     * Period id to whether it has a total-base record; period() sets true, and tests flip an entry
     * to false.
     */
    private final Map<String, Boolean> totalBase = new HashMap<>();
    private final AttStateInfoBO state = new AttStateInfoBO();
    private final SettleTaskReqVo request = new SettleTaskReqVo();
    /**
     * Date ranges the user may act on for the file; by default they cover everything from 2026
     * onward.
     */
    private List<Tuple<Date, Date>> permitted = List.of(Tuple.of(d("2026-01-01"), d("9999-12-31")));

    /** A personal period of attendance period [attBegin, attEnd]; the first one added is the earliest unsealed. */
    private PerAttPeriodReport period(String id, String begin, String end, String attBegin, String attEnd) {
        PerAttPeriodReport report = new PerAttPeriodReport();
        report.setId(id);
        report.setFileBoId(FILE);
        report.setFileId(11L);
        // Derived from the start date string, so periods sharing an attendance period (such as
        // jan-a and jan-b, both starting "2026-01-01") share this id.
        report.setAttPeriodId((long) attBegin.hashCode());
        report.setPerAttBeginDate(d(begin));
        report.setPerAttEndDate(d(end));
        report.setAttPeriodStartDate(d(attBegin));
        report.setAttPeriodEndDate(d(attEnd));
        report.setFileStartDate(d("2026-01-01"));
        report.setFileEndDate(d("9999-12-31"));
        report.setFirstNotStorage(periods.isEmpty());
        report.setStorageStatus("2");
        report.setLockStatus("2");
        report.setFrozenStatus("2");
        report.setPerAttPeriodName(id);
        report.setPeriodName("Monthly");
        periods.add(report);
        totalBase.put(id, true);
        return report;
    }

    private SettleValidateResult validate(kd.wtc.wtte.business.settle.ISettleValidateService service, SettleTypeEnum type) {
        state.setFileBoid(FILE);
        request.setSettleTypeEnum(type);
        // No stored period, discarded file, existing file, schedule or version is supplied, so
        // only the periods, state, permitted dates and total bases vary between tests;
        // periods.get(0) throws if no period was added first.
        SettleCheckEntity entity = SettleCheckEntity.with().perAttPeriodMap(Map.of(FILE, periods))
                .stateInfoEntityMap(Map.of(FILE, new AttStateInfoEntity(state)))
                .earliestNoStoragePeriodMap(Map.of(FILE, periods.get(0)))
                .latestStoragedPeriodMap(new HashMap<>())
                .hasPerFileDateData(Map.of(FILE, permitted)).totalBaseBooleanMap(totalBase).settleTaskReqVo(request)
                .discardFileBoId(Set.of()).existsFileBoIds(Map.of()).attFileSchedulesMap(Map.of())
                .attFileVersionsMap(Map.of()).build();
        SettleTaskDetail detail = new SettleTaskDetail();
        detail.setAttFileBoId(FILE);
        return service.validate(detail, entity);
    }

    private SettleValidateResult lock(String calculatedTo, String lockedTo, String targetDate) {
        // The calculated-to date; a null lockedTo or targetDate means the file has no lock and the
        // request has no end date.
        state.setAccountTo(d(calculatedTo));
        state.setLockTo(lockedTo == null ? null : d(lockedTo));
        request.setLockEndDate(targetDate == null ? null : d(targetDate));
        return validate(new LockSettleService(), SettleTypeEnum.LOCK);
    }

    private static String fmt(String date) {
        // Dates in expected messages go through the same formatting the service uses, so the
        // asserts do not depend on the system time zone or the user format.
        return WTCInteDateUtil.formatDateBySysTzAndUserFmt(d(date));
    }

    @Test
    void lockWalksThePeriodsUpToTheCalculatedDate() {
        period("jan", "2026-01-01", "2026-01-31", "2026-01-01", "2026-01-31");
        period("feb", "2026-02-01", "2026-02-28", "2026-02-01", "2026-02-28");

        SettleValidateResult result = lock("2026-02-10", null, null);

        assertEquals(SettleTaskDetailStatusEnum.SETTLEMENTSUCCEEDED, result.getDetailStatusEnum());
        assertEquals(Map.of("jan", LockStatusEnum.LOCKED, "feb", LockStatusEnum.LOCK_PART), result.getPeriodStatusMap());
        assertEquals(d("2026-01-01"), result.getRealStartDate());
        assertEquals(d("2026-02-10"), result.getRealEndDate());
    }

    @Test
    void lockToATargetDateStopsInsideItsPeriod() {
        period("jan-a", "2026-01-01", "2026-01-15", "2026-01-01", "2026-01-31");
        period("jan-b", "2026-01-16", "2026-01-31", "2026-01-01", "2026-01-31");

        SettleValidateResult result = lock("2026-01-31", "2026-01-10", "2026-01-20");

        assertEquals(SettleTaskDetailStatusEnum.SETTLEMENTSUCCEEDED, result.getDetailStatusEnum());
        assertEquals(Map.of("jan-a", LockStatusEnum.LOCKED, "jan-b", LockStatusEnum.LOCK_PART), result.getPeriodStatusMap());
        assertEquals(d("2026-01-11"), result.getRealStartDate());
        assertEquals(d("2026-01-20"), result.getRealEndDate());
    }

    @Test
    void lockToATargetDateFailsAtAGapBetweenPeriods() {
        period("jan-a", "2026-01-01", "2026-01-10", "2026-01-01", "2026-01-31");
        period("jan-b", "2026-01-16", "2026-01-31", "2026-01-01", "2026-01-31");

        SettleValidateResult result = lock("2026-01-31", null, "2026-01-31");

        assertEquals(SettleTaskDetailStatusEnum.SETTLEMENTFAILED, result.getDetailStatusEnum());
        assertEquals(AttSettleKDString.getPeriodNotExistErrorTips(fmt("2026-01-11"), fmt("2026-01-15")), result.getErrMsg());
        assertEquals(Map.of("jan-a", LockStatusEnum.LOCKED), result.getPeriodStatusMap());
    }

    @Test
    void lockRefusesWhatIsLockedAlreadyOrHasNoPeriodRecordOrLiesBeyondTheFirstUnsealedPeriod() {
        period("jan", "2026-01-01", "2026-01-31", "2026-01-01", "2026-01-31");
        period("feb", "2026-02-01", "2026-02-28", "2026-02-01", "2026-02-28");

        // Already locked up to the calculated date, so nothing is run.
        SettleValidateResult result = lock("2026-02-28", "2026-02-28", null);
        assertEquals(SettleTaskDetailStatusEnum.UNEXECUTED, result.getDetailStatusEnum());
        assertEquals(AttSettleKDString.getNoNeedLockAgain(fmt("2026-02-28")), result.getErrMsg());

        // The third call below also runs with February still lacking a total base.
        totalBase.put("feb", false);
        result = lock("2026-02-28", null, null);
        assertEquals(SettleTaskDetailStatusEnum.SETTLEMENTFAILED, result.getDetailStatusEnum());
        assertEquals(AttSettleKDString.getLockDateRangeHaveNoAttTotalBaseErrorTips(), result.getErrMsg());
        // On this failure no period statuses are returned at all.
        assertNull(result.getPeriodStatusMap());

        result = lock("2026-02-28", null, "2026-02-15");
        assertEquals(AttSettleKDString.getOnlyLockLastNotStoredPeriodErrorTips("jan", "Monthly"), result.getErrMsg());
    }

    @Test
    void freezeTakesTheUnbrokenRunFromTheFirstUnsealedPeriod() {
        period("jan", "2026-01-01", "2026-01-31", "2026-01-01", "2026-01-31");
        period("mar", "2026-03-01", "2026-03-31", "2026-03-01", "2026-03-31");

        SettleValidateResult result = validate(new FrozenSettleService(), SettleTypeEnum.FROZEN);

        assertEquals(SettleTaskDetailStatusEnum.SETTLEMENTSUCCEEDED, result.getDetailStatusEnum());
        assertEquals(Map.of("jan", Boolean.TRUE), result.getPeriodStatusMap());
        assertEquals(d("2026-01-31"), result.getRealEndDate());
    }

    @Test
    void freezeNeedsPermittedDatesAndTheFilesAdminOrg() {
        period("jan", "2026-01-01", "2026-01-31", "2026-01-01", "2026-01-31").setAffiliateAdminOrgId(5L);
        // The permitted range lies wholly in 2025, before the only period.
        permitted = List.of(Tuple.of(d("2025-01-01"), d("2025-12-31")));
        SettleValidateResult result = validate(new FrozenSettleService(), SettleTypeEnum.FROZEN);
        assertEquals(SettleTaskDetailStatusEnum.UNEXECUTED, result.getDetailStatusEnum());
        assertEquals(AttSettleKDString.getUserHavePermissionForPeriodToBeFrozenErrorTips(), result.getErrMsg());

        // With the file in the org-selected set and admin org 6 against the period's 5, the
        // message changes, even though the permitted range is unchanged from the first call.
        request.setAttFileBoIdByOrgSet(Set.of(FILE));
        request.setAffiliateAdminOrgSet(new HashSet<>(Set.of(6L)));
        result = validate(new FrozenSettleService(), SettleTypeEnum.FROZEN);
        assertEquals(AttSettleKDString.getAffiliateAdminOrgAndPerPeriodNotMatchTips(), result.getErrMsg());
    }

    @Test
    void unsealNeedsAStoredPeriod() {
        period("jan", "2026-01-01", "2026-01-31", "2026-01-01", "2026-01-31");
        SettleValidateResult result = validate(new UnsealSettleService(), SettleTypeEnum.UNSTORAGE);
        assertEquals(SettleTaskDetailStatusEnum.SETTLEMENTFAILED, result.getDetailStatusEnum());
        assertEquals(AttSettleKDString.getAttFileIfHaslatestStoragedPeriodErrorTips(), result.getErrMsg());
    }
}
