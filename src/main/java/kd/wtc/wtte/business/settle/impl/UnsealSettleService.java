/*
 * Validates one attendance file's settle-task detail before its sealed attendance periods are
 * unsealed, and builds a SettleValidateResult. validate runs a fixed chain of checks on data
 * preloaded in SettleCheckEntity, most of them inherited from AbstractSettleService. It stops at
 * the first check that reports an error. When every check passes, it marks the periods to unseal
 * with Boolean.FALSE in a map keyed by period id and returns that map with a succeeded status.
 * Which periods it picks depends on whether the request is a settle cut.
 */
package kd.wtc.wtte.business.settle.impl;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.caltask.common.settle.SettleTaskDetail;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtte.business.settle.entity.SettleCheckEntity;
import kd.wtc.wtte.common.constants.AttSettleKDString;
import kd.wtc.wtte.common.enums.attsettle.SettleTaskDetailStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;
import kd.wtc.wtte.common.vo.settle.SettleValidateResult;

/**
 * description: 解除结算
 */
public class UnsealSettleService extends AbstractSettleService {
    /**
     * The first failing check wins, so reordering the checks changes which message and status a
     * user sees. Each step passes the detail status to use for its own failure, and a true return
     * from checkErrorMsgIsEmpty ends validation with the result as built so far.
     */
    @Override
    public SettleValidateResult validate(final SettleTaskDetail settleTaskDetail,
                                         final SettleCheckEntity settleCheckEntity) {
        final long attFileBoId = settleTaskDetail.getAttFileBoId();
        final Map<Long, List<PerAttPeriodReport>> perAttPeriodMap = settleCheckEntity.getPerAttPeriodMap();
        final List<PerAttPeriodReport> currentFilePeriodReportList = perAttPeriodMap.get(attFileBoId);
        String errorMsg;
        final SettleValidateResult settleValidateResult = new SettleValidateResult();
        // 检查考勤档案是否正在执行
        errorMsg = checkAttFileIsRunning(attFileBoId, settleCheckEntity.getExistsFileBoIds());
        // A running file fails as SETTLEMENTFAILED, while a discarded file or a file-period
        // mismatch leaves the detail UNEXECUTED.
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
            return settleValidateResult;
        }
        // 检查考勤档案是否失效
        final String errorMsgTips = checkAttFileIsDiscard(attFileBoId, settleCheckEntity.getDiscardFileBoId());
        if (checkErrorMsgIsEmpty(errorMsgTips, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
            return settleValidateResult;
        }
        // 考勤档案周期与档案是否一一对应
        errorMsg = checkAttFileAndPeriodMatch(attFileBoId, perAttPeriodMap);
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
            return settleValidateResult;
        }
        // Holds the period id to Boolean.FALSE entries for the periods picked for unsealing. It is
        // sized for the case where all of the file's periods are picked.
        final Map<String, Object> periodReportObjectMap = Maps.newHashMapWithExpectedSize(currentFilePeriodReportList.size());
        // True when any period has earliest-no-storage flag "1" together with storage status "3".
        // Both latest-stored-period checks below use this flag, so it must be computed first.
        boolean hasPartialStorage = currentFilePeriodReportList.stream().anyMatch(periodReport ->
                "1".equals(periodReport.getEarliestNoStoragePeriod())
                        && "3".equals(periodReport.getStorageStatus()));
        PerAttPeriodReport latestStoragedPeriod = settleCheckEntity.getLatestStoragedPeriodMap().get(attFileBoId);
        errorMsg = getAttFileIfHaslatestStoragedPeriod(latestStoragedPeriod, hasPartialStorage);
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
            return settleValidateResult;
        }
        //检查周期封存状态-是否都为未封存则不执行操作
        SettleTypeEnum settleTypeEnum = settleCheckEntity.getSettleTaskReqVo().getSettleTypeEnum();
        errorMsg = checkAllPerAttPeriodHasBeenSettled(currentFilePeriodReportList, settleTypeEnum);
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
            return settleValidateResult;
        }
        // 检查所选周期是否为最近封存周期
        errorMsg = getSelectedPeriodIsLatestStoredPeriod(currentFilePeriodReportList, latestStoragedPeriod, hasPartialStorage, settleTypeEnum);
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
            return settleValidateResult;
        }
        // 考勤档案周期与档案是否一一对应
        errorMsg = checkAttFileAndPeriodMatch(attFileBoId, perAttPeriodMap);
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
            return settleValidateResult;
        }
        // 检查考勤管理组织与考勤期间是否匹配
        errorMsg = super.checkAffiliateAdminOrgAndPerPeriodMatch(attFileBoId, currentFilePeriodReportList, settleCheckEntity.getSettleTaskReqVo(), true);
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
            return settleValidateResult;
        }
        // The permission check covers the whole span of the file's periods. For periods 1–31
        // January and 1–28 February, realStartDate is 1 January and realEndDate is 28 February.
        // Both are null only for an empty list, and then the check is skipped.
        Date realStartDate = currentFilePeriodReportList.stream().map(PerAttPeriod::getPerAttBeginDate).min(Date::compareTo).orElse(null);
        Date realEndDate = currentFilePeriodReportList.stream().map(PerAttPeriod::getPerAttEndDate).max(Date::compareTo).orElse(null);
        if (realStartDate != null && realEndDate != null &&
                checkIfNoAnyAttFileDateAuth(settleCheckEntity.getHasPerFileDateData().get(attFileBoId), realStartDate, realEndDate)) {
            // Without date permission over that span, the detail is left UNEXECUTED with the
            // no-authority-to-unlock message, which is set here directly.
            settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.UNEXECUTED);
            settleValidateResult.setErrMsg(AttSettleKDString.getUserHaveNoAuthCannotUnLockErrorTips());
            clearResult(settleValidateResult);
            return settleValidateResult;
        }
        // A settle cut unseals at most one period. Otherwise every period with storage status "1"
        // or "3" is unsealed.
        if (settleCheckEntity.getSettleTaskReqVo().isBeSettleCut()) {
            errorMsg = checkLatestStoragePeriodHasNotStore(currentFilePeriodReportList);
            if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
                return settleValidateResult;
            }
            // Takes the first period whose last-storage flag is "1" or whose storage status is
            // "3", and only its dates become the real start and end. If none matches, the detail
            // still succeeds with an empty period map.
            PerAttPeriodReport perAttPeriodReport = currentFilePeriodReportList.stream().
                    filter(currentFilePeriodReport -> "1".equals(currentFilePeriodReport.getLastStoragePeriod()) ||
                            "3".equals(currentFilePeriodReport.getStorageStatus())).
                    findFirst().orElse(null);
            if (perAttPeriodReport != null) {
                periodReportObjectMap.put(perAttPeriodReport.getId(), Boolean.FALSE);
                settleValidateResult.setRealStartDate(perAttPeriodReport.getPerAttBeginDate());
                settleValidateResult.setRealEndDate(perAttPeriodReport.getPerAttEndDate());
            }
        } else {
            // Requires at least one period with storage status "1". An empty list, or a list with
            // none, fails as UNEXECUTED.
            errorMsg = checkAllPerPeriodHasBeenNotStorage(currentFilePeriodReportList);
            if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
                return settleValidateResult;
            }
            List<PerAttPeriodReport> periodReports = currentFilePeriodReportList.stream().filter(report ->
                    "1".equals(report.getStorageStatus()) ||
                            "3".equals(report.getStorageStatus())).
                    collect(Collectors.toList());
            for (PerAttPeriodReport periodReport : periodReports) {
                periodReportObjectMap.put(periodReport.getId(), Boolean.FALSE);
            }
            processingResultsAfterSuccessfulCutVerification(periodReports, settleValidateResult, periodReportObjectMap, false);
        }

        // Reached only when every check has passed. The map holds the entries added by whichever
        // branch ran.
        settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTSUCCEEDED);
        settleValidateResult.setPeriodStatusMap(periodReportObjectMap);
        return settleValidateResult;
    }

    /**
     * Returns "" when no period has both last-storage flag "1" and storage status "2". Any such
     * period gives the already-sealed tip: periods ("1","3") and ("1","2") fail, while ("1","3")
     * alone passes.
     */
    private String checkLatestStoragePeriodHasNotStore(List<PerAttPeriodReport> currentFilePeriodReportList) {
        List<PerAttPeriodReport> unstoredLatestPeriodList = currentFilePeriodReportList.stream()
                .filter(perAttPeriodReport -> "1".equals(perAttPeriodReport.getLastStoragePeriod()))
                .filter(perAttPeriodReport -> "2".equals(perAttPeriodReport.getStorageStatus()))
                .collect(Collectors.toList());
        return unstoredLatestPeriodList.isEmpty() ? "" : AttSettleKDString.getPeriodToBeUnsealHasBeenSealErrorTips();
    }

    /**
     * Despite its name, this returns "" when at least one period has storage status "1", and
     * returns the error tip when none does, including for an empty list.
     */
    private String checkAllPerPeriodHasBeenNotStorage(List<PerAttPeriodReport> currentFilePeriodReportList) {
        List<PerAttPeriodReport> storagePeriodList = currentFilePeriodReportList.stream()
                .filter(perAttPeriodReport -> "1".equals(perAttPeriodReport.getStorageStatus())).collect(Collectors.toList());
        return !storagePeriodList.isEmpty() ? "" : AttSettleKDString.getPeriodToBeFrozenHasBeenSealedErrorTips();
    }
}
