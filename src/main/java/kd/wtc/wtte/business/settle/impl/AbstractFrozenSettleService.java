/*
 * Runs an ordered chain of checks deciding whether one attendance file can be settled in a frozen
 * settlement task. Each check returns an error message, and the first non-empty one ends the run
 * with a failed or unexecuted status. Later checks rely on data pulled from the shared
 * SettleCheckEntity by earlier steps, such as the file's period list and its earliest unarchived
 * period. Subclasses can read the fields this run fills in.
 */
package kd.wtc.wtte.business.settle.impl;

import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.caltask.common.settle.SettleTaskDetail;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtte.business.settle.entity.SettleCheckEntity;
import kd.wtc.wtte.common.enums.attsettle.SettleTaskDetailStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;
import kd.wtc.wtte.common.vo.settle.SettleValidateResult;

/**
 * description:冻结结算任务的校验服务
 */
public abstract class AbstractFrozenSettleService extends AbstractSettleService{

    /**
     * Filled in by validate on each call, so these fields hold values for the most recent file
     * validated on this instance.
     */
    protected Map<Long, List<PerAttPeriodReport>> perAttPeriodMap;
    protected List<PerAttPeriodReport> currentFilePeriodReportList;
    protected Map<String, Object> periodReportObjectMap;
    protected String errorMsg;
    protected long attFileBoId;

    /**
     * The order of the checks matters: running and discarded files are rejected before the period
     * data for the file is read or used.
     */
    @Override
    public SettleValidateResult validate(SettleTaskDetail settleTaskDetail, SettleCheckEntity settleCheckEntity) {
        // 考勤档案主键ID
        attFileBoId = settleTaskDetail.getAttFileBoId();

        // 考勤档案ID 与 考勤期间集合的映射
        perAttPeriodMap = settleCheckEntity.getPerAttPeriodMap();

        // 根据考勤档案ID获取当前考勤档案对应的考勤期间数据
        currentFilePeriodReportList = perAttPeriodMap.get(attFileBoId);

        // 验证结果对象
        SettleValidateResult settleValidateResult = new SettleValidateResult();

        // 检查当前考勤档案是否正在结算
        errorMsg = checkAttFileIsRunning(attFileBoId, settleCheckEntity.getExistsFileBoIds());
        // A true return means the message was non-empty, and validation stops with the status
        // passed here. A running file gets SETTLEMENTFAILED, while discarded or mismatched files
        // get UNEXECUTED.
        if(checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) return settleValidateResult;

        // 判断当前考勤档案是否已废弃
        errorMsg = checkAttFileIsDiscard(attFileBoId, settleCheckEntity.getDiscardFileBoId());
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) return settleValidateResult;

        // 判断当前考勤档案与期间是否匹配
        errorMsg = checkAttFileAndPeriodMatch(attFileBoId, perAttPeriodMap);
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) return settleValidateResult;

        // 判断当前考勤档案是否存在最早的未存档期间
        PerAttPeriodReport earliestNoStoragePeriod = settleCheckEntity.getEarliestNoStoragePeriodMap().get(attFileBoId);
        // The map lookup yields null when the file has no entry. The same value is reused by the
        // period-selection check further down.
        errorMsg = getAttFileIfHasEarliestNotStoragePeriod(earliestNoStoragePeriod);
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) return settleValidateResult;

        // 获取选定的结算任务类型
        SettleTypeEnum settleTypeEnum = settleCheckEntity.getSettleTaskReqVo().getSettleTypeEnum();

        // 判断期间是否均已结算
        errorMsg = checkAllPerAttPeriodHasBeenSettled(currentFilePeriodReportList, settleTypeEnum);
        // Both this check and the next one take the settle type from the request, so their outcome
        // depends on which settlement type was chosen.
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) return settleValidateResult;

        // 判断所选期间与最早的未存档期间是否相符
        errorMsg = checkSelectedPeriodIfEarliestNotStoragePeriod(currentFilePeriodReportList, earliestNoStoragePeriod, settleTypeEnum);
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.SETTLEMENTFAILED)) return settleValidateResult;

        // 初始化考勤期间对象Map
        periodReportObjectMap = Maps.newHashMapWithExpectedSize(currentFilePeriodReportList.size());

        // 判断考勤档案的管理组织与期间是否匹配
        errorMsg = super.checkAffiliateAdminOrgAndPerPeriodMatch(attFileBoId, currentFilePeriodReportList, settleCheckEntity.getSettleTaskReqVo(), false);
        // The trailing false is passed into the shared parent-class check.
        if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) return settleValidateResult;

        // 是否补结算
        if(settleCheckEntity.getSettleTaskReqVo().isBeSettleCut()) {
            // 校验最早未存档期间的权限
            errorMsg = checkAttFileIfHasEarliestNotStoragePeriodAuth(currentFilePeriodReportList, settleCheckEntity);
            // For a settle-cut request, permission is checked on the earliest unarchived period.
            // Otherwise, at least one period of the file must be permitted.
            if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) return settleValidateResult;
        } else {
            // 校验是否至少有一个期间有权限
            errorMsg = checkIfAtLeastHasOnePeriodAuth(perAttPeriodMap, attFileBoId, settleCheckEntity);
            if (checkErrorMsgIsEmpty(errorMsg, settleValidateResult, SettleTaskDetailStatusEnum.UNEXECUTED)) return settleValidateResult;
        }
        // Reaching this line means every check returned an empty message.
        return settleValidateResult;
    }
}
