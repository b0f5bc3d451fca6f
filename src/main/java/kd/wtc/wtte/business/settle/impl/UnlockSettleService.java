/*
 * Runs the unlock checks in order, and the first failure ends validation. After the checks it
 * picks the file's lockable periods, works out the real unlock range, checks the user's date data
 * for that range and marks each period as unlocked or partly locked.
 */
package kd.wtc.wtte.business.settle.impl;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.caltask.common.settle.SettleTaskDetail;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtte.business.settle.entity.SettleCheckEntity;
import kd.wtc.wtte.common.constants.AttSettleKDString;
import kd.wtc.wtte.common.enums.attsettle.LockStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleTaskDetailStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;
import kd.wtc.wtte.common.vo.settle.SettleValidateResult;
import kd.wtc.wtte.common.vo.settle.SettleTaskReqVo;

/**
 * Unlocks a file's locked, unsealed personal attendance periods from the request's start date
 * (the unlock date, or the settlement period's begin date) on: a period that the date cuts stays
 * partly locked, the later ones are unlocked, and the file's lock date moves back before the
 * unlocked range.
 */
public class UnlockSettleService extends AbstractSettleService {

    @Override
    public SettleValidateResult validate(SettleTaskDetail settleTaskDetail, SettleCheckEntity settleCheckEntity) {
        long attFileBoId = settleTaskDetail.getAttFileBoId();
        Map<Long, List<PerAttPeriodReport>> perAttPeriodMap = settleCheckEntity.getPerAttPeriodMap();
        SettleTaskReqVo settleTaskReqVo = settleCheckEntity.getSettleTaskReqVo();
        SettleValidateResult settleValidateResult = new SettleValidateResult();
        // A running file fails the detail (SETTLEMENTFAILED). A discarded file, a period mismatch
        // or an org mismatch below leave it UNEXECUTED instead.
        String errorMsg = checkAttFileIsRunning(attFileBoId, settleCheckEntity.getExistsFileBoIds());
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
            return settleValidateResult;
        }
        errorMsg = checkAttFileIsDiscard(attFileBoId, settleCheckEntity.getDiscardFileBoId());
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
            return settleValidateResult;
        }
        errorMsg = checkAttFileAndPeriodMatch(attFileBoId, perAttPeriodMap);
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
            return settleValidateResult;
        }
        // The list is read only after checkAttFileAndPeriodMatch has passed for this boid.
        List<PerAttPeriodReport> currentFilePeriodReportList = perAttPeriodMap.get(attFileBoId);
        errorMsg = super.checkAffiliateAdminOrgAndPerPeriodMatch(attFileBoId, currentFilePeriodReportList, settleTaskReqVo, false);
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) {
            return settleValidateResult;
        }
        // The request's start date is the unlock date. When it is null there is no cut, so the
        // date filter below lets every locked period through.
        Date unlockDate = settleTaskReqVo.getStartDate();
        // Keeps periods whose lock status is "1" or "3" and that are not sealed (storage status
        // "1"). A period is kept only if it ends on or after the unlock date, so a period the date
        // falls inside stays in. With the unlock date on the 15th, a period from the 1st to the
        // 30th is kept, and one ending on the 10th is dropped.
        List<PerAttPeriodReport> periods = currentFilePeriodReportList.stream()
                .filter(report -> "1".equals(report.getLockStatus()) || "3".equals(report.getLockStatus()))
                .filter(report -> !"1".equals(report.getStorageStatus()))
                .filter(report -> unlockDate == null || report.getPerAttEndDate().compareTo(unlockDate) >= 0)
                .collect(Collectors.toList());
        errorMsg = checkAllPerAttPeriodHasBeenSettled(periods, SettleTypeEnum.UNLOCK);
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
            return settleValidateResult;
        }
        // On an empty list, min and max give null for both ends, and the loop below adds nothing
        // to the map.
        Date firstBeginDate = periods.stream().map(PerAttPeriod::getPerAttBeginDate).min(Date::compareTo).orElse(null);
        // The start is getMaxDate of the unlock date and the earliest kept period's begin. With an
        // unlock date on the 15th and the earliest period beginning on the 1st, the start is the
        // 15th. With no unlock date, it is the earliest begin.
        Date realStartDate = unlockDate == null ? firstBeginDate : WTCDateUtils.getMaxDate(unlockDate, firstBeginDate);
        Date realEndDate = periods.stream().map(PerAttPeriod::getPerAttEndDate).max(Date::compareTo).orElse(null);
        // Uses the file's entry in hasPerFileDateData. When checkIfNoAnyAttFileDateAuth answers
        // true for the range, the detail is left UNEXECUTED with the no-right unlock message.
        if (checkIfNoAnyAttFileDateAuth(settleCheckEntity.getHasPerFileDateData().get(attFileBoId), realStartDate, realEndDate)) {
            settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.UNEXECUTED);
            settleValidateResult.setErrMsg(AttSettleKDString.getUserHaveNoAuthCannotUnLockErrorTips());
            return settleValidateResult;
        }
        // The map is keyed by each period report's String id.
        Map<String, Object> periodReportObjectMap = Maps.newHashMapWithExpectedSize(periods.size());
        for (PerAttPeriodReport report : periods) {
            // before() is strict, so a period beginning exactly on the start becomes UNLOCK. With
            // the start on the 15th, a period from the 1st to the 30th becomes LOCK_PART, and the
            // next period becomes UNLOCK.
            periodReportObjectMap.put(report.getId(), report.getPerAttBeginDate().before(realStartDate)
                    ? LockStatusEnum.LOCK_PART : LockStatusEnum.UNLOCK);
        }
        // The range and the status map are set only on this success path.
        settleValidateResult.setRealStartDate(realStartDate);
        settleValidateResult.setRealEndDate(realEndDate);
        settleValidateResult.setPeriodStatusMap(periodReportObjectMap);
        settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTSUCCEEDED);
        return settleValidateResult;
    }
}
