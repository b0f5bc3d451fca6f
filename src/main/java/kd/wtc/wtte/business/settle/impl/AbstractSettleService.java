/*
 * Settles attendance tasks that freeze, unfreeze, store (seal), unseal, lock or unlock each
 * person's attendance periods, and provides the checks that build a validation result.
 * executeSettle takes each task detail of a subtask through executeSettleDetail, which calls
 * validate, copies its status and message onto the detail, and, when a real date range was found,
 * builds one SettleInfoEntity row per settled period. It then updates the file's
 * AttStateInfoEntity and, for store or unseal, adjusts lock and freeze data. SettleCheckEntity
 * carries the shared state (state-info map, period reports per file, permitted date ranges), and
 * this code changes its entries in place. Each check returns an empty string when it passes and a
 * localized message when it fails; checkErrorMsgIsEmpty writes that message and a status into the
 * result.
 */
package kd.wtc.wtte.business.settle.impl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.caltask.common.settle.SettleTaskDetail;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.wtp.model.perattperiod.PerAttPeriodSysParamVo;
import kd.wtc.wtp.common.enums.AttFileTaskCacheInfoEnum;
import kd.wtc.wtte.business.settle.ISettleService;
import kd.wtc.wtte.business.settle.ISettleValidateService;
import kd.wtc.wtte.business.settle.entity.AttStateInfoEntity;
import kd.wtc.wtte.business.settle.entity.SettleCheckEntity;
import kd.wtc.wtte.business.settle.entity.SettleInfoEntity;
import kd.wtc.wtte.business.settle.entity.SettleSubTaskDataEntity;
import kd.wtc.wtte.common.constants.AttSettleKDString;
import kd.wtc.wtte.common.enums.attsettle.LockStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleTaskDetailStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;
import kd.wtc.wtte.common.vo.settle.SettleTaskReqVo;
import kd.wtc.wtte.common.vo.settle.SettleValidateResult;

/**
 * @Description 考勤结算抽象服务
 */
public abstract class AbstractSettleService implements ISettleService, ISettleValidateService {

    /**
     * Used only to log a task detail whose settlement threw, together with the request trace id.
     */
    private static final Log LOG = LogFactory.getLog(AbstractSettleService.class);

    /**
     * Each detail is settled on its own: an exception marks only that detail as failed, and the
     * loop goes on with the others.
     */
    @Override
    public void executeSettle(SettleSubTaskDataEntity settleSubTaskDataEntity) {
        List<SettleTaskDetail> settleTaskDetails = settleSubTaskDataEntity.getSettleTaskDetails();
        SettleCheckEntity settleCheckEntity = settleSubTaskDataEntity.getSettleCheckEntity();
        List<SettleInfoEntity> settleInfoEntityList = new ArrayList<>();

        for (SettleTaskDetail settleTaskDetail : settleTaskDetails) {
            try{
                List<SettleInfoEntity> infoEntityList = executeSettleDetail(settleTaskDetail, settleCheckEntity);
                if (infoEntityList != null && !infoEntityList.isEmpty()) {
                    settleInfoEntityList.addAll(infoEntityList);
                }
                // The same list is set again after each detail that succeeds, so the subtask holds
                // every row collected so far even if a later detail throws. When the subtask has
                // no details, this setter is never called.
                settleSubTaskDataEntity.setSettleInfoEntityList(settleInfoEntityList);
            }catch (Exception exception){
                // The trace id from the current request goes into the log text so a failure can be
                // matched to its request.
                String format = WTCStringUtils.format(
                        "AbstractSettleService.executeSettletraceId[%s], error:", RequestContext.get().getTraceId());
                LOG.warn(format, exception);
                // FAIL and the generic tip replace any state or message that executeSettleDetail
                // set on this detail before it threw.
                settleTaskDetail.setTaskDetailState(WTCTaskDetailStatus.FAIL);
                settleTaskDetail.setExInfo(AttSettleKDString.getTaskRunErrorTips());
            }
        }
        
    }

    /**
     * The order matters. validate fills the result, the detail state is set from it, period rows
     * and state-info changes are built only when a real start or end date exists, and the
     * store/unseal step runs last because it reads the SUCCESS state set here.
     */
    @Override
    public List<SettleInfoEntity> executeSettleDetail(SettleTaskDetail settleTaskDetail, SettleCheckEntity settleCheckEntity) {
        // 创建一个列表来存储结算信息
        List<SettleInfoEntity> settleInfoEntityList = null;

        // 验证结果
        SettleValidateResult settleValidateResult = validate(settleTaskDetail, settleCheckEntity);

        // 更新任务明细的状态和异常信息
        SettleTaskDetailStatusEnum detailStatusEnum = settleValidateResult.getDetailStatusEnum();
        // SETTLEMENTSUCCEEDED becomes SUCCESS and SETTLEMENTFAILED becomes FAIL. Any other status
        // becomes NOT_ACCOUNT, so the detail is treated as not settled.
        settleTaskDetail.setTaskDetailState(enumTransformation(detailStatusEnum));
        settleTaskDetail.setExInfo(settleValidateResult.getErrMsg());

        // 当真实开始日期和真实结束日期都为null时 不处理信息；否则就进行数据处理
        if (settleValidateResult.getRealStartDate() != null || settleValidateResult.getRealEndDate() != null) {
            // 处理结算信息的数据
            settleInfoEntityList = settleInfoDataProcessing(settleValidateResult, settleTaskDetail, settleCheckEntity);
            // 处理wtte信息的数据
            wtteInfoDataProcessing(settleValidateResult, settleTaskDetail, settleCheckEntity);
        }
        
        // 针对封存和解封的时候单独处理冻结和锁定数据
        processFrozenAndLockDataByStorage(settleInfoEntityList, settleTaskDetail, settleCheckEntity, settleValidateResult);
        
        // Null when validation found no real start or end date; executeSettle adds nothing for a
        // null or empty list.
        return settleInfoEntityList;
    }

    /**
     * 针对封存和解封的时候单独处理冻结和锁定数据
     * @param settleInfoEntityList
     */
    protected void processFrozenAndLockDataByStorage(List<SettleInfoEntity> settleInfoEntityList, SettleTaskDetail settleTaskDetail, SettleCheckEntity settleCheckEntity, SettleValidateResult settleValidateResult) {
        // Acts only on STORAGE or UNSTORAGE tasks whose detail succeeded. It reads realCalEndDate,
        // which settleInfoDataProcessing copied from the validation result.
        final SettleTypeEnum settleTypeEnum = settleCheckEntity.getSettleTaskReqVo().getSettleTypeEnum();
        final boolean unStorageAndUnlock = settleCheckEntity.getSettleTaskReqVo().isUnStorageAndUnlock();
        // 封存 完全处理成功  如果 锁定日期小于任务的真实结束日期 则修改锁定日期 并且处理防重表的数据
        if (SettleTypeEnum.STORAGE == settleTypeEnum && WTCTaskDetailStatus.SUCCESS.equals(settleTaskDetail.getTaskDetailState())){
            // The state entity for this file is shared through SettleCheckEntity, so the changes
            // below are seen by whatever saves the state after settlement.
            long attFileBoId = settleTaskDetail.getAttFileBoId();
            AttStateInfoEntity stateInfoEntity = settleCheckEntity.getStateInfoEntityMap().get(attFileBoId);
            // 封存后的锁定日期如果大于原锁定日期 则需要设置锁定日期为任务的真实数据结束日期 并处理锁定日期的防重表数据
            Date lockTo = stateInfoEntity.getAttStateInfoBO().getLockTo();
            // The lock only moves forward. For example, with the lock ending on day 10 and the
            // sealed range ending on day 20, lockTo becomes day 20; with the lock already ending
            // on day 25, it stays.
            if (lockTo == null || settleTaskDetail.getRealCalEndDate().compareTo(lockTo) > 0){
                stateInfoEntity.setLockTo(settleTaskDetail.getRealCalEndDate());
            }
             // 清除冻结的数据
            Date frozenStartDate = stateInfoEntity.getAttStateInfoBO().getFrozenStartDate();
            Date frozenEndDate = stateInfoEntity.getAttStateInfoBO().getFronzenEnDate();
            stateInfoEntity.setFrozenStartDate(null);
            stateInfoEntity.setFrozenEndDate(null);
            settleInfoEntityList.forEach(settleInfo -> {
                // Only rows ending after the old lock date (or every row, when there was no lock)
                // become LOCKED. They take the storage user and storage date as the lock user and
                // lock date.
                if(settleInfo.getEndDate() != null && (lockTo == null || lockTo.compareTo(settleInfo.getEndDate()) < 0)){
                    settleInfo.setLockUser(settleInfo.getStorageUser());
                    settleInfo.setLockStatus(LockStatusEnum.LOCKED);
                    settleInfo.setLockDate(settleInfo.getStorageDate());
                }
                // A row lying wholly inside the old freeze range is marked not frozen, stamped
                // with the storage user and date, because sealing has removed the freeze.
                if (frozenStartDate != null && frozenEndDate != null && settleInfo.getStartDate().compareTo(frozenStartDate) >= 0 && settleInfo.getEndDate().compareTo(frozenEndDate) <= 0){
                    settleInfo.setFrozenDate(settleInfo.getStorageDate());
                    settleInfo.setFrozenStatus(Boolean.FALSE);
                    settleInfo.setFrozenUser(settleInfo.getStorageUser());
                }
            });
            
            // 冻结区间内晚于已处理数据的考勤期间 需要补充一份数据
            copySettleInfoEntity(settleInfoEntityList, settleCheckEntity, settleTaskDetail, frozenStartDate, frozenEndDate);
        }
        else if (SettleTypeEnum.UNSTORAGE == settleTypeEnum && WTCTaskDetailStatus.SUCCESS.equals(settleTaskDetail.getTaskDetailState())){
            // 解封的 真实结束日期如果大于等于原锁定日期 且需要同时解锁 则更新锁定日期为封存日期 并设置所有的解锁状态
            final WTCTaskDetailStatus taskDetailState = settleTaskDetail.getTaskDetailState();
            if (WTCTaskDetailStatus.SUCCESS == taskDetailState ){
                // Unsealing clears the file's freeze range and marks every row not frozen, using
                // the storage user and date.
                final AttStateInfoEntity stateInfoEntity = settleCheckEntity.getStateInfoEntityMap().get(settleTaskDetail.getAttFileBoId());
                stateInfoEntity.setFrozenStartDate(null);
                stateInfoEntity.setFrozenEndDate(null);
                settleInfoEntityList.forEach(settleInfo ->{
                    settleInfo.setFrozenStatus(Boolean.FALSE);
                    settleInfo.setFrozenUser(settleInfo.getStorageUser());
                    settleInfo.setFrozenDate(settleInfo.getStorageDate());
                });
                    
                // The end date comes from the validation result and not from the detail, unlike
                // the store branch.
                Date endDate = settleValidateResult.getRealEndDate();
                Date lockTo = stateInfoEntity.getAttStateInfoBO().getLockTo();
                Date storageTo = stateInfoEntity.getAttStateInfoBO().getStorageTo();
                // Unlocks only when the request asks for unlock together with unseal and the old
                // lock ends on or before the real end date. For example, a lock ending on day 15
                // with a real end on day 20 makes lockTo the storageTo read from the state's BO,
                // and all rows become UNLOCK.
                if(unStorageAndUnlock && lockTo != null && endDate != null && lockTo.compareTo(endDate) <= 0){
                    stateInfoEntity.setLockTo(storageTo);
                    settleInfoEntityList.forEach(settleInfo -> {
                        settleInfo.setLockStatus(LockStatusEnum.UNLOCK);
                        settleInfo.setLockUser(settleInfo.getStorageUser());
                        settleInfo.setLockDate(settleInfo.getStorageDate());
                    });
                }else {
                    // Otherwise every row is marked LOCKED, so the lock status stays on the
                    // unsealed periods.
                    settleInfoEntityList.forEach(settleInfo ->
                            settleInfo.setLockStatus(LockStatusEnum.LOCKED));
                }
            }
        }
    }

    /**
     * 为冻结区间内、晚于结束日期最大的数据的考勤期间补充冻结数据
     * @param settleInfoEntityList settleInfoEntityList
     */
    private void copySettleInfoEntity(List<SettleInfoEntity> settleInfoEntityList, SettleCheckEntity settleCheckEntity, SettleTaskDetail settleTaskDetail, Date frozenStartDate, Date frozenEndDate){
        // 取结束日期最大的那条数据
        final SettleInfoEntity settleInfoEntity = settleInfoEntityList.stream().max(Comparator.comparing(SettleInfoEntity::getEndDate)).orElse(null);
        // An empty list gives no template, so no rows are added.
        if (settleInfoEntity == null)
            return ;
        Map<Long, List<PerAttPeriodReport>> perAttPeriodMap = settleCheckEntity.getPerAttPeriodMap();
        List<PerAttPeriodReport> perAttPeriodReports = perAttPeriodMap.get(settleTaskDetail.getAttFileBoId());
        // Only the file's periods that begin strictly after the template row ends are candidates.
        List<PerAttPeriodReport> laterPeriodReports = perAttPeriodReports.stream().filter(periodReport -> periodReport.getPerAttBeginDate().compareTo(settleInfoEntity.getEndDate()) > 0).collect(Collectors.toList());
        for(PerAttPeriodReport perAttPeriodReport : laterPeriodReports){
            // A candidate gets a row only if it lies wholly inside the old freeze range. For
            // example, with rows up to day 31 and a freeze over days 1 to 60, a period from day 32
            // to 60 gets a row. The new row takes its period ids from the candidate and the task,
            // person and file ids from the template, and is stamped not frozen with the storage
            // user and date; no storage or lock fields are set on it.
            if (frozenStartDate != null && frozenEndDate != null 
                    && perAttPeriodReport.getPerAttBeginDate().compareTo(frozenStartDate) >= 0 
                    && perAttPeriodReport.getPerAttEndDate().compareTo(frozenEndDate) <= 0) {
                SettleInfoEntity bo = new SettleInfoEntity();
                bo.setPerAttPeriod(perAttPeriodReport.getId());
                bo.setStartDate(perAttPeriodReport.getPerAttBeginDate());
                bo.setEndDate(perAttPeriodReport.getPerAttEndDate());
                bo.setTaskDetailId(settleInfoEntity.getTaskDetailId());
                bo.setAttPersonId(settleInfoEntity.getAttPersonId());
                bo.setAttFileId(settleInfoEntity.getAttFileId());
                bo.setAttPeriod(perAttPeriodReport.getAttPeriodId());
                bo.setAttperattperiodpk(perAttPeriodReport.getPrimaryId());
                bo.setFrozenDate(settleInfoEntity.getStorageDate());
                bo.setFrozenStatus(Boolean.FALSE);
                bo.setFrozenUser(settleInfoEntity.getStorageUser());
                // Added to the caller's list, so these rows are returned from executeSettleDetail
                // along with the validated ones.
                settleInfoEntityList.add(bo);
            }
        }
    }

    /**
     * wtte信息数据处理
     * @param settleValidateResult
     * @param settleTaskDetail
     * @param settleCheckEntity
     */
    private void wtteInfoDataProcessing(SettleValidateResult settleValidateResult, SettleTaskDetail settleTaskDetail, SettleCheckEntity settleCheckEntity) {
        // Called only when validation found a real range. It writes the new boundary of the file
        // for this task type into the shared state entity.
        long attFileBoId = settleTaskDetail.getAttFileBoId();
        AttStateInfoEntity stateInfoEntity = settleCheckEntity.getStateInfoEntityMap().get(attFileBoId);
        // 设置 所属任务id
        stateInfoEntity.setSettleDetailTaskId(settleTaskDetail.getId());
        // 判断任务的类型 进行数据的处理
        SettleTypeEnum settleTypeEnum = settleCheckEntity.getSettleTaskReqVo().getSettleTypeEnum();
        switch (settleTypeEnum){
            case FROZEN:
                // Freezing sets the file's freeze range to the real range that validation found.
                stateInfoEntity.setFrozenStartDate(settleValidateResult.getRealStartDate());
                stateInfoEntity.setFrozenEndDate(settleValidateResult.getRealEndDate());
                break;
            case UNFROZEN:
                stateInfoEntity.setFrozenStartDate(null);
                stateInfoEntity.setFrozenEndDate(null);
                break;
            case STORAGE:
                // Sealing moves the storage end to the last day that was sealed.
                stateInfoEntity.setStorageTo(settleValidateResult.getRealEndDate());
                break;
            case UNSTORAGE:
                // Unsealing moves the storage end to the day before the first unsealed day, or to
                // null as checkFileBeginDate decides.
                Date storageTo = checkFileBeginDate(settleValidateResult, settleCheckEntity.getPerAttPeriodMap().get(settleTaskDetail.getAttFileBoId()), stateInfoEntity);
                stateInfoEntity.setStorageTo(storageTo);
                break;
            case LOCK:
                // The lock end moves only when at least one period was actually settled; otherwise
                // lockTo is left as it was.
                if(WTCCollections.isNotEmpty(settleValidateResult.getPeriodStatusMap())){
                    stateInfoEntity.setLockTo(settleValidateResult.getRealEndDate());
                }
                break;
            case UNLOCK:
                if(WTCCollections.isNotEmpty(settleValidateResult.getPeriodStatusMap())){
                    // Unlocking moves lockTo back to the day before the unlocked range, or to
                    // null, by the same rule as unsealing.
                    Date lockTo =  checkFileBeginDate(settleValidateResult, settleCheckEntity.getPerAttPeriodMap().get(settleTaskDetail.getAttFileBoId()), stateInfoEntity);
                    stateInfoEntity.setLockTo(lockTo);
                }
                // 不论成功或者失败 不对allowReaccountTime做处理
                break;
            default:
                break;
        }
    }

    /**
     * 设置档案表中的信息的日期
     */
    private Date checkFileBeginDate(SettleValidateResult settleValidateResult, List<PerAttPeriodReport> periodReportList, AttStateInfoEntity stateInfoEntity) {
        // Starts from the day before the real start. For example, a real start on day 11 gives day
        // 10. When the period map is null or empty, that date is returned without further checks.
        Date date = WTCDateUtils.addDays(settleValidateResult.getRealStartDate(), -1);
        Map<String, Object> periodStatusMap = settleValidateResult.getPeriodStatusMap();
        if(periodStatusMap != null && !CollectionUtils.isEmpty(periodStatusMap.keySet()) && !periodStatusMap.keySet().isEmpty()){
            // Only the first key in the map's iteration order is used to find the period report.
            String perAttPeriodId = new ArrayList<>(periodStatusMap.keySet()).get(0);
            final PerAttPeriodReport periodReport = periodReportList.stream().filter(perAttPeriodReport -> HRStringUtils.isNotEmpty(perAttPeriodId)
                            && perAttPeriodId.equals(perAttPeriodReport.getId())).findFirst()
                    .orElseGet(PerAttPeriodReport::new);
            final Date fileStartDate = periodReport.getFileStartDate();
            // If the day before is earlier than the file's start, nothing of the file is left
            // stored or locked, so null is returned. For example, a file starting on day 1 with a
            // real start on day 1 gives day 0, which returns null.
            if (date != null && date.compareTo(fileStartDate) < 0) {
                return null;
            } 
            if (date != null && stateInfoEntity != null && stateInfoEntity.getAttStateInfoBO() != null && stateInfoEntity.getAttStateInfoBO().getAllowReaccountTime() != null) {
                // 如果日期小于允许重算时间 则置为null
                if (date.compareTo(stateInfoEntity.getAttStateInfoBO().getAllowReaccountTime()) < 0) {
                    // A boundary before the allowed recalculation time is also cleared to null.
                    date = null;
                }
            }
        }
        return date;
    }

    /**
     * settleInfoEntity 数据处理
     * @param settleValidateResult
     * @param settleTaskDetail 任务明细 子任务
     * @param settleCheckEntity 相关的参数信息
     * @return
     */
    protected List<SettleInfoEntity> settleInfoDataProcessing(SettleValidateResult settleValidateResult, SettleTaskDetail settleTaskDetail, SettleCheckEntity settleCheckEntity) {
        // 在结算过程中填充 防重表
        // 根据校验结果值 对 属于此次成功的数据进行 封装进 防重表
        Map<String, Object> periodStatusMap = settleValidateResult.getPeriodStatusMap();
        // With no period map, no rows are built, and the detail's realCalStartDate and
        // realCalEndDate are left as they were.
        if( periodStatusMap == null){
            return new ArrayList<>();
        }
        // 创建一个列表来存储结算信息
        List<SettleInfoEntity> settleInfoEntityList = Lists.newArrayListWithExpectedSize(periodStatusMap.size());
        // 获取当前时间
        Date currentDate = new Date();
        // 获取当前用户
        long currentUserId = UserServiceHelper.getCurrentUserId();

        // 遍历结算的 考勤期间
        for (Map.Entry<String, Object> mapEntry : periodStatusMap.entrySet()) {
            SettleInfoEntity settleInfoEntity = new SettleInfoEntity();
            // The file's period reports are read from SettleCheckEntity, and a report is matched
            // to the map key by id.
            List<PerAttPeriodReport> periodReportList = settleCheckEntity.getPerAttPeriodMap().get(settleTaskDetail.getAttFileBoId());
            PerAttPeriodReport perAttPeriodReport = periodReportList.stream()
                    .filter(periodReport -> mapEntry.getKey() != null && mapEntry.getKey().equals(periodReport.getId()))
                    .findFirst().orElse(null);
            // 设置公共数据
            populateCommonData(settleInfoEntity, settleTaskDetail, perAttPeriodReport);
            // 设置业务数据
            populateBusinessData(settleInfoEntity, mapEntry, periodReportList);
            // 设置冻结 冻结撤销 停存 停存撤销 锁定 解锁 数据
            populateSettleTypeData(settleCheckEntity, currentDate, currentUserId, settleInfoEntity, mapEntry);

            // 将填充好的 settleInfoEntity 加进 list里
            settleInfoEntityList.add(settleInfoEntity);
        }

        // 设置计算的开始和结束时间
        settleTaskDetail.setRealCalStartDate(settleValidateResult.getRealStartDate());
        settleTaskDetail.setRealCalEndDate(settleValidateResult.getRealEndDate());

        return settleInfoEntityList;
    }

    /**
     * Looks the report up by id again. When none matches, the fields are filled from a newly
     * constructed report.
     */
    private void populateBusinessData(SettleInfoEntity settleInfoEntity, Map.Entry<String, Object> mapEntry, List<PerAttPeriodReport> perAttPeriodReports) {
        String perAttPeriodId = mapEntry.getKey();
        PerAttPeriodReport periodReport = perAttPeriodReports.stream().filter(perAttPeriodReport -> HRStringUtils.isNotEmpty(perAttPeriodId)
                        && perAttPeriodId.equals(perAttPeriodReport.getId())).findFirst()
                .orElseGet(PerAttPeriodReport::new);
        settleInfoEntity.setPerAttPeriod(periodReport.getId());
        settleInfoEntity.setAttPeriod(periodReport.getAttPeriodId());
        settleInfoEntity.setStartDate(periodReport.getPerAttBeginDate());
        settleInfoEntity.setEndDate(periodReport.getPerAttEndDate());
        settleInfoEntity.setAttperattperiodpk(periodReport.getPrimaryId());
    }

    /**
     * For freeze and storage tasks the map value is expected to be a Boolean, and for lock tasks a
     * LockStatusEnum. A value of any other type leaves the row's fields for that type unset.
     * Unfreeze and unseal use the same fields as freeze and seal, with the value carrying the
     * direction.
     */
    public void populateSettleTypeData(SettleCheckEntity settleCheckEntity, Date currentDate, long currentUserId, SettleInfoEntity settleInfoEntity, Map.Entry<String, Object> mapEntry) {
        final Object value = mapEntry.getValue();
        switch (settleCheckEntity.getSettleTaskReqVo().getSettleTypeEnum()){
            case FROZEN:
            case UNFROZEN:
                if (value instanceof Boolean){
                    settleInfoEntity.setFrozenStatus((Boolean) value);
                    settleInfoEntity.setFrozenUser(currentUserId);
                    settleInfoEntity.setFrozenDate(currentDate);
                }
                break;
            case STORAGE:
            case UNSTORAGE:
                if (value instanceof Boolean){
                    settleInfoEntity.setStorageStatus((Boolean) value);
                    settleInfoEntity.setStorageUser(currentUserId);
                    settleInfoEntity.setStorageDate(currentDate);
                }
                break;
            case LOCK:
            case UNLOCK:
                if (value instanceof LockStatusEnum) {
                    settleInfoEntity.setLockStatus((LockStatusEnum) value);
                    settleInfoEntity.setLockUser(currentUserId);
                    settleInfoEntity.setLockDate(currentDate);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 填充公共数据
     * @param settleInfoEntity 业务实体
     * @param settleTaskDetail 任务明细
     * @param perAttPeriodReport 人员考勤期间
     */
    private void populateCommonData(SettleInfoEntity settleInfoEntity, SettleTaskDetail settleTaskDetail, PerAttPeriodReport perAttPeriodReport) {
        // The person id comes from the task detail's employee id.
        settleInfoEntity.setAttPersonId(settleTaskDetail.getEmployeeId());
        if (perAttPeriodReport != null) {
            settleInfoEntity.setAttFileId(perAttPeriodReport.getAttFileId());
        }
        settleInfoEntity.setTaskDetailId(settleTaskDetail.getId());
        settleInfoEntity.setOrgId(settleTaskDetail.getOrgId());
    }

    /**
     * Passes (returns an empty string) only when the map has period reports for this file.
     */
    @Override
    public String checkAttFileAndPeriodMatch(long attFileBoId, Map<Long, List<PerAttPeriodReport>> perAttPeriodMap) {
        return perAttPeriodMap.containsKey(attFileBoId) ? "" : AttSettleKDString.getSelectedFileWithinSelectedPeriodErrorTips();
    }

    @Override
    public String getAttFileIfHasEarliestNotStoragePeriod(PerAttPeriodReport periodReport) {
        // A null report means the file has no earliest unsealed period, which is reported as an
        // error.
        return periodReport == null ? AttSettleKDString.getSelectedFileHaveEarliestUnsealedPeriodErrorTips() : "";
    }

    @Override
    public String getAttFileIfHaslatestStoragedPeriod(PerAttPeriodReport periodReport, boolean hasPartialStorage) {
        // Fails only when there is no latest stored period and the file is not partly stored.
        if (periodReport == null && !hasPartialStorage) {
            return AttSettleKDString.getAttFileIfHaslatestStoragedPeriodErrorTips();
        }
        return "";
    }

    @Override
    public String getSelectedPeriodIsLatestStoredPeriod(List<PerAttPeriodReport> periodReportList, PerAttPeriodReport latestStoragedPeriod, boolean hasPartialStorage) {
        // "1" in lastStoragePeriod marks the file's latest stored period. The check fails when
        // none of the selected reports has it and the file is not partly stored; the message names
        // latestStoragedPeriod, so that period must not be null then.
        List<PerAttPeriodReport> reportList = periodReportList.stream().filter(perAttPeriodReport -> "1".equals(perAttPeriodReport.getLastStoragePeriod())).collect(Collectors.toList());
        return reportList.isEmpty() && !hasPartialStorage? AttSettleKDString.getSelectedPeriodIsLatesStoredPeriodErrorTips(latestStoragedPeriod.getPerAttPeriodName(), latestStoragedPeriod.getPeriodName()) : "";
    }

    /**
     * Same check. A non-null type of any value selects the unseal-specific message; null selects
     * the generic one.
     */
    protected String getSelectedPeriodIsLatestStoredPeriod(List<PerAttPeriodReport> periodReportList, PerAttPeriodReport latestStoragedPeriod, boolean hasPartialStorage, SettleTypeEnum settleTypeEnum){
        List<PerAttPeriodReport> reportList = periodReportList.stream().filter(perAttPeriodReport -> "1".equals(perAttPeriodReport.getLastStoragePeriod())).collect(Collectors.toList());
        final boolean isFailed = reportList.isEmpty() && !hasPartialStorage;
        if (!isFailed)
            return "";
        if (settleTypeEnum == null)
            return AttSettleKDString.getSelectedPeriodIsLatesStoredPeriodErrorTips(latestStoragedPeriod.getPerAttPeriodName(), latestStoragedPeriod.getPeriodName());
        else 
            // 类别为解封
            return AttSettleKDString.getSelectedPeriodIsEarliestUnsealedPeriodByUnSealErrorTips(latestStoragedPeriod.getPerAttPeriodName(), latestStoragedPeriod.getPeriodName());
    }

    @Override
    public String checkSelectedPeriodIfEarliestNotStoragePeriod(List<PerAttPeriodReport> perAttPeriodList, PerAttPeriodReport earliestNotStoragePeriod) {
        // Passes a null type, so a failure here always gives the generic message.
        return checkSelectedPeriodIfEarliestNotStoragePeriod(perAttPeriodList, earliestNotStoragePeriod, null);
    }

    protected String checkSelectedPeriodIfEarliestNotStoragePeriod(List<PerAttPeriodReport> perAttPeriodList, PerAttPeriodReport earliestNotStoragePeriod, SettleTypeEnum settleTypeEnum) {
        // Matching is by attendance period id, so any selected report in the same attendance
        // period as the earliest unsealed one passes.
        boolean anyMatch = perAttPeriodList.stream().anyMatch(perAttPeriodReport -> earliestNotStoragePeriod.getAttPeriodId().equals(perAttPeriodReport.getAttPeriodId()));
        if (anyMatch) {
            return "";
        }
        if (settleTypeEnum == null){
            return AttSettleKDString.getSelectedPeriodIsEarliestUnsealedPeriodErrorTips(earliestNotStoragePeriod.getPerAttPeriodName(), earliestNotStoragePeriod.getPeriodName());
        }

        // UNSTORAGE, UNLOCK and any other type reach the default branch and return an empty
        // string, which means pass.
        switch (settleTypeEnum) {
            case FROZEN:
                return AttSettleKDString.getSelectedPeriodIsEarliestUnsealedPeriodByFrozenErrorTips(earliestNotStoragePeriod.getPerAttPeriodName(), earliestNotStoragePeriod.getPeriodName());
            case UNFROZEN:
                return AttSettleKDString.getSelectedPeriodIsEarliestUnsealedPeriodByUnFrozenErrorTips(earliestNotStoragePeriod.getPerAttPeriodName(), earliestNotStoragePeriod.getPeriodName());
            case STORAGE:
                return AttSettleKDString.getSelectedPeriodIsEarliestUnsealedPeriodBySealErrorTips(earliestNotStoragePeriod.getPerAttPeriodName(), earliestNotStoragePeriod.getPeriodName());
            case LOCK:
                return AttSettleKDString.getSelectedPeriodIsEarliestUnsealedPeriodByLockedErrorTips(earliestNotStoragePeriod.getPerAttPeriodName(), earliestNotStoragePeriod.getPeriodName());
            default:
                break;
        }
        return "";
    }

    @Override
    @Deprecated
    public String checkIfAtLeastHasOnePeriodAuth(List<PerAttPeriodReport> periodReportList, Set<Long> hasPerFileVid) {
        // Passes when at least one report belongs to a file version id in the given set.
        List<PerAttPeriodReport> reportList = periodReportList.stream()
                .filter(perAttPeriodReport -> hasPerFileVid.contains(perAttPeriodReport.getFileId()))
                .collect(Collectors.toList());
        return reportList.isEmpty() ? AttSettleKDString.getUserHavePermissionForPeriodToBeFrozenErrorTips() : "";
    }

    /**
     * Passes as soon as one of the file's periods overlaps a date range the user is permitted for.
     * A missing or empty period list fails.
     */
    protected String checkIfAtLeastHasOnePeriodAuth(Map<Long, List<PerAttPeriodReport>> perAttPeriodMap, long attFileBoId, SettleCheckEntity settleCheckEntity){
        List<PerAttPeriodReport> perAttPeriodReports = perAttPeriodMap.get(attFileBoId);
        if (WTCCollections.isNotEmpty(perAttPeriodReports)){
            for (PerAttPeriodReport perAttPeriodReport : perAttPeriodReports) {
                // 只要有一个考勤期间有权限 即通过
                if (!checkIfNoAnyAttFileDateAuth(settleCheckEntity.getHasPerFileDateData().get(attFileBoId), perAttPeriodReport.getPerAttBeginDate(), perAttPeriodReport.getPerAttEndDate()))
                    return "";
            }
        }
        return AttSettleKDString.getUserHavePermissionForPeriodToBeFrozenErrorTips();
    }

    @Override
    @Deprecated
    public String checkAttFileIfHasEarliestNotStoragePeriodAuth(List<PerAttPeriodReport> periodReportList, Set<Long> hasPerFileVid) {
        // Passes only when the earliest unsealed period ("1") belongs to a file version id in the
        // given set.
        List<PerAttPeriodReport> reportList = periodReportList.stream().filter(perAttPeriodReport -> "1".equals(perAttPeriodReport.getEarliestNoStoragePeriod()))
                .filter(perAttPeriodReport -> hasPerFileVid.contains(perAttPeriodReport.getFileId()))
                .collect(Collectors.toList());
        return reportList.isEmpty() ? AttSettleKDString.getUserHavePermissionForPeriodToBeFrozenErrorTips() : "";
    }

    /**
     * 检查最早未封存的考勤期间权限
     */
    public String checkAttFileIfHasEarliestNotStoragePeriodAuth(List<PerAttPeriodReport> periodReportList, SettleCheckEntity settleCheckEntity) {
        // Checks only the earliest unsealed period. A file with no such period passes, and the
        // date ranges are looked up by that period's file BO id.
        PerAttPeriodReport earliestNotStoragePeriod = periodReportList.stream().filter(perAttPeriodReport -> "1".equals(perAttPeriodReport.getEarliestNoStoragePeriod())).findFirst().orElse(null);
        if (earliestNotStoragePeriod != null && checkIfNoAnyAttFileDateAuth(settleCheckEntity.getHasPerFileDateData().get(earliestNotStoragePeriod.getFileBoId()), earliestNotStoragePeriod.getPerAttBeginDate(), earliestNotStoragePeriod.getPerAttEndDate()))
            return AttSettleKDString.getUserHavePermissionForPeriodToBeFrozenErrorTips();
        else 
            return "";
    }

    @Override
    @Deprecated
    public String checkAttFileIfHasLatestStoragePeriodAuth(List<PerAttPeriodReport> periodReportList, Set<Long> hasPerFileVid) {
        // Candidates are the latest stored period ("1") or reports with storage status "3". It
        // passes when any candidate belongs to a file version id in the set.
        List<PerAttPeriodReport> reportList = periodReportList.stream().filter(perAttPeriodReport -> "1".equals(perAttPeriodReport.getLastStoragePeriod()) ||  "3".equals(perAttPeriodReport.getStorageStatus()))
                .filter(perAttPeriodReport -> hasPerFileVid.contains(perAttPeriodReport.getFileId()))
                .collect(Collectors.toList());
        return reportList.isEmpty() ? AttSettleKDString.getUserHavePermissionForPeriodToBeFrozenErrorTips() : "";
    }


    /**
     * 检查错误信息是否为空
     */
    protected boolean checkErrorMsgIsEmpty(String errorMsg, SettleValidateResult settleValidateResult, SettleTaskDetailStatusEnum statusEnum){
        // Returns true when a check failed, after writing the message and the given status into
        // the result so the caller can stop validating.
        if (HRStringUtils.isNotEmpty(errorMsg)) {
            settleValidateResult.setErrMsg(errorMsg);
            settleValidateResult.setDetailStatusEnum(statusEnum);
            return true;
        }
        return false;
    }

    /**
     * 枚举类型转换
     */
    private WTCTaskDetailStatus enumTransformation(SettleTaskDetailStatusEnum detailStatusEnum){
        // The outcome here decides the detail state and so whether the store/unseal step runs.
        switch (detailStatusEnum){
            case SETTLEMENTSUCCEEDED:
                return WTCTaskDetailStatus.SUCCESS;
            case SETTLEMENTFAILED:
                return WTCTaskDetailStatus.FAIL;
            default:
                return WTCTaskDetailStatus.NOT_ACCOUNT;
        }
    }

    /**
     * 处理切段校验成功后的结果
     */
    protected void processingResultsAfterSuccessfulCutVerification(List<PerAttPeriodReport> currentFilePeriodReportList, SettleValidateResult settleValidateResult, Map<String, Object> periodReportObjectMap, boolean isAscOder) {
        // Sorts by begin date, ascending or descending. From the first period it then takes the
        // longest run of back-to-back periods, and marks those periods in the map with isAscOder
        // as their value.
        currentFilePeriodReportList = isAscOder ? currentFilePeriodReportList.stream().sorted(Comparator.comparing(currentFilePeriodReport -> currentFilePeriodReport.getPerAttBeginDate().getTime())).collect(Collectors.toList())
                : currentFilePeriodReportList.stream().sorted(Comparator.comparing(currentFilePeriodReport -> currentFilePeriodReport.getPerAttBeginDate().getTime(), Comparator.reverseOrder())).collect(Collectors.toList());

        // runEndIndex ends as the index of the last period in the run. For example, periods over days
        // 1-10, 11-20 and 25-30 sorted ascending stop at index 1, giving a range of days 1 to 20.
        int runEndIndex = 0;
        Date realStartDate = null;
        Date realEndDate = null;
        for(int i = 0, size = currentFilePeriodReportList.size(); i < size; i++){
            // The first period fixes the outer boundary: the start date when ascending, the end
            // date when descending.
            if (i == 0){
                if (isAscOder)
                    realStartDate = currentFilePeriodReportList.get(i).getPerAttBeginDate();
                else 
                    realEndDate = currentFilePeriodReportList.get(i).getPerAttEndDate();
            }
            // Reaching the last period means the whole list is one run, so its date closes the
            // range.
            if (i == size - 1) {
                runEndIndex = size - 1;
                if (isAscOder)
                    realEndDate = currentFilePeriodReportList.get(i).getPerAttEndDate();
                else 
                    realStartDate = currentFilePeriodReportList.get(i).getPerAttBeginDate();
                break;
            }
            PerAttPeriodReport prePerAttPeriodReport = currentFilePeriodReportList.get(i);
            PerAttPeriodReport nextPerAttPeriodReport = currentFilePeriodReportList.get(i + 1);
            // Ascending, the next period must begin the day after the previous one ends.
            // Descending, the previous period's begin and the next period's end must be one day
            // apart in the other direction.
            boolean isContinue = isAscOder ? WTCDateUtils.daysBetween(prePerAttPeriodReport.getPerAttEndDate(), nextPerAttPeriodReport.getPerAttBeginDate()) == 1
                            : WTCDateUtils.daysBetween(prePerAttPeriodReport.getPerAttBeginDate(), nextPerAttPeriodReport.getPerAttEndDate()) == -1;
            if (isContinue){
                runEndIndex = i+1;
            }else {
                // At a gap the run ends at this period, and its date closes the real range.
                runEndIndex = i;
                if (isAscOder)
                    realEndDate = currentFilePeriodReportList.get(i).getPerAttEndDate();
                else
                    realStartDate = currentFilePeriodReportList.get(i).getPerAttBeginDate();
                break;
            }
        }
        for(int i = 0;i <= runEndIndex; i++){
            // The value stored is isAscOder itself. populateSettleTypeData later writes that
            // Boolean as the frozen or storage status.
            periodReportObjectMap.put(currentFilePeriodReportList.get(i).getId(), isAscOder);
        }
        settleValidateResult.setRealStartDate(realStartDate);
        settleValidateResult.setRealEndDate(realEndDate);
    }

    /**
     * 获取档案最早未封存的考勤期间
     */
    protected PerAttPeriodReport getAttFileEarliestNotStoragePeriod(List<PerAttPeriodReport> currentFilePeriodReportList){
        // Returns the first report flagged "1" as the earliest unsealed period; a null or empty
        // list gives null.
        if (WTCCollections.isNotEmpty(currentFilePeriodReportList)){
            return currentFilePeriodReportList.stream().filter(currentFilePeriodReport -> "1".equals(currentFilePeriodReport.getEarliestNoStoragePeriod()))
                    .findFirst().orElse(null);
        }
        return null;
    }

    /**
     * 检查是否包含了档案
     */
    protected boolean checkPeriodAuth(Set<Long> hasPerFileIdSet, PerAttPeriodReport periodReport){
        // The permission check compares the report's file version id with the permitted set.
        return hasPerFileIdSet.contains(periodReport.getFileId());
    }

    /**
     * 校验是否没有任意一个满足的
     */
    protected boolean checkIfNoAnyAttFileDateAuth(List<Tuple<Date, Date>> attFileDateAuthList, Date startDate, Date endDate){
        // Returns true (no permission) when the list is empty, either date is null, or start is
        // after end. Returns false when any [key, value] range overlaps the period. For example, a
        // period over days 5 to 15 and a permitted range over days 10 to 20 overlap, so the result
        // is false.
        if (WTCCollections.isNotEmpty(attFileDateAuthList) && startDate != null && endDate != null && startDate.getTime() <= endDate.getTime()){
            for (Tuple<Date, Date> attFileDateAuth : attFileDateAuthList) {
                // 只要任意一个包含 就可以返回结果了
                if (((startDate.getTime() <= attFileDateAuth.getValue().getTime()) && (endDate.getTime() >= attFileDateAuth.getKey().getTime()))){
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * 结果闭合
     * 清空真实开始和结束日期以及考勤期间的状态
     */
    protected void clearResult(SettleValidateResult settleValidateResult){
        // Clears the range and the period map, so executeSettleDetail builds no rows and does not
        // update the file's state.
        if (settleValidateResult != null){
            settleValidateResult.setRealStartDate(null);
            settleValidateResult.setRealEndDate(null);
            settleValidateResult.setPeriodStatusMap(null);
        }
    }

    /**
     * 结果闭合
     * 考勤期间的状态为空时 清空真实开始和结束日期
     */
    protected void clearResultWithTargetDate(SettleValidateResult settleValidateResult){
        // 当期间状态不为空的时候 不闭环
        if (settleValidateResult != null && WTCCollections.isEmpty(settleValidateResult.getPeriodStatusMap())){
            // The dates are cleared only when no period was settled, so a range is never kept
            // without any periods in it.
            settleValidateResult.setRealStartDate(null);
            settleValidateResult.setRealEndDate(null);
        }
    }

    /**
     * Returns true when the map is empty or any report lacks a true entry. It returns false only
     * when every report maps to true, which includes an empty report list with a non-empty map.
     */
    protected boolean checkIfEnyPerAttPeriodReportHaveNoAttTotalBase(List<PerAttPeriodReport> filePeriodReportList, Map<String, Boolean> totalBaseBooleanMap){
        if (WTCCollections.isEmpty(totalBaseBooleanMap)){
            return true;
        }
        for (PerAttPeriodReport perAttPeriodReport : filePeriodReportList) {
            Boolean haveAttTotalBase = totalBaseBooleanMap.get(perAttPeriodReport.getId());
            if (haveAttTotalBase == null || !haveAttTotalBase) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String checkAttFileIsDiscard(long attFileBoId, Set<Long> discardFileBoId) {
        // Fails when the file is in the discarded set.
        return discardFileBoId.contains(attFileBoId) ? AttSettleKDString.getAttFileIsDiscardTips() : "";
    }

    /**
     * The stored code must be the name of an AttFileTaskCacheInfoEnum constant; Enum.valueOf
     * throws IllegalArgumentException for any other text. A null map or a missing or empty code
     * passes.
     */
    public String checkAttFileIsRunning(long attFileBoId, Map<Long, String> existsFileBoIdMap) {
        if (existsFileBoIdMap != null) {
            String code = existsFileBoIdMap.get(attFileBoId);
            if (HRStringUtils.isNotEmpty(code)) {
                AttFileTaskCacheInfoEnum infoEnum = AttFileTaskCacheInfoEnum.valueOf(code);
                return infoEnum.getMsg().loadKDString();
            }
        }
        return "";
    }

    /**
     * 检查选中任务的行政组织和考勤档案是否匹配
     *
     * @return 不匹配时返回提示信息，匹配时返回空字符串
     */
    protected String checkAffiliateAdminOrgAndPerPeriodMatch(long attFileBoId, List<PerAttPeriodReport> periodReportList, SettleTaskReqVo settleTaskReqVo, boolean isUnSeal) {
        // The check runs only when both sets are present and the file was chosen by organisation;
        // otherwise it passes.
        Set<Long> attFileBoIdByOrgSet = settleTaskReqVo.getAttFileBoIdByOrgSet();
        Set<Long> affiliateAdminOrgSet = settleTaskReqVo.getAffiliateAdminOrgSet();
        // attFileBoIdByOrgSet 与 affiliateAdminOrgSet 不为空，且 attFileBoId exist in attFileBoIdByOrgSet, 则做匹配检查
        if (attFileBoIdByOrgSet != null && affiliateAdminOrgSet != null && attFileBoIdByOrgSet.contains(attFileBoId)) {
            List<PerAttPeriodReport> list;

            // For a cut settlement, only the boundary period is checked: the latest stored period
            // when unsealing, the earliest unsealed period otherwise.
            if (settleTaskReqVo.isBeSettleCut()) {
                if (isUnSeal) {
                    // 只关心最晚封存考勤期间
                    list = periodReportList.stream()
                            .filter(perAttPeriodReport -> "1".equals(perAttPeriodReport.getLastStoragePeriod()))
                            .collect(Collectors.toList());
                } else {
                    // 只关心最早未封存考勤期间
                    list = periodReportList.stream()
                            .filter(perAttPeriodReport -> "1".equals(perAttPeriodReport.getEarliestNoStoragePeriod()))
                            .collect(Collectors.toList());
                }
            } else {
                list = new ArrayList<>(periodReportList);
            }

            // Fails when no checked report's affiliate admin org is in the set. An empty list also
            // fails, because noneMatch is true for it.
            boolean noneMatch = list.stream().noneMatch(periodReport -> affiliateAdminOrgSet.contains(periodReport.getAffiliateAdminOrgId()));
            if (noneMatch) {
                return AttSettleKDString.getAffiliateAdminOrgAndPerPeriodNotMatchTips();
            }
        }

        return "";
    }

    /**
     * 校验考勤期间是否已经结算
     */
    protected String checkAllPerAttPeriodHasBeenSettled(List<PerAttPeriodReport> perAttPeriodReportList, SettleTypeEnum settleTypeEnum) {
        // Fails only when every report is already in the target state ("1" for frozen, stored or
        // locked, "2" for the reverse). An empty list fails as well, since allMatch is true for
        // it.
        switch (settleTypeEnum) {
            case FROZEN:
                boolean isAllPerAttPeriodFrozen = perAttPeriodReportList.stream().allMatch(periodReport -> "1".equals(periodReport.getFrozenStatus()));
                if (isAllPerAttPeriodFrozen) {
                    return AttSettleKDString.getAllPerAttPeriodHasBeenSettleTips();
                }
                break;
            case UNFROZEN:
                boolean isAllPerAttPeriodUnFrozen = perAttPeriodReportList.stream().allMatch(periodReport -> "2".equals(periodReport.getFrozenStatus()));
                if (isAllPerAttPeriodUnFrozen) {
                    return AttSettleKDString.getAllPerAttPeriodHasBeenUnFrozenTips();
                }
                break;
            case STORAGE:
                boolean isAllPerAttPeriodHasBeenSealed = perAttPeriodReportList.stream().allMatch(periodReport -> "1".equals(periodReport.getStorageStatus()));
                if (isAllPerAttPeriodHasBeenSealed) {
                    return AttSettleKDString.getAllPerAttPeriodHasBeenSealedTips();
                }
                break;
            case UNSTORAGE:
                boolean isAllPerAttPeriodHasBeenUnSealed = perAttPeriodReportList.stream().allMatch(periodReport -> "2".equals(periodReport.getStorageStatus()));
                if (isAllPerAttPeriodHasBeenUnSealed) {
                    return AttSettleKDString.getAllPerAttPeriodHasBeenUnSealedTips();
                }
                break;
            case LOCK:
                boolean isAllPerAttPeriodHasBeenLocked = perAttPeriodReportList.stream().allMatch(periodReport -> "1".equals(periodReport.getLockStatus()));
                if (isAllPerAttPeriodHasBeenLocked) {
                    return AttSettleKDString.getAllPerAttPeriodHasBeenLockedTips();
                }
                break;
            case UNLOCK:
                boolean isAllPerAttPeriodHasBeenUnLocked = perAttPeriodReportList.stream().allMatch(periodReport -> "2".equals(periodReport.getLockStatus()));
                if (isAllPerAttPeriodHasBeenUnLocked) {
                    return AttSettleKDString.getAllPerAttPeriodHasBeenUnLockedTips();
                }
                break;
            default:
                break;
        }
        return "";
    }

    /**
     * 考勤周期附表校验
     */
    protected String checkPerPeriodIsValid(List<PerAttPeriodReport> periodReportList, long attFileBoId, SettleCheckEntity settleCheckEntity) {
        // The check is skipped (passes) when the schedule rows, file versions or period system
        // params are missing.
        final List<DynamicObject> attFileSchDys = settleCheckEntity.getAttFileSchedulesMap().get(attFileBoId);
        final List<DynamicObject> attFileVersionDys = settleCheckEntity.getAttFileVersionsMap().get(attFileBoId);
        final PerAttPeriodSysParamVo perAttPeriodSysParams = settleCheckEntity.getPerAttPeriodSysParams();
        if(WTCCollections.isEmpty(attFileSchDys) || WTCCollections.isEmpty(attFileVersionDys) || perAttPeriodSysParams == null){
            return "";
        }
        // 按周期对周期附表分段 构建日期范围
        final Set<Long> fileversionIds = attFileVersionDys.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        // Merges schedule rows into continuous ranges per period id. This sorts attFileSchDys in
        // place.
        final Map<Long, List<PeriodDateRange>> periodRangeMap = buildPeriodRangeMap(attFileSchDys);

        for (PerAttPeriodReport perAttPeriodReport : periodReportList) {
            // A null report or one from an unknown file version stops the check with the file-info
            // message.
            if(perAttPeriodReport == null || !fileversionIds.contains(perAttPeriodReport.getFileId())){
                return validFileInfoMsg(perAttPeriodReport, attFileBoId, settleCheckEntity);
            }
            // The report's range must lie inside one continuous schedule range of its own period;
            // otherwise the schedule message is returned.
            final List<PeriodDateRange> ranges = periodRangeMap.get(perAttPeriodReport.getPeriodId());
            if(ranges == null){
                return validSchMsg(perAttPeriodReport, attFileBoId, settleCheckEntity);
            }
            Date reportBegin = perAttPeriodReport.getPerAttBeginDate();
            Date reportEnd = perAttPeriodReport.getPerAttEndDate();
            boolean matched = ranges.stream().anyMatch(range ->
                    dateRangeContain(range.startDate, range.endDate, reportBegin, reportEnd)
            );
            if(!matched){
                return validSchMsg(perAttPeriodReport, attFileBoId, settleCheckEntity);
            }

            // When isCult is true, the report range need only lie within one file version's bsed
            // to bsled range.
            if(perAttPeriodSysParams.isCult()){
                final boolean contain = attFileVersionDys.stream().anyMatch(fileVersionDy ->
                        dateRangeContain(fileVersionDy.getDate("bsed"), fileVersionDy.getDate("bsled"),
                                perAttPeriodReport.getPerAttBeginDate(), perAttPeriodReport.getPerAttEndDate()));
                if(!contain){
                    return validFileInfoMsg(perAttPeriodReport, attFileBoId, settleCheckEntity);
                }
            } else{
                // Otherwise the report range must equal the overlap of the attendance period and
                // the file's date range exactly. For example, a period over days 1 to 31 with the
                // file starting on day 10 expects days 10 to 31.
                final Date perStartDate = WTCDateUtils.getMaxDate(
                        perAttPeriodReport.getAttPeriodStartDate(), perAttPeriodReport.getFileStartDate());
                final Date perEndDate = WTCDateUtils.getMinDate(
                        perAttPeriodReport.getAttPeriodEndDate(), perAttPeriodReport.getFileEndDate());
                if ( !(perAttPeriodReport.getPerAttBeginDate().compareTo(perStartDate) == 0
                        && perAttPeriodReport.getPerAttEndDate().compareTo(perEndDate) == 0)){
                    return validFileInfoMsg(perAttPeriodReport, attFileBoId, settleCheckEntity);
                }
            }
        }
        return "";
    }

    /**
     * When the file's lock reaches the report's begin date, the message also asks for an unlock
     * before the periods are synchronised again.
     */
    private String validSchMsg(PerAttPeriodReport perAttPeriodReport, long attFileBoId, SettleCheckEntity settleCheckEntity){
        final AttStateInfoEntity attStateInfoEntity = settleCheckEntity.getStateInfoEntityMap().get(attFileBoId);
        if(perAttPeriodReport != null && attStateInfoEntity != null && attStateInfoEntity.getAttStateInfoBO() != null && attStateInfoEntity.getAttStateInfoBO().getLockTo() != null && attStateInfoEntity.getAttStateInfoBO().getLockTo().compareTo(perAttPeriodReport.getPerAttBeginDate()) >= 0){
            return ResManager.loadKDString("当前人员考勤期间与考勤档案周期附表信息不匹配，请解锁后重新同步人员考勤期间后再操作。", "AbstractSettleService_0", "wtc-wtte-business");
        } 
        else {
            return ResManager.loadKDString("当前人员考勤期间与考勤档案周期附表信息不匹配，请重新同步人员考勤期间后再操作。", "AbstractSettleService_1", "wtc-wtte-business");
        }
    }

    /**
     * Same lock test as validSchMsg, for the file-info message.
     */
    private static String validFileInfoMsg(PerAttPeriodReport perAttPeriodReport, long attFileBoId, SettleCheckEntity settleCheckEntity) {
        final AttStateInfoEntity attStateInfoEntity = settleCheckEntity.getStateInfoEntityMap().get(attFileBoId);
        if(perAttPeriodReport != null && attStateInfoEntity != null && attStateInfoEntity.getAttStateInfoBO() != null && attStateInfoEntity.getAttStateInfoBO().getLockTo() != null && attStateInfoEntity.getAttStateInfoBO().getLockTo().compareTo(perAttPeriodReport.getPerAttBeginDate()) >= 0){
            return ResManager.loadKDString("当前人员考勤期间内人员档案信息已更新，请解锁后重新同步人员考勤期间后再操作。","AbstractSettleService_2",  "wtc-wtte-business");
        }
        else {
            return ResManager.loadKDString("当前人员考勤期间内人员档案信息已更新，请重新同步人员考勤期间后再操作。","AbstractSettleService_3",  "wtc-wtte-business");
        }
    }

    /**
     * Containment is inclusive at both ends, and any null date counts as not contained.
     */
    private boolean dateRangeContain(Date startDate, Date endDate, Date targetStartDate, Date targetEndDate) {
        if(startDate == null || endDate == null || targetStartDate == null || targetEndDate == null){
            return false;
        }
        return !targetStartDate.before(startDate) && !targetEndDate.after(endDate);
    }

    /**
     * Sorts the schedule rows by start date, then merges each row into the current range when it
     * has the same period and starts the day after that range ends. For example, period A over
     * days 1-10, A over 11-20 and B over 21-30 give A: [1-20] and B: [21-30]. If A comes back
     * later after a gap, it gets a second range in its list.
     */
    private Map<Long, List<PeriodDateRange>> buildPeriodRangeMap(List<DynamicObject> attFileSchDys) {
        // 对排期数据按开始日期排序
        attFileSchDys.sort(Comparator.comparing(dy -> dy.getDate("startdate")));
        Map<Long, List<PeriodDateRange>> periodRangeMap = Maps.newHashMapWithExpectedSize(attFileSchDys.size());
        PeriodDateRange currentRange = null;

        // 遍历排期数据进行分段合并
        for (DynamicObject schDy : attFileSchDys) {
            Long periodId = schDy.getLong("period");
            Date startDate = schDy.getDate("startdate");
            Date endDate = schDy.getDate("enddate");

            if(currentRange == null){
                currentRange = new PeriodDateRange(periodId, startDate, endDate);
                continue;
            }
            // 当周期相同且当前分段的结束日期+1天等于下一段的开始日期时，更新分段的结束日期
            if (currentRange.periodId.equals(periodId)
                    && WTCDateUtils.addDays(currentRange.endDate, 1).getTime() == startDate.getTime()) {
                currentRange.endDate = endDate;
            } else {
                // 当前分段结束，将其加入map
                periodRangeMap.computeIfAbsent(currentRange.periodId, k -> Lists.newArrayListWithExpectedSize(1)).add(currentRange);
                // 开始新的分段
                currentRange = new PeriodDateRange(periodId, startDate, endDate);
            }
        }

        // Saves the last open range, which the loop only stores when a new range begins.
        if(currentRange != null){
            periodRangeMap.computeIfAbsent(currentRange.periodId, k -> Lists.newArrayListWithExpectedSize(1)).add(currentRange);
        }

        return periodRangeMap;
    }

    /**
     * Holds one merged run of schedule days for a period. endDate can change so that later
     * adjacent rows extend the range.
     */
    private static class PeriodDateRange{
        private final Long periodId;
        private Date startDate;
        private Date endDate;

        PeriodDateRange(Long periodId, Date startDate, Date endDate){
            this.periodId = periodId;
            this.startDate = startDate;
            this.endDate = endDate;
        }
    }
}
