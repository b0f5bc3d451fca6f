package kd.wtc.wtte.business.settle.impl;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.caltask.common.settle.SettleTaskDetail;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtte.business.settle.entity.SettleCheckEntity;
import kd.wtc.wtte.common.enums.attsettle.SettleTaskDetailStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;
import kd.wtc.wtte.common.vo.settle.SettleValidateResult;

/**
 * The settlement of one period state (frozen or sealed, set or cleared). After the checks of the
 * frozen settlement pass, it takes the file's earliest unsealed period (settle cut) or its periods
 * from that one on whose state is not yet the target, and settles their unbroken run: from the
 * earliest on when the state is set, from the latest back when it is cleared.
 */
public abstract class PeriodStateSettleService extends AbstractFrozenSettleService {

    private final SettleTypeEnum settleType;
    private final Function<PerAttPeriodReport, String> state;
    private final String targetState;
    private final boolean set;

    protected PeriodStateSettleService(SettleTypeEnum settleType, Function<PerAttPeriodReport, String> state,
                                       String targetState, boolean set) {
        this.settleType = settleType;
        this.state = state;
        this.targetState = targetState;
        this.set = set;
    }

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
                .filter(report -> !targetState.equals(state.apply(report)))
                .collect(Collectors.toList());
        errorMsg = checkAllPerAttPeriodHasBeenSettled(periods, settleType);
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) {
            return settleValidateResult;
        }
        processingResultsAfterSuccessfulCutVerification(periods, settleValidateResult, periodReportObjectMap, set);
        settleValidateResult.setDetailStatusEnum(SettleTaskDetailStatusEnum.SETTLEMENTSUCCEEDED);
        settleValidateResult.setPeriodStatusMap(periodReportObjectMap);
        return settleValidateResult;
    }
}
