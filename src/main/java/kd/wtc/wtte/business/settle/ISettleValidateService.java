/*
 * Declares the checks a settle service can run on one attendance file before it settles. validate
 * judges a whole task detail, and each other method checks one point: the file, its personal
 * period reports, their sealed and earliest unsealed periods, the version sets passed in and
 * discarded files.
 */
package kd.wtc.wtte.business.settle;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.caltask.common.settle.SettleTaskDetail;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtte.business.settle.entity.SettleCheckEntity;
import kd.wtc.wtte.common.vo.settle.SettleValidateResult;

/**
 * The checks of a settlement. Each check answers an empty text when it passes and the message to
 * show when it fails.
 */
public interface ISettleValidateService {

    /**
     * Answers the result for one task detail, judged against the data already gathered in the
     * check entity.
     */
    SettleValidateResult validate(SettleTaskDetail settleTaskDetail, SettleCheckEntity settleCheckEntity);

    /**
     * The map is keyed by file boid, the same key UnlockSettleService uses to read the file's
     * period list once this check passes.
     */
    String checkAttFileAndPeriodMatch(long attFileBoId, Map<Long, List<PerAttPeriodReport>> perAttPeriodMap);

    String getAttFileIfHasEarliestNotStoragePeriod(PerAttPeriodReport periodReport);

    String getAttFileIfHaslatestStoragedPeriod(PerAttPeriodReport periodReport, boolean hasPartialStorage);

    String getSelectedPeriodIsLatestStoredPeriod(List<PerAttPeriodReport> periodReportList,
                                                 PerAttPeriodReport latestStoragedPeriod, boolean hasPartialStorage);

    String checkSelectedPeriodIfEarliestNotStoragePeriod(List<PerAttPeriodReport> perAttPeriodList,
                                                         PerAttPeriodReport earliestNotStoragePeriod);

    String checkIfAtLeastHasOnePeriodAuth(List<PerAttPeriodReport> periodReportList, Set<Long> hasPerFileVid);

    String checkAttFileIfHasEarliestNotStoragePeriodAuth(List<PerAttPeriodReport> periodReportList,
                                                         Set<Long> hasPerFileVid);

    String checkAttFileIfHasLatestStoragePeriodAuth(List<PerAttPeriodReport> periodReportList, Set<Long> hasPerFileVid);

    /**
     * Takes the file's boid and the set of boids of discarded files.
     */
    String checkAttFileIsDiscard(long attFileBoId, Set<Long> discardFileBoId);
}
