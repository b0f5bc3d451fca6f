package kd.wtc.wtte.business.settle.impl;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.caltask.common.settle.SettleTaskDetail;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtte.business.settle.entity.SettleCheckEntity;
import kd.wtc.wtte.common.enums.attsettle.SettleTaskDetailStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;
import kd.wtc.wtte.common.vo.settle.SettleValidateResult;

/**
 * Freezes a file's personal attendance periods. After the checks of the frozen settlement pass, it
 * takes the file's earliest unsealed period (settle cut) or its periods from that one on that are
 * not yet frozen, and settles their unbroken run from the earliest on (frozen: true).
 */
public class FrozenSettleService extends AbstractFrozenSettleService {

    @Override
    public SettleValidateResult validate(SettleTaskDetail settleTaskDetail, SettleCheckEntity settleCheckEntity) {
        SettleValidateResult settleValidateResult = super.validate(settleTaskDetail, settleCheckEntity);
        if (settleValidateResult.getDetailStatusEnum() != null) {
            return settleValidateResult;
        }
        PerAttPeriodReport earliestNoStoragePeriod = settleCheckEntity.getEarliestNoStoragePeriodMap().get(attFileBoId);
        List<PerAttPeriodReport> periods = settleCheckEntity.getSettleTaskReqVo().isBeSettleCut()
                ? Collections.singletonList(earliestNoStoragePeriod)
                : currentFilePeriodReportList.stream()
                .filter(report -> report.getPerAttBeginDate().compareTo(earliestNoStoragePeriod.getPerAttBeginDate()) >= 0)
                .filter(report -> !"1".equals(report.getFrozenStatus()))
                .collect(Collectors.toList());
        errorMsg = checkAllPerAttPeriodHasBeenSettled(periods, SettleTypeEnum.FROZEN);
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
            return settleValidateResult;
        }
        processingResultsAfterSuccessfulCutVerification(periods, settleValidateResult, periodReportObjectMap, true);
        settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTSUCCEEDED);
        settleValidateResult.setPeriodStatusMap(periodReportObjectMap);
        return settleValidateResult;
    }
}
