/*
 * Runs one shard of a distributed attendance settlement sub-task (lock, unlock, storage,
 * unstorage, frozen or unfrozen) and persists its results. executeSettleTask is the only entry
 * that drives a full run: it loads every record the shard needs into a single SettleCheckEntity,
 * hands the SettleSubTaskDataEntity to the type-specific ISettleService from SettleFactory, tags
 * details whose employee relation is deleted, sums the sub-task counts, and writes everything in
 * one transaction. After the commit it resyncs the storage flags of personal attendance periods.
 * The SettleSubTaskDataEntity is the shared state, and each step reads what the previous step left
 * in it. Progress is reported to the task framework at 10, 60, 80 and 100.
 */
package kd.wtc.wtte.business.settle.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.settle.SettleTaskDetail;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;
import kd.wtc.wtbs.business.task.executor.WTCTaskParam;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.helper.WTCValidatorHelper;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReportVo;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.time.StopWatch;
import kd.wtc.wtbs.wtp.model.perattperiod.PerAttPeriodSysParamVo;
import kd.wtc.wtp.business.attfile.AttFileSyncService;
import kd.wtc.wtp.business.attperiod.PeriodSyncFormService;
import kd.wtc.wtp.business.attperiod.task.PerAttPeriodGenService;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.enums.AttFileTaskCacheInfoEnum;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtp.common.model.attstateinfo.FrozenBO;
import kd.wtc.wtp.utils.PerAttPeriodUtils;
import kd.wtc.wtte.business.settle.ISettleService;
import kd.wtc.wtte.business.settle.entity.AttStateInfoEntity;
import kd.wtc.wtte.business.settle.entity.SettleCheckEntity;
import kd.wtc.wtte.business.settle.entity.SettleInfoEntity;
import kd.wtc.wtte.business.settle.entity.SettleSubTaskDataEntity;
import kd.wtc.wtte.business.settle.factory.SettleFactory;
import kd.wtc.wtte.common.constants.AttSettleKDString;
import kd.wtc.wtte.common.enums.attsettle.LockStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;
import kd.wtc.wtte.common.vo.settle.SettleTaskReqVo;

/**
 * 考勤结算任务处理服务
 */
public class SettleTaskHandleService {
    /**
     * Dotted property paths. copySettleCorePro reads them as longs so that the frozen, storage and
     * lock user references of an existing settle info are copied into its history row as plain
     * ids.
     */
    private static final String FROZEN_USER_ID = "frozenuser.id";
    private static final String STORAGE_USER_ID = "storageuser.id";
    private static final String LOCK_USER_ID = "lockuser.id";
    private static final Log LOG = WTCLogFactory.getLog(SettleTaskHandleService.class);

    /**
     * Returns the bean held by the application context, so callers share the container-managed
     * instance instead of constructing their own.
     */
    public static SettleTaskHandleService getInstance() {
        return WTCAppContextHelper.getBean(SettleTaskHandleService.class);
    }

    // 查询考勤汇总基础数据
    private static String I_ATT_TOTAL_BASE_QUERY_SERVICE = "IAttTotalBaseQueryService";
    /**
     * The service name and method name are passed as strings to
     * WTCServiceHelper.invokeWtcWtteBizService in queryAttTotalBaseByPerAttPeriodReport, so the
     * call is resolved by name when it runs and not at compile time.
     */
    private static String QUERY_ATT_TOTAL_BASE_BY_PER_ATT_PERIOD_REPORT = "queryAttTotalBaseByPerAttPeriodReport";

    // 考勤档案日期相关查询字段
    private static final String properties = WTCStringUtils.joinStr(new String[]{"boid", ",", "bsed", ",", "bsled", ",", "startdate", ",", "enddate"});

    /**
     * The steps run in a fixed order: load, settle, check employee relations, sum, save, sync
     * period flags. Each step reads what the one before it stored in the sub-task entity, so
     * reordering them changes the result.
     */
    public void executeSettleTask(RequestContext requestContext, WTCTaskParam taskParams) {
        StopWatch stopWatch = StopWatch.createStarted();
        SettleSubTaskDataEntity settleSubTaskDataEntity = initSettleSubTaskDataEntity(taskParams);
        stopWatch.stop();
        LOG.info("SettleTaskHandleService.initSettleSubTaskDataEntity consuming {}", stopWatch.getTime());
        // The watch is reset before it is restarted because StopWatch refuses to start again while
        // it holds a stopped state. The IllegalStateException it would throw is rewrapped as a
        // KDBizException.
        stopWatch.reset();
        try {
            stopWatch.start();
        } catch (IllegalStateException e) {
            throw new KDBizException(e.getMessage());
        }
        // The sub-task id is used both for the progress reports and, inside saveSettleData, for
        // the stop check.
        Long subTaskId = settleSubTaskDataEntity.getSubTaskId();
        // Progress failures are only logged inside reportSettleProgress, so a failed report never
        // aborts the settlement.
        reportSettleProgress(subTaskId, 10);
        // The type-specific service fills the settle info list and sets each detail's state.
        // Everything after this point depends on those values.
        executeShardingDetail(settleSubTaskDataEntity);
        // Runs after the settle service because it only tags details that the service marked
        // SUCCESS, and it looks up versions through the settle info list the service produced.
        checkDepEmpJob(settleSubTaskDataEntity);
        stopWatch.stop();
        LOG.info("SettleTaskHandleService.executeShardingDetail consuming {}", stopWatch.getTime());
        stopWatch.reset();
        try {
            stopWatch.start();
        } catch (IllegalStateException e) {
            throw new KDBizException(e.getMessage());
        }
        reportSettleProgress(subTaskId, 60);
        // The counts and the FINISHED status must be in the sub-task entity before saveSettleData
        // persists it.
        sumAndGenSubTask(settleSubTaskDataEntity);
        reportSettleProgress(subTaskId, 80);
        // If a stop has been requested, saveSettleData writes a terminated sub-task instead of the
        // settle results.
        saveSettleData(settleSubTaskDataEntity);
        // Runs after the save transaction has closed, so the period flag update is not rolled back
        // together with the settlement data.
        synPerAttPeriodStorageSign(settleSubTaskDataEntity);
        reportSettleProgress(subTaskId, 100);
        // This last timing covers summing, saving and the period flag sync together.
        LOG.info("SettleTaskHandleService.saveSettleData consuming {}", stopWatch.getTime());
    }

    /**
     * 同步考勤期间上次归档标识与是否首次未归档标识
     *
     * @param settleSubTaskDataEntity 结算实体
     */
    public void synPerAttPeriodStorageSign(SettleSubTaskDataEntity settleSubTaskDataEntity) {
        // Only files whose detail ended in SUCCESS are handled. Files that failed keep their
        // period flags untouched.
        SettleCheckEntity settleCheckEntity = settleSubTaskDataEntity.getSettleCheckEntity();
        Set<Long> successFileBoId = settleSubTaskDataEntity.getSettleTaskDetails().stream().filter(d -> WTCTaskDetailStatus.SUCCESS == d.getTaskDetailState()).map(WTCCalTaskDetailEntity::getAttFileBoId).collect(Collectors.toSet());
        // Only storage and unstorage change where the storage boundary sits. For every other type
        // this method does nothing.
        if (SettleTypeEnum.STORAGE == settleCheckEntity.getSettleTaskReqVo().getSettleTypeEnum() || SettleTypeEnum.UNSTORAGE == settleCheckEntity.getSettleTaskReqVo().getSettleTypeEnum()) {
            if (WTCCollections.isNotEmpty(settleCheckEntity.getStateInfoEntityMap())) {
                List<PerAttPeriod> perPeriodEntityList = settleSubTaskDataEntity.getPerPeriodEntityList();
                // Keeps only the state info of files that succeeded. For example, state infos for
                // files 1, 2 and 3 with only file 2 succeeding leave just file 2 in the map, and
                // only its periods are queried.
                Map<Long, AttStateInfoBO> attStateInfoMap = Maps.newHashMapWithExpectedSize(settleCheckEntity.getStateInfoEntityMap().size());
                settleCheckEntity.getStateInfoEntityMap().forEach((fileBoId, attStateInfoEntity) -> {
                    if (successFileBoId.contains(fileBoId)) {
                        attStateInfoMap.put(fileBoId, attStateInfoEntity.getAttStateInfoBO());
                    }
                });
                if (WTCCollections.isNotEmpty(attStateInfoMap)) {
                    PerAttPeriodQueryParam perAttPeriodQueryParam = new PerAttPeriodQueryParam();
                    perAttPeriodQueryParam.setAttFileBoIdSet(attStateInfoMap.keySet());
                    // Loads every personal attendance period of those files, not just the settled
                    // ones, because the first-not-stored and last-stored flags are spread across a
                    // file's whole period list.
                    List<PerAttPeriod> perAttPeriodList = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodEntity(perAttPeriodQueryParam);
                    // Both flags are cleared on every loaded period first, so handleStorageData
                    // starts from a clean state. A period it does not flag ends up false in the
                    // database.
                    for (PerAttPeriod perAttPeriod : perAttPeriodList) {
                        perAttPeriod.setFirstNotStorage(false);
                        perAttPeriod.setLastStorage(false);
                    }
                    // Groups the periods by file so each file's periods are handled together with
                    // that file's state info.
                    Map<Long, List<PerAttPeriod>> perAttPeriodFileBoMap = perAttPeriodList.stream().collect(Collectors.groupingBy(d -> d.getFileBoId()));
                    attStateInfoMap.forEach((fileBoId, attStateInfoBO) -> {
                        List<PerAttPeriod> perAttPeriodListFile = perAttPeriodFileBoMap.get(fileBoId);
                        if (WTCCollections.isNotEmpty(perAttPeriodListFile)) {
                            // The file's periods, with the flags set by handleStorageData, are
                            // appended to the sub-task's shared period list. Any periods already
                            // in that list are written below as well.
                            PerAttPeriodGenService.getInstance().handleStorageData(perAttPeriodListFile, attStateInfoBO);
                            perPeriodEntityList.addAll(perAttPeriodListFile);
                        }
                    });
                    if (WTCCollections.isNotEmpty(perPeriodEntityList)) {
                        // Collects primary ids from the whole shared list, so both appended
                        // periods and any already present are reloaded.
                        Set<Long> pkSet = perPeriodEntityList.stream().map(PerAttPeriod::getPrimaryId).collect(Collectors.toSet());
                        PerAttPeriodQueryParam perAttPeriodQueryParamUpdate = new PerAttPeriodQueryParam();
                        perAttPeriodQueryParamUpdate.setExtendQFilter(new QFilter("id", "in", pkSet));
                        List<DynamicObject> perAttPeriodListUpdate = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodDy(perAttPeriodQueryParamUpdate);
                        // If the same primary id occurs more than once in the list, the first
                        // occurrence wins. An entry that was already in the list therefore takes
                        // precedence over one appended above.
                        Map<Long, PerAttPeriod> handleStoragePerAttPeriodMap = perPeriodEntityList.stream().collect(Collectors.toMap(PerAttPeriod::getPrimaryId, Function.identity(), (a, b) -> a));
                        for (DynamicObject perPeriodDy : perAttPeriodListUpdate) {
                            long pkId = perPeriodDy.getLong("id");
                            PerAttPeriod perAttPeriod = handleStoragePerAttPeriodMap.get(pkId);
                            // A loaded row without a matching entity is left unchanged but is
                            // still passed to the update below.
                            if (perAttPeriod != null) {
                                perPeriodDy.set("firstnotstorage", perAttPeriod.isFirstNotStorage());
                                perPeriodDy.set("laststorage", perAttPeriod.isLastStorage());
                            }
                        }
                        // All reloaded rows are written back in one batch through the
                        // wtp_perattperiod entity helper.
                        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_perattperiod");
                        helper.update(perAttPeriodListUpdate.toArray(new DynamicObject[0]));
                    }
                }

            }
        }

    }

    /**
     * 初始化结算计算执行所需参数实体
     *
     * @param taskParams 分布式任务参数
     * @return 计算子任务执行需要的的参数集合
     */
    private SettleSubTaskDataEntity initSettleSubTaskDataEntity(WTCTaskParam taskParams) {
        // Taken before any parsing or querying, so the recorded sub-task start includes the data
        // loading time.
        Date subTaskStartDate = new Date();
        Map<String, Object> params = taskParams.getParams();
        long taskId = taskParams.getTaskId();
        //任务通用参数解析
        SettleTaskReqVo settleTaskReqVo = SettleTaskParamService.getInstance().getSettleTaskReqVo(params);
        // Each sharding detail is cast to SettleTaskDetail. An element of another type fails the
        // whole shard with a ClassCastException.
        List<Object> taskShardingDetails = taskParams.getTaskShardingDetails();
        List<SettleTaskDetail> settleTaskDetails = taskShardingDetails.stream().map(SettleTaskDetail.class::cast).collect(Collectors.toList());
        // The set removes duplicate file bo ids, so a file that appears in several details is
        // loaded once.
        Set<Long> fileBoId = settleTaskDetails.stream().map(WTCCalTaskDetailEntity::getAttFileBoId).collect(Collectors.toSet());
        // Besides loading data, this also marks the files as occupied by settlement and records in
        // the request VO which files another task already holds.
        SettleCheckEntity settleCheckEntity = genSettleDataHandleEntity(fileBoId, settleTaskReqVo);
        WTCCalSubTaskEntity wtcCalSubTaskEntity = new WTCCalSubTaskEntity();
        wtcCalSubTaskEntity.setStartDate(subTaskStartDate);
        //追加参数
        taskParams.getParams().put("SettleTaskReqVo", SerializationUtils.serializeToBase64(settleTaskReqVo));
        // The request VO was written back into the shared params as Base64 just above. Because
        // genSettleDataHandleEntity has already run, the serialized copy includes the
        // occupied-file map it set.
        return new SettleSubTaskDataEntity(taskParams.getMainTaskId(), taskId, wtcCalSubTaskEntity, settleTaskDetails, settleCheckEntity);
    }

    /**
     * 检查成功的结算明细，若员工的任职经历已被删除则设置提示信息
     *
     * @param settleSubTaskDataEntity 结算子任务实体
     */
    private void checkDepEmpJob(SettleSubTaskDataEntity settleSubTaskDataEntity) {
        // Checks versions through the settle infos the settle service produced. A detail whose
        // file produced no settle info is never looked up.
        List<SettleInfoEntity> settleInfoEntityList = settleSubTaskDataEntity.getSettleInfoEntityList();
        Set<Long> fVidSet = settleInfoEntityList.stream().map(SettleInfoEntity::getAttFileId).collect(Collectors.toSet());
        // With no settle info there is nothing to check, and the query is skipped.
        if (WTCCollections.isEmpty(fVidSet)) {
            return;
        }
        if (LOG.isInfoEnabled()) {
            LOG.info("kd.wtc.wtte.business.settle.task.SettleTaskHandleService.checkDepEmpJob vids:{}", fVidSet);
        }
        // Queries by version id with the permission check turned off, so a version is found
        // whether or not the current user may see it.
        QFilter vidFilter = new QFilter("id", "in", fVidSet);
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setProperties("id,empposorgrel,empposorgrel.isdeleted,employee,boid");
        attFileQueryParam.setqFilter(vidFilter);
        attFileQueryParam.setAuthCheck(false);
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        // Versions are grouped by file bo id so that each task detail, which carries a bo id, can
        // find all of its versions.
        Map<Long, List<DynamicObject>> attFileVersionsMap = attFiles.stream().collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
        List<SettleTaskDetail> settleTaskDetails = settleSubTaskDataEntity.getSettleTaskDetails();
        for (SettleTaskDetail settleTaskDetail : settleTaskDetails) {
            Long attFileBoId = settleTaskDetail.getAttFileBoId();
            List<DynamicObject> attFileVersionDys = attFileVersionsMap.get(attFileBoId);
            if (WTCCollections.isNotEmpty(attFileVersionDys)) {
                // One version whose employee relation is deleted is enough. Only SUCCESS details
                // get the tip, and their state stays SUCCESS.
                boolean isExistDeletedEmpposrelId = attFileVersionDys.stream().anyMatch(dy -> dy.getBoolean("empposorgrel.isdeleted"));
                if (isExistDeletedEmpposrelId && WTCTaskDetailStatus.SUCCESS.equals(settleTaskDetail.getTaskDetailState())) {
                    settleTaskDetail.setExInfo(AttSettleKDString.empDeletedTips());
                }
            }
        }
    }

    /**
     * 一次性加载考勤档案结算时所需的全部数据，减少多次数据查询
     *
     * @param fileBoIdSet    考勤档案id
     * @param settleTaskReqVo 结算信息
     * @return 结算全量数据结算结果实体
     */
    private SettleCheckEntity genSettleDataHandleEntity(Set<Long> fileBoIdSet, SettleTaskReqVo settleTaskReqVo) {
        //考勤档案存在的考勤档案主键信息
        Set<Long> hasPerFileId = getHasPerFileId(fileBoIdSet);
        // State infos are keyed by file bo id and provide the lockTo, storage and frozen dates
        // that the period filters and the settle services use.
        AttStateInfoService attStateInfoService = WTCAppContextHelper.getBean(AttStateInfoService.class);
        List<AttStateInfoBO> attStateInfoBOS = attStateInfoService.queryAttStateInfoByBoid(new ArrayList<>(fileBoIdSet));
        // A null or empty result is replaced with an empty list so the stream below never runs on
        // null.
        if (CollectionUtils.isEmpty(attStateInfoBOS)) {
            attStateInfoBOS = Lists.newArrayListWithExpectedSize(16);
        }
        // On duplicate bo ids the first state info is kept. Each BO is wrapped in an
        // AttStateInfoEntity, which later records whether it needs saving.
        Map<Long, AttStateInfoEntity> stateInfoEntityMap = attStateInfoBOS.stream()
                .collect(Collectors.toMap(AttStateInfoBO::getFileBoid, AttStateInfoEntity::new, (a, b) -> a));
        // Period reports for all requested files. The maps below each select at most one report
        // per file from this list.
        List<PerAttPeriodReport> perAttPeriodReports = getPerAttPeriodReports(fileBoIdSet);
        // Reports flagged "1" as the earliest period not yet stored, keyed by file. If a file has
        // several, the first one wins.
        Map<Long, PerAttPeriodReport> earliestNoStoragePeriodMap = perAttPeriodReports.stream()
                .filter(periodReport -> "1".equals(periodReport.getEarliestNoStoragePeriod()))
                .collect(Collectors.toMap(PerAttPeriod::getFileBoId, periodReport -> periodReport, (a, b) -> a));
        // Likewise picks the report flagged "1" as the latest stored period for each file.
        Map<Long, PerAttPeriodReport> latestStoragedPeriodMap = perAttPeriodReports.stream()
                .filter(periodReport -> "1".equals(periodReport.getLastStoragePeriod()))
                .collect(Collectors.toMap(PerAttPeriod::getFileBoId, periodReport -> periodReport, (a, b) -> a));
        // Picks the report whose business range contains the file's lockTo. For example, a lockTo
        // on day 15 of a business period running from day 1 to day 31 selects that period. Files
        // with no state info or no lockTo get no entry.
        Map<Long, PerAttPeriodReport> latestLockedPeriodMap = perAttPeriodReports.stream()
                .filter(periodReport -> {
                    //锁档日期落在业务期间开始日期和截止日期之间的即为最后一次锁档的期间
                    AttStateInfoEntity attStateInfoEntity = stateInfoEntityMap.get(periodReport.getFileBoId());
                    return attStateInfoEntity != null && attStateInfoEntity.getAttStateInfoBO() != null
                            && attStateInfoEntity.getAttStateInfoBO().getLockTo() != null
                            && WTCDateUtils.betweenDay(attStateInfoEntity.getAttStateInfoBO().getLockTo(),
                            periodReport.getPerAttBeginDate(), periodReport.getPerAttEndDate());
                })
                .collect(Collectors.toMap(PerAttPeriod::getFileBoId, periodReport -> periodReport, (a, b) -> a));
        // 筛选出最终待处理的考勤期间，业务期间数据
        List<PerAttPeriodReport> checkPerAttPeriodReports = filterPerAttPeriodReport(settleTaskReqVo, perAttPeriodReports, stateInfoEntityMap, earliestNoStoragePeriodMap);
        // The filtered reports are grouped by file so the settle service can fetch the periods of
        // one file.
        Map<Long, List<PerAttPeriodReport>> perAttPeriodMap = checkPerAttPeriodReports.stream().collect(Collectors.groupingBy(PerAttPeriod::getFileBoId));
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setSetBoIds(fileBoIdSet);
        attFileQueryParam.setProperties(AttFileQueryParam.baseProperties);
        // Turning off the current-version limit loads every version of each file, which the date
        // ranges and checkDepEmpJob depend on.
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        //查找所有考勤档案版本
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        // All versions are grouped by bo id so the settle services can reach any version of a
        // file.
        Map<Long, List<DynamicObject>> attFileVersionsMap = attFiles.stream().collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
        // Returns an empty map when there are no filtered reports or the remote call returns null,
        // so later lookups never see null.
        Map<String, Boolean> totalBaseBooleanMap = queryAttTotalBaseByPerAttPeriodReport(checkPerAttPeriodReports);
        // Built only from versions that the permission query returned. A file with no permitted
        // version has no entry here.
        Map<Long, List<Tuple<Date, Date>>> hasPerFileDateData = getHasPerFileDateData(hasPerFileId, attFiles);
        // Files whose current version is discarded are listed here for the settle services to look
        // at.
        Set<Long> discardFileBoId = getDiscardFileBoId(fileBoIdSet);
        // The system parameters and the period schedules are loaded only for lock and storage. For
        // every other type they stay null in the check entity.
        PerAttPeriodSysParamVo perAttPeriodSysParams = null;
        Map<Long, List<DynamicObject>> attFileSchedulesMap = null;
        if (settleTaskReqVo.getSettleTypeEnum() == SettleTypeEnum.LOCK || settleTaskReqVo.getSettleTypeEnum() == SettleTypeEnum.STORAGE) {
            //系统参数
            perAttPeriodSysParams = PerAttPeriodUtils.getPerAttPeriodSysParams();
            //考勤档案的期间配置信息
            AttFileScheduleQueryParam attFileScheduleQueryParam = new AttFileScheduleQueryParam();
            attFileScheduleQueryParam.setFileBoIdSet(fileBoIdSet);
            attFileScheduleQueryParam.setProperties("id,period,attfileid,attfilevid,startdate,enddate");
            attFileSchedulesMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(AttFileScheduleConfig.PERIOD, attFileScheduleQueryParam);
        }
        // Occupies the requested files for settlement. The returned map holds the files that
        // another task already occupies, and its keys are recorded as left unprocessed.
        Map<Long, String> existsFileMap = AttFileSyncService.getInstance().lockFileBoIds(fileBoIdSet, AttFileTaskCacheInfoEnum.ATT_FILE_SETTLE);
        //记录已被占用而未处理的档案
        PeriodSyncFormService.getInstance().saveUnDoExistsFileVid(existsFileMap.keySet());
        // Stored on the request VO as well as on the check entity, so both the services and the
        // serialized params see the same occupied files.
        settleTaskReqVo.setExistsFileBoIds(existsFileMap);
        // Bundles every loaded collection into one entity, so the settle services work from memory
        // instead of querying again for each file.
        return SettleCheckEntity.with().perAttPeriodMap(perAttPeriodMap)
                .hasPerFileId(hasPerFileId).settleTaskReqVo(settleTaskReqVo).stateInfoEntityMap(stateInfoEntityMap)
                .hasPerFileDateData(hasPerFileDateData).earliestNoStoragePeriodMap(earliestNoStoragePeriodMap)
                .latestStoragedPeriodMap(latestStoragedPeriodMap).latestLockedPeriodMap(latestLockedPeriodMap)
                .totalBaseBooleanMap(totalBaseBooleanMap).discardFileBoId(discardFileBoId).existsFileBoIds(existsFileMap)
                .attFileVersionsMap(attFileVersionsMap).perAttPeriodSysParams(perAttPeriodSysParams)
                .attFileSchedulesMap(attFileSchedulesMap).build();
    }

    /**
     * 获取当前版本已废弃（usablestatus = '-1'）的考勤档案
     *
     * @param fileBoIdSet 所有考勤档案id
     * @return 已废弃的考勤档案boid集合
     */
    private Set<Long> getDiscardFileBoId(Set<Long> fileBoIdSet) {
        // The javadoc above marks "-1" as the discarded usable status, and this is the only status
        // requested.
        Set<String> usableStatusSet = Sets.newHashSet("-1");
        AttFileQueryParam queryParam = new AttFileQueryParam(false);
        queryParam.setUsableStatus(usableStatusSet);
        queryParam.setSetBoIds(fileBoIdSet);
        // Only the current version is checked. A file whose older version was discarded but whose
        // current one is not is left out.
        queryParam.setBeCurrent(true);
        queryParam.setProperties("boid");
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam).stream().map(d -> d.getLong("boid")).collect(Collectors.toSet());
    }

    /**
     * 通过考勤期间，查询考勤期间，业务期间对应的汇总基础数据
     *
     * @param perAttPeriodReportList 业务期间数据
     * @return 汇总基础数据查询结果，无数据时为空集合
     */
    private Map<String, Boolean> queryAttTotalBaseByPerAttPeriodReport(List<PerAttPeriodReport> perAttPeriodReportList) {
        // An empty or null list returns an empty map without making the remote call.
        if (WTCCollections.isNotEmpty(perAttPeriodReportList)) {
            //数据转换
            List<PerAttPeriodReportVo> perAttPeriodReportVoList = Lists.newArrayListWithExpectedSize(perAttPeriodReportList.size());
            perAttPeriodReportList.forEach(perAttPeriodReport -> {
                PerAttPeriodReportVo perAttPeriodReportVo = new PerAttPeriodReportVo();
                // Each report is reduced to three ids: the personal attendance period, the
                // attendance period and the file version.
                perAttPeriodReportVo.setPerAttPeriodId(perAttPeriodReport.getId());
                perAttPeriodReportVo.setPeriodId(perAttPeriodReport.getAttPeriodId());
                perAttPeriodReportVo.setFileVersionId(perAttPeriodReport.getFileId());
                perAttPeriodReportVoList.add(perAttPeriodReportVo);
            });
            // Invoked by name with the VO list as the single argument, and the result is cast
            // unchecked. A null result becomes an empty map.
            Map<String, Boolean> totalBaseBooleanMap = (Map<String, Boolean>) WTCServiceHelper.invokeWtcWtteBizService(I_ATT_TOTAL_BASE_QUERY_SERVICE, QUERY_ATT_TOTAL_BASE_BY_PER_ATT_PERIOD_REPORT, new Object[]{perAttPeriodReportVoList});
            if (totalBaseBooleanMap == null) {
                return Collections.emptyMap();
            }
            return totalBaseBooleanMap;
        }
        return Collections.emptyMap();

    }

    /**
     * 获取有权限查看的考勤档案版本id
     *
     * @param fileBoId 档案boid
     * @return 实际范围内的档案id
     */
    private Set<Long> getHasPerFileId(Set<Long> fileBoId) {
        // Accepts versions in either of the two usable statuses and returns only the version ids
        // that pass the custom permission check configured in getAttFileQueryParam.
        Set<String> usableStatusSet = Sets.newHashSet("0", "-1");
        AttFileF7QueryParam queryParam = getAttFileQueryParam(fileBoId, "id", usableStatusSet);
        return AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(queryParam).stream().map(d -> d.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * 构造考勤档案查询参数
     *
     * @param fileBoId       考勤档案id集合
     * @param properties     查询字段
     * @param usableStatuses 启用状态
     * @return 考勤档案查询参数
     */
    private AttFileF7QueryParam getAttFileQueryParam(Set<Long> fileBoId, String properties, Set<String> usableStatuses) {
        // The permission check is scoped by app wtte, form wtte_settletaskdetail and field
        // attfile. Turning off the current-version limit lets every version be checked, not just
        // the latest.
        AttFileF7QueryParam queryParam = new AttFileF7QueryParam(false);
        queryParam.setSetBoIds(fileBoId);
        queryParam.setProperties(properties);
        queryParam.setBeCurrent(Boolean.FALSE);
        queryParam.setAppId("wtte");
        queryParam.setFormId("wtte_settletaskdetail");
        queryParam.setPermField("attfile");
        queryParam.setUsableStatus(usableStatuses);
        return queryParam;
    }

    /**
     * 封装有权限的档案版本日期范围
     *
     * @param hasPerFileId 有权限的档案版本id
     * @param attFiles     所有考勤档案版本
     * @return Map<boid, List<Tuple<业务开始日期，截止日期>>>，截止日期取业务截止日期与版本截止日期的较小值
     */
    private Map<Long, List<Tuple<Date, Date>>> getHasPerFileDateData(Set<Long> hasPerFileId, List<DynamicObject> attFiles) {
        // Drops versions the user may not see, then groups the rest by bo id. Each file then gets
        // one date range per permitted version.
        Map<Long, List<DynamicObject>> permittedVersionsByBoId = attFiles.stream()
                .filter(attFile -> hasPerFileId.contains(attFile.getLong("id")))
                .collect(Collectors.groupingBy(d -> d.getLong("boid")));
        Map<Long, List<Tuple<Date, Date>>> hasPerFileDateData = Maps.newHashMapWithExpectedSize(permittedVersionsByBoId.size());
        for (Map.Entry<Long, List<DynamicObject>> entry : permittedVersionsByBoId.entrySet()) {
            hasPerFileDateData.put(entry.getKey(), entry.getValue().stream()
                    .map(file -> {
                        // The range runs from the business start date to whichever is earlier: the
                        // version end date or the business end date. For example, business dates
                        // from day 1 to day 31 with a version end of day 20 give (day 1, day 20).
                        // If the two end dates are equal, the business end date is used.
                        Date fileBseDate = file.getDate("bsed");
                        Date fileBlsDate = file.getDate("bsled");
                        Date fileEndDate = file.getDate("enddate");
                        if (fileEndDate.before(fileBlsDate)) {
                            //档案版本截止日期早于业务截止日期时，使用档案版本截止日期
                            return new Tuple<>(fileBseDate, fileEndDate);
                        }
                        return new Tuple<>(fileBseDate, fileBlsDate);
                    })
                    .collect(Collectors.toList()));
        }
        return hasPerFileDateData;
    }

    /**
     * 重新检查考勤期间，业务期间
     *
     * @return 最终待处理的业务期间数据
     */
    private List<PerAttPeriodReport> filterPerAttPeriodReport(SettleTaskReqVo settleTaskReqVo, List<PerAttPeriodReport> perAttPeriodReports,
                                                              Map<Long, AttStateInfoEntity> stateInfoEntityMap,
                                                              Map<Long, PerAttPeriodReport> earliestNoStoragePeriodMap) {
        // The result has at most as many entries as the input reports, so it is presized to that
        // count.
        List<PerAttPeriodReport> checkPerAttPeriodReports = Lists.newArrayListWithExpectedSize(perAttPeriodReports.size());
        Date lockEndDate = settleTaskReqVo.getLockEndDate();
        //没有传锁档日期就是指定期间的结算动作
        if (lockEndDate == null) {
            // Without a lock end date, only reports of the requested attendance period are kept. A
            // null period keeps none.
            checkPerAttPeriodReports.addAll(perAttPeriodReports.stream()
                    .filter(periodReport -> settleTaskReqVo.getPeriod() != null && settleTaskReqVo.getPeriod().equals(periodReport.getAttPeriodId()))
                    .collect(Collectors.toList()));
        } else {
            SettleTypeEnum settleTypeEnum = settleTaskReqVo.getSettleTypeEnum();
            // With a lock end date, each file is handled on its own. Only lock and unlock select
            // anything there, so every other type yields an empty list on this path.
            for (List<PerAttPeriodReport> fileReportList : perAttPeriodReports.stream()
                    .collect(Collectors.groupingBy(PerAttPeriod::getFileBoId)).values()) {
                addPerAttPeriodData(checkPerAttPeriodReports, fileReportList, stateInfoEntityMap, settleTypeEnum);
            }
        }
        return checkPerAttPeriodReports;
    }

    /**
     * Only files with normal attendance status are included, all of their versions count, and the
     * usable statuses match those used in getHasPerFileId. The method reference lets the period
     * service load the files by itself.
     */
    private List<PerAttPeriodReport> getPerAttPeriodReports(Set<Long> fileBoId) {
        AttFileQueryServiceImpl attFileQueryService = AttFileQueryServiceImpl.getInstance();
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setAttStatus(AttStatusEnum.ATT_NORMAL);
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setSetBoIds(fileBoId);
        attFileQueryParam.setUsableStatus(Sets.newHashSet("0", "-1"));
        PerAttPeriodQueryServiceImpl attPeriodQueryService = PerAttPeriodQueryServiceImpl.getInstance();
        return attPeriodQueryService.getPerAttPeriodReport(attFileQueryService::queryAttFiles, attFileQueryParam, null, null, null);
    }

    /**
     * Picks one attendance period per file, then keeps every business period that overlaps it. For
     * lock, the period comes from the report flagged earliest-not-stored, and the last such report
     * wins. For unlock, it comes from the report whose business range contains lockTo. Any other
     * type picks no period and adds nothing.
     */
    private void addPerAttPeriodData(List<PerAttPeriodReport> checkPerAttPeriodReports, List<PerAttPeriodReport> fileReportList,
                                     Map<Long, AttStateInfoEntity> stateInfoEntityMap, SettleTypeEnum settleTypeEnum) {
        Date checkAttPeriodStartDate = null;
        Date checkAttPeriodEndDate = null;
        if (SettleTypeEnum.LOCK == settleTypeEnum) {
            for (PerAttPeriodReport report : fileReportList) {
                //获取档案最早未归档的期间
                if ("1".equals(report.getEarliestNoStoragePeriod())) {
                    //分别得到考勤期间的开始和结束日期
                    checkAttPeriodStartDate = report.getAttPeriodStartDate();
                    checkAttPeriodEndDate = report.getAttPeriodEndDate();
                }
            }
        } else if (SettleTypeEnum.UNLOCK == settleTypeEnum) {
            for (PerAttPeriodReport report : fileReportList) {
                Date perAttBeginDate = report.getPerAttBeginDate();
                Date perAttEndDate = report.getPerAttEndDate();
                //获取档案锁档日期
                AttStateInfoEntity attStateInfoEntity = stateInfoEntityMap.get(report.getFileBoId());
                // All reports in this group belong to one file and therefore share one state info.
                // Returning here skips the whole file when it has no lockTo.
                if (attStateInfoEntity != null && attStateInfoEntity.getAttStateInfoBO() != null && attStateInfoEntity.getAttStateInfoBO().getLockTo() != null) {
                    Date lockTo = attStateInfoEntity.getAttStateInfoBO().getLockTo();
                    // Containment is inclusive on both ends: a lockTo equal to the business start
                    // or end still selects the period.
                    if (perAttBeginDate != null && perAttEndDate != null && perAttBeginDate.compareTo(lockTo) <= 0 && perAttEndDate.compareTo(lockTo) >= 0) {
                        checkAttPeriodStartDate = report.getAttPeriodStartDate();
                        checkAttPeriodEndDate = report.getAttPeriodEndDate();
                    }
                } else {
                    // 如果档案锁档日期为空，则直接跳过当前档案的处理
                    return;
                }
            }
        }
        //如果考勤期间的开始和结束日期存在为空情况，则下面的业务期间处理无意义，跳过计算
        if (checkAttPeriodStartDate != null && checkAttPeriodEndDate != null) {
            for (PerAttPeriodReport report : fileReportList) {
                Date perAttBeginDate = report.getPerAttBeginDate();
                Date perAttEndDate = report.getPerAttEndDate();
                //获取考勤期间的开始到结束日期之间的业务期间数据
                if (perAttBeginDate.compareTo(checkAttPeriodEndDate) <= 0 && perAttEndDate.compareTo(checkAttPeriodStartDate) >= 0) {
                    checkPerAttPeriodReports.add(report);
                }
            }
        }

    }

    /**
     * 处理分片数据
     *
     * @param settleSubTaskDataEntity 结算子任务实体
     */
    private void executeShardingDetail(SettleSubTaskDataEntity settleSubTaskDataEntity) {
        // The settle type in the request chooses the implementation. That implementation mutates
        // the shared entity in place and returns nothing.
        ISettleService settleService = WTCAppContextHelper.getBean(SettleFactory.class).getSettleServiceByType(settleSubTaskDataEntity.getSettleCheckEntity().getSettleTaskReqVo().getSettleTypeEnum());
        settleService.executeSettle(settleSubTaskDataEntity);
    }

    /**
     * 对任务各类实体类进行汇总
     *
     * @param settleSubTaskDataEntity 结算子任务实体
     */
    private void sumAndGenSubTask(SettleSubTaskDataEntity settleSubTaskDataEntity) {
        // The entity is validated before counting, so a malformed entity stops here instead of
        // producing wrong counts.
        WTCValidatorHelper.verify(settleSubTaskDataEntity);
        List<SettleTaskDetail> settleTaskDetails = settleSubTaskDataEntity.getSettleTaskDetails();
        WTCCalSubTaskEntity wtcCalSubTaskEntity = settleSubTaskDataEntity.getWtcCalSubTaskEntity();
        // Sums the counts in the sub-task entity from the detail states. The FINISHED status is
        // set only after the counts are in place.
        WTCTaskServiceHelper.sumAttPersonCalSubTask(settleTaskDetails, wtcCalSubTaskEntity);
        wtcCalSubTaskEntity.setSubTaskStatus(WTCSubTaskStatus.FINISHED);
    }

    /**
     * 保存结算动作相关信息，并且更新任务子任务等信息，记录档案状态日志
     *
     * @param settleSubTaskDataEntity 结算子任务实体
     */
    private void saveSettleData(SettleSubTaskDataEntity settleSubTaskDataEntity) {

        // With no details, nothing is saved, not even the sub-task.
        List<SettleTaskDetail> settleTaskDetails = settleSubTaskDataEntity.getSettleTaskDetails();
        if (CollectionUtils.isEmpty(settleTaskDetails)) {
            return;
        }
        // A stop request takes precedence. The settle results computed by the service are
        // discarded and only the termination is persisted.
        boolean stop = WTCShardingAbleTask.WTCShardingTaskHelper.isStop(settleSubTaskDataEntity.getSubTaskId());
        if (stop) {
            settleSubTaskStop(settleSubTaskDataEntity);
            return;
        }
        // 结算动作结束时间统一
        Date currentDate = new Date();
        // The single currentDate taken above stamps the sub-task end time, the settle infos and
        // the state records, so all of them share one instant.
        WTCCalSubTaskEntity wtcCalSubTaskEntity = settleSubTaskDataEntity.getWtcCalSubTaskEntity();
        List<SettleInfoEntity> settleInfoEntityList = settleSubTaskDataEntity.getSettleInfoEntityList();
        List<WTCCalTaskDetailEntity> wtcCalTaskDetailEntityList = settleTaskDetails.stream().map(SettleTaskDetail::getWTCCalTaskDetailEntity).collect(Collectors.toList());
        setSubTaskDate(wtcCalSubTaskEntity, currentDate);
        SettleCheckEntity settleCheckEntity = settleSubTaskDataEntity.getSettleCheckEntity();
        // Only state infos that the settle service marked for update are saved and logged. The
        // rest are ignored.
        List<AttStateInfoEntity> attStateInfoEntityList = settleCheckEntity.getStateInfoEntityMap().values().stream().filter(AttStateInfoEntity::isUpdate).collect(Collectors.toList());
        SettleTypeEnum settleTypeEnum = settleCheckEntity.getSettleTaskReqVo().getSettleTypeEnum();
        HRBaseServiceHelper attStateRecordServiceHelper = new HRBaseServiceHelper("wtte_attstaterecord");
        // The record objects are built before the transaction opens, but they are saved only
        // inside it.
        DynamicObjectCollection saveAttStateRecord = getSaveAttStateRecord(currentDate, attStateInfoEntityList, attStateRecordServiceHelper);
        //统一事务
        try (TXHandle tx = TX.required()) {
            try {
                //更新档案信息
                updateAttStateInfo(attStateInfoEntityList, settleTypeEnum, settleCheckEntity);
                //更新任务详情，子任务信息
                WTCTaskServiceHelper.batchUpdateTaskDetailInfoBySubTaskIdAndAttFileId(wtcCalTaskDetailEntityList, "wtte_settle");
                WTCTaskServiceHelper.updateTaskSub("wtte_settle", wtcCalSubTaskEntity);
                //保存结算动作相关信息
                updateSettleData(settleInfoEntityList, currentDate);
                //记录操作日志
                attStateRecordServiceHelper.save(saveAttStateRecord);
                //结算完成后需要把对应期间的数据清除冻结状态
                clearFrozenStatus(settleSubTaskDataEntity);
            } catch (Exception exception) {
                tx.markRollback();
                LOG.warn("saveSettleData error", exception);
                throw new KDBizException(exception.getMessage());
            }
        }

    }

    /**
     * 反归档结算动作完成后，清除成功档案最早未归档期间结算信息的冻结状态
     *
     * @param settleSubTaskDataEntity 结算子任务实体
     */
    private void clearFrozenStatus(SettleSubTaskDataEntity settleSubTaskDataEntity) {
        // Only unstorage clears frozen flags. Every other type returns without writing anything.
        SettleTaskReqVo settleTaskReqVo = settleSubTaskDataEntity.getSettleCheckEntity().getSettleTaskReqVo();
        if (settleTaskReqVo == null) {
            return;
        }
        if (SettleTypeEnum.UNSTORAGE == settleTaskReqVo.getSettleTypeEnum()) {
            SettleCheckEntity settleCheckEntity = settleSubTaskDataEntity.getSettleCheckEntity();
            if (settleCheckEntity == null) {
                return;
            }
            Map<Long, PerAttPeriodReport> earliestNoStoragePeriodMap = settleCheckEntity.getEarliestNoStoragePeriodMap();
            if (WTCCollections.isEmpty(earliestNoStoragePeriodMap)) {
                return;
            }
            List<SettleTaskDetail> settleTaskDetails = settleSubTaskDataEntity.getSettleTaskDetails();
            if (WTCCollections.isEmpty(settleTaskDetails)) {
            }
            // Success is judged from the final detail states, so a file the service failed keeps
            // its frozen flags.
            List<Long> attFileBoIds = settleSubTaskDataEntity.getSettleTaskDetails().stream().filter(entity -> WTCTaskDetailStatus.SUCCESS == entity.getTaskDetailState())
                    .map(WTCCalTaskDetailEntity::getAttFileBoId).collect(Collectors.toList());
            // Maps successful files to the id of their earliest not-stored period. For example, a
            // map of {10 to P1, 11 to P2} with only file 10 succeeding yields {P1}.
            Set<String> perAttPeriodIds = earliestNoStoragePeriodMap.entrySet().stream().
                    filter(entry -> attFileBoIds.contains(entry.getKey()))
                    .map(entry -> entry.getValue().getId()).collect(Collectors.toSet());
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_settleinfo");
            // Loads only settle infos of those periods whose frozen status is "1". The status is
            // then set to null and the rows are written back inside the caller's transaction.
            DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("perattperiod", "in", perAttPeriodIds)
                    .and(new QFilter("frozenstatus", "=", "1"))});
            Arrays.stream(dynamicObjects).forEach(dy -> dy.set("frozenstatus", null));
            serviceHelper.update(dynamicObjects);
        }

    }

    /**
     * 获取操作日志对象
     *
     * @param currentDate              当前时间
     * @param attStateInfoEntityList   档案状态实体列表
     * @param attStateRecordServiceHelper 服务帮助类
     * @return dy
     */
    private DynamicObjectCollection getSaveAttStateRecord(Date currentDate, List<AttStateInfoEntity> attStateInfoEntityList, HRBaseServiceHelper attStateRecordServiceHelper) {
        // One record is written per updated state info, stamped with the current user and the
        // shared save instant. A state info without a BO gets no record.
        DynamicObjectCollection attStateRecordDyArr = new DynamicObjectCollection();
        long currUserId = RequestContext.get().getCurrUserId();
        for (AttStateInfoEntity attStateInfoEntity : attStateInfoEntityList) {
            DynamicObject emptyDynamicObject = attStateRecordServiceHelper.generateEmptyDynamicObject();
            AttStateInfoBO attStateInfoBO = attStateInfoEntity.getAttStateInfoBO();
            if (attStateInfoBO == null) {
                continue;
            }
            emptyDynamicObject.set("accountto", attStateInfoBO.getAccountTo());
            emptyDynamicObject.set("lockto", attStateInfoBO.getLockTo());
            emptyDynamicObject.set("storageto", attStateInfoBO.getStorageTo());
            emptyDynamicObject.set("frozenstartdate", attStateInfoBO.getFrozenStartDate());
            // The frozen end date is read through the getter named getFronzenEnDate on the BO.
            emptyDynamicObject.set("frozenenddate", attStateInfoBO.getFronzenEnDate());
            emptyDynamicObject.set("taskdetail", attStateInfoEntity.getSettleDetailTaskId());
            emptyDynamicObject.set("creator", currUserId);
            emptyDynamicObject.set("createtime", currentDate);
            attStateRecordDyArr.add(emptyDynamicObject);
        }
        return attStateRecordDyArr;
    }

    /**
     * 更新档案状态信息
     *
     * @param attStateInfoEntityList 档案状态实体列表
     * @param settleTypeEnum         结算类型
     */
    private void updateAttStateInfo(List<AttStateInfoEntity> attStateInfoEntityList, SettleTypeEnum settleTypeEnum, SettleCheckEntity settleCheckEntity) {
        // Each settle type turns the updated state infos into parameters keyed by file bo id and
        // calls the matching AttStateInfoService operations. All of this runs inside
        // saveSettleData's transaction.
        AttStateInfoService attStateInfoService = WTCAppContextHelper.getBean(AttStateInfoService.class);
        switch (settleTypeEnum) {
            case LOCK:
                // Collecting into a HashMap with put, unlike Collectors.toMap, accepts a null
                // lockTo, and when a file bo id appears twice the later entry wins.
                Map<Long, Date> lockMapParam = attStateInfoEntityList.stream().collect(HashMap::new,
                        (map, item) -> {
                            map.put(item.getAttStateInfoBO().getFileBoid(), item.getAttStateInfoBO().getLockTo());
                        }, HashMap::putAll);
                attStateInfoService.lockTo(lockMapParam);
                break;
            case FROZEN:
                // Each frozen BO carries the file bo id and the frozen start and end dates from
                // its state info.
                List<FrozenBO> frozenBOList = attStateInfoEntityList.stream()
                        .map(d -> new FrozenBO(d.getAttStateInfoBO().getFileBoid(), d.getAttStateInfoBO().getFrozenStartDate(),
                                d.getAttStateInfoBO().getFronzenEnDate())).collect(Collectors.toList());
                attStateInfoService.frozen(frozenBOList);
                break;
            // Storage runs three calls in order: it moves the storage date, then writes lockTo,
            // then removes the frozen range, all for the same files.
            case STORAGE:
                Map<Long, Date> storageMapParam = attStateInfoEntityList.stream().collect(HashMap::new,
                        (map, item) -> {
                            map.put(item.getAttStateInfoBO().getFileBoid(), item.getAttStateInfoBO().getStorageTo());
                        }, HashMap::putAll);
                attStateInfoService.storageTo(storageMapParam);
                Map<Long, Date> lockAfterStorageMapParam = attStateInfoEntityList.stream().collect(HashMap::new,
                        (map, item) -> {
                            map.put(item.getAttStateInfoBO().getFileBoid(), item.getAttStateInfoBO().getLockTo());
                        }, HashMap::putAll);
                attStateInfoService.lockTo(lockAfterStorageMapParam);
                List<FrozenBO> unFrozenBOListStorage = attStateInfoEntityList.stream()
                        .map(d -> new FrozenBO(d.getAttStateInfoBO().getFileBoid(), d.getAttStateInfoBO().getFrozenStartDate(),
                                d.getAttStateInfoBO().getFronzenEnDate())).collect(Collectors.toList());
                attStateInfoService.unfrozen(unFrozenBOListStorage);
                break;
            // Unlock passes the lockTo of each file to unlockTo, and nothing else is changed.
            case UNLOCK:
                Map<Long, Date> unLockMapParam = attStateInfoEntityList.stream().collect(HashMap::new,
                        (map, item) -> {
                            map.put(item.getAttStateInfoBO().getFileBoid(), item.getAttStateInfoBO().getLockTo());
                        }, HashMap::putAll);
                attStateInfoService.unlockTo(unLockMapParam);
                break;
            case UNFROZEN:
                List<FrozenBO> unFrozenBOList = attStateInfoEntityList.stream()
                        .map(d -> new FrozenBO(d.getAttStateInfoBO().getFileBoid(), d.getAttStateInfoBO().getFrozenStartDate(),
                                d.getAttStateInfoBO().getFronzenEnDate())).collect(Collectors.toList());
                attStateInfoService.unfrozen(unFrozenBOList);
                break;
            // Unstorage moves the storage date back and removes the frozen range. If the request
            // asks for unstorage and unlock together, it also passes lockTo to unlockTo.
            case UNSTORAGE:
                Map<Long, Date> unStorageMapParam = attStateInfoEntityList.stream().collect(HashMap::new,
                        (map, item) -> {
                            map.put(item.getAttStateInfoBO().getFileBoid(), item.getAttStateInfoBO().getStorageTo());
                        }, HashMap::putAll);
                attStateInfoService.unstorageTo(unStorageMapParam);
                List<FrozenBO> unFrozenBOListUnstorage = attStateInfoEntityList.stream()
                        .map(d -> new FrozenBO(d.getAttStateInfoBO().getFileBoid(), d.getAttStateInfoBO().getFrozenStartDate(),
                                d.getAttStateInfoBO().getFronzenEnDate())).collect(Collectors.toList());
                //反隔离时间
                attStateInfoService.unfrozen(unFrozenBOListUnstorage);
                // 同时反锁档
                boolean unStorageAndUnlock = settleCheckEntity.getSettleTaskReqVo().isUnStorageAndUnlock();
                if (unStorageAndUnlock) {
                    Map<Long, Date> unStorageAndUnlockMapParam = attStateInfoEntityList.stream().collect(HashMap::new,
                            (map, item) -> {
                                map.put(item.getAttStateInfoBO().getFileBoid(), item.getAttStateInfoBO().getLockTo());
                            }, HashMap::putAll);
                    attStateInfoService.unlockTo(unStorageAndUnlockMapParam);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 终止任务操作
     *
     * @param settleSubTaskDataEntity 结算子任务实体
     */
    private void settleSubTaskStop(SettleSubTaskDataEntity settleSubTaskDataEntity) {
        // 结算动作结束时间统一
        Date currentDate = new Date();
        // Counts are recomputed from the details alone: distinct employee ids and distinct file
        // version ids. For example, 3 details for 2 employees across 3 versions give 2 total and 2
        // not-run persons, and 3 total and 3 not-run files.
        List<SettleTaskDetail> settleTaskDetails = settleSubTaskDataEntity.getSettleTaskDetails();
        WTCCalSubTaskEntity wtcCalSubTaskEntity = settleSubTaskDataEntity.getWtcCalSubTaskEntity();
        Set<Long> employeeIds = settleTaskDetails.stream().map(WTCCalTaskDetailEntity::getEmployeeId).collect(Collectors.toSet());
        int attPersonSize = employeeIds.size();
        Set<Long> fileVids = settleTaskDetails.stream().map(WTCCalTaskDetailEntity::getAttFileId).collect(Collectors.toSet());
        int attFileSize = fileVids.size();
        // 终止了，汇总调整统计
        wtcCalSubTaskEntity.setTotalAttPerson(attPersonSize);
        wtcCalSubTaskEntity.setNotRunAttPerson(attPersonSize);
        wtcCalSubTaskEntity.setTotalAttFile(attFileSize);
        wtcCalSubTaskEntity.setNotRunAttFile(attFileSize);
        // 其它统计置为0
        wtcCalSubTaskEntity.setRunAttFile(0);
        wtcCalSubTaskEntity.setFailedAttFile(0);
        wtcCalSubTaskEntity.setSucceedAttFile(0);
        wtcCalSubTaskEntity.setRunAttPerson(0);
        wtcCalSubTaskEntity.setFailedAttPerson(0);
        wtcCalSubTaskEntity.setSucceedAttPerson(0);
        // 将子任务状态修改为“已终止”
        wtcCalSubTaskEntity.setSubTaskStatus(WTCSubTaskStatus.TERMINATED);
        setSubTaskDate(wtcCalSubTaskEntity, currentDate);
        for (SettleTaskDetail settleTaskDetail : settleTaskDetails) {
            // An existing real start date is kept. Only details that never started get the stop
            // instant as their start.
            if (settleTaskDetail.getRealCalStartDate() == null) {
                settleTaskDetail.setRealCalStartDate(currentDate);
            }
            // 终止状态将结算动作状态修改为“取消结算”
            settleTaskDetail.setTaskDetailState(WTCTaskDetailStatus.NOT_ACCOUNT);
            // Every detail ends at the same stop instant as the sub-task.
            settleTaskDetail.setRealCalEndDate(currentDate);
        }
        List<WTCCalTaskDetailEntity> wtcCalTaskDetailEntityList = settleTaskDetails.stream().map(SettleTaskDetail::getWTCCalTaskDetailEntity).collect(Collectors.toList());
        // Only the details and the sub-task are written on this path. No settle info, state info
        // or record is saved.
        try (TXHandle tx = TX.required()) {
            try {
                //更新结算动作，子任务信息
                WTCTaskServiceHelper.batchUpdateTaskDetailInfoBySubTaskIdAndAttFileId(wtcCalTaskDetailEntityList, "wtte_settle");
                WTCTaskServiceHelper.updateTaskSub("wtte_settle", wtcCalSubTaskEntity);
            } catch (Exception exception) {
                tx.markRollback();
                throw new KDBizException(exception.getMessage());
            }
        }

    }

    /**
     * 更新结算信息
     *
     * @param settleInfoEntityList 结算实体
     */
    private void updateSettleData(List<SettleInfoEntity> settleInfoEntityList, Date currentDate) {
        // An empty list leaves both settle info tables untouched.
        if (CollectionUtils.isEmpty(settleInfoEntityList)) {
            return;
        }
        HRBaseServiceHelper settleInfoHisHRBaseServiceHelper = new HRBaseServiceHelper("wtte_settleinfohis");
        HRBaseServiceHelper settleInfoHRBaseServiceHelper = new HRBaseServiceHelper("wtte_settleinfo");
        List<DynamicObject> settleInfoHisList = Lists.newArrayListWithExpectedSize(settleInfoEntityList.size());
        List<DynamicObject> settleInfoCurrentList = Lists.newArrayListWithExpectedSize(settleInfoEntityList.size());
        //当前业务期间已存在的结算信息
        Set<String> perAttPeriodIds = settleInfoEntityList.stream().map(SettleInfoEntity::getPerAttPeriod).collect(Collectors.toSet());
        // Loads current settle infos by personal attendance period id. On duplicates the map keeps
        // the first row found, and that row is the one updated.
        DynamicObject[] dynamicObjects = settleInfoHRBaseServiceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("perattperiod", "in", perAttPeriodIds)});
        Map<String, DynamicObject> existSettleInfoMap = Arrays.stream(dynamicObjects).collect(Collectors.toMap(d -> d.getString("perattperiod"), Function.identity(), (a, b) -> a));
        for (SettleInfoEntity settleInfoEntity : settleInfoEntityList) {
            DynamicObject settleInfoHisDy = settleInfoHisHRBaseServiceHelper.generateEmptyDynamicObject();
            String perAttPeriodIdStr = settleInfoEntity.getPerAttPeriod();
            long attFileId = settleInfoEntity.getAttFileId();
            // For an existing period, the history row first copies the stored frozen, lock and
            // storage state, and then the entity overwrites only the fields it sets. Reversing the
            // order would lose the old values the entity leaves null.
            if (existSettleInfoMap.get(perAttPeriodIdStr) != null) {
                DynamicObject existSettleInfo = existSettleInfoMap.get(perAttPeriodIdStr);
                //复制不能更改的核心属性
                copySettleCorePro(settleInfoHisDy, existSettleInfo);
                //设置不能变业务属性
                setSettleInfo(settleInfoEntity, settleInfoHisDy, perAttPeriodIdStr, attFileId, currentDate);
                // An existing row gets only modifier data, so its original creator and create time
                // are kept.
                setModifyMsg(existSettleInfo, currentDate);
                reSetSettleResInfoCorePro(settleInfoEntity, existSettleInfo);
                existSettleInfo.set("attfile", settleInfoEntity.getAttFileId());
                existSettleInfo.set("busstatus", "1");
                settleInfoCurrentList.add(existSettleInfo);
            } else {
                // For a new period, the current row and its history row are filled from the same
                // entity with identical values.
                DynamicObject addSettleInfoDy = settleInfoHRBaseServiceHelper.generateEmptyDynamicObject();
                setSettleInfo(settleInfoEntity, addSettleInfoDy, perAttPeriodIdStr, attFileId, currentDate);
                setSettleInfo(settleInfoEntity, settleInfoHisDy, perAttPeriodIdStr, attFileId, currentDate);
                settleInfoCurrentList.add(addSettleInfoDy);
            }
            settleInfoHisList.add(settleInfoHisDy);
        }
        // History rows are saved before the current rows, and both saves run in the caller's
        // transaction.
        if (!CollectionUtils.isEmpty(settleInfoHisList)) {
            settleInfoHisHRBaseServiceHelper.save(settleInfoHisList.toArray(new DynamicObject[0]));
        }
        if (!CollectionUtils.isEmpty(settleInfoCurrentList)) {
            settleInfoHRBaseServiceHelper.save(settleInfoCurrentList.toArray(new DynamicObject[0]));
        }

    }

    /**
     * 复制不能更改的属性信息
     *
     * @param settleInfoHisDy 结算历史对象
     * @param existSettleInfo 已存在结算对象
     */
    private void copySettleCorePro(DynamicObject settleInfoHisDy, DynamicObject existSettleInfo) {
        // Copies the status, date and user of the frozen, lock and storage states from the stored
        // row, reading each user as its id.
        settleInfoHisDy.set("frozenstatus", existSettleInfo.get("frozenstatus"));
        settleInfoHisDy.set("frozendate", existSettleInfo.get("frozendate"));
        settleInfoHisDy.set("frozenuser", existSettleInfo.getLong(FROZEN_USER_ID));
        settleInfoHisDy.set("lockstatus", existSettleInfo.get("lockstatus"));
        settleInfoHisDy.set("lockdate", existSettleInfo.get("lockdate"));
        settleInfoHisDy.set("lockuser", existSettleInfo.getLong(LOCK_USER_ID));
        settleInfoHisDy.set("storagestatus", existSettleInfo.get("storagestatus"));
        settleInfoHisDy.set("storagedate", existSettleInfo.get("storagedate"));
        settleInfoHisDy.set("storageuser", existSettleInfo.getLong(STORAGE_USER_ID));
    }

    /**
     * 复制业务不能变动属性到settleInfoDy
     *
     * @param settleInfoEntity  结算动作业务实体
     * @param settleInfoDy      需要封装的动态对象
     * @param perAttPeriodIdStr 考勤期间id
     * @param attFileId         档案id
     */
    private void setSettleInfo(SettleInfoEntity settleInfoEntity, DynamicObject settleInfoDy, String perAttPeriodIdStr, long attFileId, Date currentDate) {
        // Core status first, then business fields, then creator and modifier with the shared
        // instant. The later calls overwrite attperattperiodpk with the same entity value.
        reSetSettleResInfoCorePro(settleInfoEntity, settleInfoDy);
        setSettleBusPro(settleInfoEntity, settleInfoDy, perAttPeriodIdStr, attFileId);
        setCreateMsg(settleInfoDy, currentDate);
        setModifyMsg(settleInfoDy, currentDate);
    }


    /**
     * 复制结算settleinfo 业务属性
     *
     * @param settleInfoEntity  结算业务属性
     * @param settleInfoDy      结算信息
     * @param perAttPeriodIdStr 业务期间id
     * @param attFileId         考勤档案id
     */
    private void setSettleBusPro(SettleInfoEntity settleInfoEntity, DynamicObject settleInfoDy, String perAttPeriodIdStr, long attFileId) {
        // Overwrites the business fields unconditionally from the entity, even when an entity
        // value is null.
        settleInfoDy.set("attperattperiodpk", settleInfoEntity.getAttperattperiodpk());
        settleInfoDy.set("taskdetail", settleInfoEntity.getTaskDetailId());
        settleInfoDy.set("org", settleInfoEntity.getOrgId());
        settleInfoDy.set("perattperiod", perAttPeriodIdStr);
        settleInfoDy.set("attfile", attFileId);
        settleInfoDy.set("employee", settleInfoEntity.getAttPersonId());
        settleInfoDy.set("attperiod", settleInfoEntity.getAttPeriod());
        settleInfoDy.set("startdate", settleInfoEntity.getStartDate());
        settleInfoDy.set("enddate", settleInfoEntity.getEndDate());
        settleInfoDy.set("busstatus", "1");
    }

    /**
     * 设置创建相关信息
     *
     * @param dynamicObject
     * @param date
     */
    private void setCreateMsg(DynamicObject dynamicObject, Date date) {
        // The creator is the current user from the thread's request context.
        dynamicObject.set("creator", RequestContext.get().getCurrUserId());
        dynamicObject.set("createtime", date);
    }

    /**
     * 设置修改相关信息
     *
     * @param dynamicObject
     * @param date
     */
    private void setModifyMsg(DynamicObject dynamicObject, Date date) {
        // The modifier is the current user from the thread's request context, and the time is the
        // caller's shared instant.
        dynamicObject.set("modifier", RequestContext.get().getCurrUserId());
        dynamicObject.set("modifytime", date);
    }

    /**
     * 复制结算信息属性
     *
     * @param settleInfoEntity 结算实体
     * @param addSettleInfoDy  动态对象
     */
    private void reSetSettleResInfoCorePro(SettleInfoEntity settleInfoEntity, DynamicObject addSettleInfoDy) {
        // The boolean frozen and storage states become "1" or "0", and the lock state becomes its
        // enum code. A null entity state keeps the row's value, or uses the default when the row
        // has none: for example, with a null entity state and a row holding "1", the row stays
        // "1". Dates and users are written only when the entity sets them. When a frozen user is
        // present, the current user's id is written instead of that value.
        addSettleInfoDy.set("attperattperiodpk", settleInfoEntity.getAttperattperiodpk());
        if (settleInfoEntity.getFrozenStatus() != null) {
            addSettleInfoDy.set("frozenstatus", Boolean.TRUE.equals(settleInfoEntity.getFrozenStatus()) ? "1" : "0");
        } else if (addSettleInfoDy.get("frozenstatus") == null) {
            addSettleInfoDy.set("frozenstatus", "0");
        }
        if (settleInfoEntity.getFrozenDate() != null) {
            addSettleInfoDy.set("frozendate", settleInfoEntity.getFrozenDate());
        }
        if (settleInfoEntity.getFrozenUser() != null) {
            addSettleInfoDy.set("frozenuser", RequestContext.get().getCurrUserId());
        }
        if (settleInfoEntity.getLockStatus() != null) {
            addSettleInfoDy.set("lockstatus", settleInfoEntity.getLockStatus().getLockStatusCode());
        } else if (addSettleInfoDy.get("lockstatus") == null) {
            addSettleInfoDy.set("lockstatus", LockStatusEnum.UNLOCK.getLockStatusCode());
        }
        if (settleInfoEntity.getLockDate() != null) {
            addSettleInfoDy.set("lockdate", settleInfoEntity.getLockDate());
        }
        if (settleInfoEntity.getLockUser() != null) {
            addSettleInfoDy.set("lockuser", settleInfoEntity.getLockUser());
        }
        if (settleInfoEntity.getStorageStatus() != null) {
            addSettleInfoDy.set("storagestatus", Boolean.TRUE.equals(settleInfoEntity.getStorageStatus()) ? "1" : "0");
        } else if (addSettleInfoDy.get("storagestatus") == null) {
            addSettleInfoDy.set("storagestatus", "0");
        }
        if (settleInfoEntity.getStorageDate() != null) {
            addSettleInfoDy.set("storagedate", settleInfoEntity.getStorageDate());
        }
        if (settleInfoEntity.getStorageUser() != null) {
            addSettleInfoDy.set("storageuser", settleInfoEntity.getStorageUser());
        }
    }

    /**
     * 设置子任务日期
     *
     * @param wtcCalSubTaskEntity 子任务详情实体
     * @param currentDate         当前日期
     */
    private void setSubTaskDate(WTCCalSubTaskEntity wtcCalSubTaskEntity, Date currentDate) {
        // The refresh time and the end time get the same instant.
        wtcCalSubTaskEntity.setRefreshTime(currentDate);
        wtcCalSubTaskEntity.setEndDate(currentDate);
    }

    /**
     * 上报结算进度，失败时仅记录日志
     *
     * @param subTaskId 子任务id
     * @param process   上报过程
     */
    private void reportSettleProgress(long subTaskId, int process) {
        // Exceptions are logged at warn level and never rethrown, so a failed report cannot
        // interrupt the settlement.
        try {
            WTCShardingAbleTask.WTCShardingTaskHelper.reportProgress(subTaskId, process);
        } catch (Exception exception) {
            LOG.warn("SettleTaskHandleService.reportProgress.error", exception);
        }
    }

    /**
     * 结算任务终止，更新任务状态
     *
     * @param taskId 任务id
     */
    public void terminateSettleTask(long taskId) {
        // Delegates to the shared distributed-task helper under the wtte_settle category.
        WTCDistributeTaskHelper.terminateTask(taskId, "wtte_settle");
    }

    /**
     * 更新结算状态
     *
     * @param category  分布式任务分类
     * @param bizTaskId 分布式任务单据主键
     */
    public void updateSettleStatus(String category, Long bizTaskId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_settle");
        // Finds the settlement row through its task reference. When none exists, only an info log
        // is written.
        DynamicObject settleDy = serviceHelper.loadDynamicObject(new QFilter[]{new QFilter("task.id", "=", bizTaskId)});
        if (settleDy != null) {
            WTCTaskBusinessStatusEnum wtcTaskBusinessStatusEnum = WTCTaskServiceHelper.getWTCTaskBusinessStatusEnumByTaskId(category, bizTaskId);
            // Maps the task's business status sign to a settle status, and only that field is
            // updated.
            SettleStatusEnum settleStatus = SettleStatusEnum.getBySign(wtcTaskBusinessStatusEnum.getSign());
            settleDy.set("settlestatus", settleStatus.getSettleStatus());
            serviceHelper.updateOne(settleDy);
        } else {
            LOG.info("SettleTaskHandleService.updateSettleStatus err, settleDy not exist");
        }
    }


}
