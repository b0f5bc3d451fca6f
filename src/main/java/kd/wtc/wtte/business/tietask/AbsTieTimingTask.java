/*
 * Turns a parameter map into one attendance-calculation run that is either dispatched to the
 * scheduler or closed as failed. execute calls executeRetTaskId, which runs the overridable
 * beforeGenTask check and continues to genTask only when that check passes. genTask loads the
 * attendance files valid in the date range and keeps the newest version of each. It then saves a
 * wtte_calresult record whose id is also the task id, builds the engine request, runs a licence
 * check and shards the request into saved subtasks. dealRequest either dispatches the main
 * executor job or marks the task and its subtasks as failed. Several protected getters are read
 * more than once per run, so a subclass override changes both the result record and the engine
 * request.
 */
package kd.wtc.wtte.business.tietask;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.AppMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtte.business.tietask.TieTaskResp;
import kd.wtc.wtbs.business.auth.HRAuthUtil;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.caltask.common.WTCCalStatus;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.license.CertService;
import kd.wtc.wtbs.business.task.base.TaskConfig;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCSource;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.util.accountplan.AccountPlanUtil;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtte.business.attcalculate.AttCalculateService;
import kd.wtc.wtte.business.tietask.enums.TieTaskErrorCode;
import kd.wtc.wtte.business.tietask.model.TieTaskRespImpl;
import kd.wtc.wtte.common.constants.AttSettleKDString;

/**
 * 考勤核算服务-抽离参数取值逻辑
 */
public abstract class AbsTieTimingTask extends AbstractTask {

    /**
     * One static logger is shared by every subclass, so log messages pass getClassName to tell the
     * scheduled tasks apart.
     */
    protected static final Log LOG = LogFactory.getLog(AbsTieTimingTask.class);

    /**
     * Scheduler entry point; the response from executeRetTaskId is dropped here, and a
     * KDBizException thrown while dispatching still propagates to the scheduler.
     */
    public void execute(RequestContext requestContext, Map<String, Object> paramMap) throws KDException {

        executeRetTaskId(requestContext, paramMap);
    }

    /**
     * 调用API服务、后台任务服务都支持返回流水号
     *
     * @param requestContext
     * @param paramMap
     * @return
     */
    protected TieTaskResp executeRetTaskId(RequestContext requestContext, Map<String, Object> paramMap) {

        // 考勤核算校验
        TieTaskResp beforeTypedResp = beforeGenTask(requestContext, paramMap);
        // 校验不通过直接返回结果
        if (!beforeTypedResp.getStatus()) {
            // A failed check returns before any result record, task or subtask is saved, so
            // nothing has to be undone.
            return beforeTypedResp;
        }

        // 异步考勤核算服务
        return genTask(requestContext, paramMap);
    }

    /**
     * 考勤核算前的校验/模板处理
     *
     * @param requestContext
     * @param paramMap
     * @return
     */
    protected TieTaskResp beforeGenTask(RequestContext requestContext, Map<String, Object> paramMap) {
        // Subclasses override this to validate or adjust paramMap before anything is persisted;
        // executeRetTaskId reads getStatus on the returned response to decide whether genTask
        // runs.
        return new TieTaskRespImpl();
    }

    /** 每类定时任务都单独打个日志 */
    protected String getClassName(){
        // Uses the runtime subclass name, so each concrete scheduled task logs under its own name
        // unless a subclass overrides this.
        return this.getClass().getName();
    }

    private TieTaskResp genTask(RequestContext requestContext, Map<String, Object> paramMap){

        String className = getClassName();

        LOG.info("TieTimingTaskAbs_task_start{}_{}_{}", className, requestContext.getCurrUserId(), paramMap);

        // Both dates are normalised to the start and end of their day; a missing key yields null,
        // which is passed on unchanged to the file query and the request.
        Date expectStartDate = getExpectStartDate(paramMap);
        Date expectEndDate = getExpectEndDate(paramMap);

        // 校验期间内是否有不同版本的档案 如果有只取最新
        List<DynamicObject> preDateUsableAttFileList = getAccountFileBoNewestVersion(expectStartDate, expectEndDate);
        // An empty list stops the run before a version is generated or anything is saved, and the
        // caller gets an ERROR_CODE_006 response instead of an exception.
        if (preDateUsableAttFileList.isEmpty()) {
            LOG.info("{} can not find any preDateUsableAttFiles, now terminate timingTask.", className);
            return new TieTaskRespImpl(TieTaskErrorCode.ERROR_CODE_006);
        }

        // 生成考勤核算任务版本
        String taskVersion = TieTaskHelper.generateTaskVersion();
        // The same version string becomes the result record's "version" and the engine request's
        // "number", which ties the two together.
        LOG.info("TieTimingTaskAbs_cal_version_{}", taskVersion);

        // 生成考勤核算结果单，考勤核算结果单需要落到计算结果页
        DynamicObject calResultDy = genCalResultDy(taskVersion, paramMap);
        // 设置创建时间
        Date today = new Date();
        // Overwrites the createtime set in genCalResultDy with today, the same instant dealRequest
        // later writes as the start date of the subtasks and the task, so all of them match.
        calResultDy.set("createtime",today);
        // The saved record's id becomes the task id: it goes into the engine request and is
        // returned to the caller as the run's serial number.
        long taskId = AttCalculateService.saveOneCalResult(calResultDy);

        // 调用 考勤引擎 入口 传参 taskId taskVersion preDateUsableAttFileList paramMap
        WTCTaskRequestStd request = getEvaluateRequest(paramMap, taskVersion, taskId, preDateUsableAttFileList);

        // 授权资格校验
        String errMsg = certCheck(request.getDetail());


        // Sharding saves the subtasks before the licence result is acted on, so on a licence
        // failure the subtasks already exist and dealRequest marks them as errors.
        List<WTCTaskDispatchRequest> subTaskDispatchReqList = WTCDistributeTaskHelper.shardingSaveAndSlimReqStd(request);
        // An empty errMsg means the licence check passed and the job is dispatched; any other text
        // sends the run down the failure branch.
        dealRequest(request,errMsg,subTaskDispatchReqList,today,className);
        return new TieTaskRespImpl(taskId);
    }

    /**
     * Protected so that subclasses can change which files take part while keeping the
     * newest-version filter.
     */
    protected List<DynamicObject> getAccountFileBoNewestVersion(Date expectStartDate, Date expectEndDate) {
        List<DynamicObject> preDateUsableAttFileList = getAllAttFileByDate(expectStartDate, expectEndDate);
        // 校验期间内是否有不同版本的档案 如果有只取最新
        return TieTaskHelper.filterManyAttFileBoNewestVersion(preDateUsableAttFileList);
    }

    /**
     * 查询所有满足条件的档案
     * @param expectStartDate
     * @param expectEndDate
     * @return
     */
    private List<DynamicObject> getAllAttFileByDate(Date expectStartDate, Date expectEndDate){
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setStartDate(expectStartDate);
        attFileQueryParam.setEndDate(expectEndDate);
        // Permission checks are switched off, so a scheduled run covers every file in range
        // regardless of the current user; only the fields needed for sharding are loaded.
        attFileQueryParam.setAuthCheck(false);
        attFileQueryParam.setProperties(HRAuthUtil.ATT_FILE_SHARD_TASK_PROPERTY);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }

    /**
     * 考勤核算结果单
     *
     * @param version
     * @param paramMap
     * @return
     */
    private DynamicObject genCalResultDy(String version, Map<String, Object> paramMap) {

        // A single generated id is used for both id and taskid, so the result record and the
        // calculation task share one key.
        Long id = DB.genGlobalLongId();
        DynamicObject resultObject = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtte_calresult"));
        resultObject.set("id", id);
        resultObject.set("taskid", id);
        resultObject.set("version", version);
        resultObject.set("begindate", getExpectStartDate(paramMap));
        resultObject.set("enddate", getExpectEndDate(paramMap));
        resultObject.set("savestep", getSaveStep(paramMap));
        resultObject.set("planid", getPlanId(paramMap));
        RequestContext context = RequestContext.get();
        // A current user id of 0 is recorded as creator 1; getEvaluateRequest applies the same
        // rule to the request's creator.
        resultObject.set("creator", context.getCurrUserId() == 0? 1 :context.getCurrUserId());
        resultObject.set("createtime", new Date());
        resultObject.set("backtrack", getBacktrack(paramMap));
        long orgId = getOrgId(paramMap);
        // A non-zero org from paramMap is set on the current request context before the permission
        // lookup below runs; 0 leaves the context org unchanged.
        if (0L != orgId) {
            RequestContext.get().setOrgId(orgId);
        }
        // 设置核算单的二开权限
        orgId = WTCBizDataPermissionServiceImpl.getInstance().getUserHasPerOrgId("wtte_attcalculate", AppMetadataCache.getAppInfo("wtte").getId());
        // When the lookup finds no permitted org it returns 0, and the record falls back to the HR
        // default root org, so "org" is never left as 0.
        if (0L == orgId) {
            orgId = WTCOrgUnitServiceHelper.getHRDefaultRootOrgId();
        }
        resultObject.set("org", orgId);
        resultObject.set("evaproperty", "2");
        // The record starts as running; the task lifecycle later updates the status, including the
        // failure path in dealRequest.
        resultObject.set("tietaskstatus", WTCTaskStatus.RUNNING.code);
        resultObject.set("billcal", isBillCal(paramMap));
        resultObject.set("calstatus", WTCCalStatus.RUNNING);
        return resultObject;
    }

    /** 判断是否是单据评估 */
    private boolean isBillCal(Map<String, Object> paramMap){
        // Returns true only when extParams is present, non-empty and holds a BillApply under
        // BILL_CALC_EXT_PARAM; a missing or differently typed value means false.
        Map<String, Object> extParams = (Map<String, Object>) paramMap.get("extParams");
        if(WTCCollections.isNotEmpty(extParams) && extParams.get("BILL_CALC_EXT_PARAM") instanceof BillApply){
            return true;
        }
        return false;
    }

    /**
     * 获取考勤核算引擎参数
     *
     * @param paramMap
     * @param taskVersion
     * @param taskId
     * @param usableAttFileList
     * @return
     */
    private WTCTaskRequestStd getEvaluateRequest(Map<String, Object> paramMap, String taskVersion,
        long taskId, List<DynamicObject> usableAttFileList) {

        // These engine parameters use camelCase keys, but they are read through the same getters
        // that filled the result record, so the two stay consistent.
        Map<String, Object> paramMapAttr = Maps.newHashMap();
        paramMapAttr.put("number", taskVersion);
        paramMapAttr.put("name", getTaskName(paramMap));
        paramMapAttr.put("saveStep", getSaveStep(paramMap));
        paramMapAttr.put("planId", getPlanId(paramMap));
        paramMapAttr.put("checkAuth", getCheckAuth(paramMap));
        paramMapAttr.put("backtrack", getBacktrack(paramMap));

        // Each file becomes a person-info map, and these maps form the request detail that
        // certCheck later reads through getDetail.
        List<Map<String, Object>> personInfoList = HRAuthUtil.getAuthFieldByAttFileDynBatch(usableAttFileList);

        WTCTaskRequestStd request = TieTaskHelper.getEvaluateRequest(getExpectStartDate(paramMap), getExpectEndDate(paramMap), taskVersion, getDesc(paramMap),
            WTCSource.SCHEDULE, false, personInfoList);
        request.setTaskId(taskId);
        request.setAppId("wtte");
        RequestContext context = RequestContext.get();
        request.setCreatorId(context.getCurrUserId() == 0? 1 :context.getCurrUserId());
        request.setParams(paramMapAttr);
        // extParams is passed through unchanged and may be null when the caller did not supply it.
        request.setExtParams((Map<String,Object>)paramMap.get("extParams"));
        return request;
    }

    private String certCheck(List<Map<String, Object>> attFiles) {
        // The first check is count-based: a FORBIDDEN answer returns its message at once and skips
        // the per-file check below.
        Map<String, String> mapOfNumCheck = HRCertCommonHelper.verifyCertCount("1C8H4/N38LCY", "wtte_attcalculate");
        if (WTCStringUtils.equals(mapOfNumCheck.get("infoType"), HRCertPromptInfoTypeEnum.FORBIDDEN.getName())) {
            mapOfNumCheck.put("showMessageType", "1");
            return mapOfNumCheck.get("message");
        }
        // The second check works on the ids of the files that are about to be calculated.
        Map<String, List<Long>> certCheckIdMap = getCertIdMap(attFiles);
        try {
            Map<String, Object> checkCertReturnMsg = AttCalculateService.checkCertReturnMsg("1C8H4/N38LCY", "wtte_attcalculate", certCheckIdMap);
            Map<String, String> msg = (Map<String, String>) checkCertReturnMsg.get("msg");
            // When the result is not flagged as forbidden, an empty string is returned, which
            // dealRequest treats as a pass.
            if (!Boolean.TRUE.equals(checkCertReturnMsg.get("isforbidden"))) {
                return "";
            }
            List<Long> datas = (List<Long>) checkCertReturnMsg.get("datas");
            // If the result is forbidden but lists no data ids, the general message is returned;
            // otherwise CertService builds the message from the listed data.
            if (datas == null || datas.size() <= 0) {
                return msg.get("message");
            }
            return CertService.getFailureMsg(checkCertReturnMsg);
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    private Map<String, List<Long>> getCertIdMap(List<Map<String, Object>> attFiles) {
        // The set collapses duplicate attFileBoId values, so each file is counted once even if it
        // appears in several detail rows.
        Set<Long> attfileBoIds = new HashSet<>(attFiles.size());
        attFiles.forEach(map -> {
            Long attFileBoId = (Long) map.get("attFileBoId");
            attfileBoIds.add(attFileBoId);
        });
        // Only file versions with bsled on or after the start of today are loaded, so the licence
        // count uses today's versions rather than the calculation range.
        QFilter qFilterOfNow = new QFilter("bsled", ">=", WTCDateUtils.getDayBegin());
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setqFilter(qFilterOfNow);
        attFileQueryParam.setSetBoIds(attfileBoIds);
        attFileQueryParam.setProperties("employee.id,atttag.attendstatus,startdate,enddate,"
            +"bsed,bsled,usablestatus");
        attFileQueryParam.setAuthCheck(false);
        List<DynamicObject> attfiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        return CertService.getCertIdMap(attfiles);
    }

    private void dealRequest(WTCTaskRequestStd request, String errMsg, List<WTCTaskDispatchRequest> subTaskDispatchReqList, Date date,
        String className) {
        if (HRStringUtils.isEmpty(errMsg)) {
            try {
                JobInfo mainTaskExecutorJobInfo = WTCDistributeTaskHelper.getMainTaskExecutorJobInfo(request,
                    subTaskDispatchReqList);
                LOG.info("{} all ready to execute WTCMainTaskExecutor={}.", className, mainTaskExecutorJobInfo.getTaskClassname());
                ScheduleServiceHelper.dispatch(mainTaskExecutorJobInfo);
            } catch (Exception e) {
                // Any failure while building or dispatching the job is rethrown as a generic
                // service error, and the original exception message is not kept.
                throw new KDBizException(AttSettleKDString.getServiceError());
            }
        }else {
            // Failure branch: the task and subtasks are already saved, so they are wound down to a
            // finished, failed state instead of being left running.
            QFilter countingStatus = new QFilter("taskdetailstate", "=", WTCTaskDetailStatus.ACCOUNTING.code);
            List<WTCCalTaskDetailEntity> wtcCalTaskDetailEntities =
                WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId("wtte_tie", request.getTaskId(), 0L, countingStatus);
            // 核算中的明细回置为未核算
            wtcCalTaskDetailEntities.forEach(detail -> detail.setTaskDetailState(WTCTaskDetailStatus.NOT_ACCOUNT));
            // Details still marked as accounting are reset to not accounted, so they are not left
            // looking as if they are in progress.
            WTCTaskServiceHelper.batchUpdateTaskDetailById(wtcCalTaskDetailEntities,"wtte_tie");
            // 手动回写异常数据
            List<WTCCalSubTaskEntity> wtcCalSubTaskEntities =
                WTCTaskServiceHelper.batchLoadSubTaskByTaskId("wtte_tie", request.getTaskId(), null);
            // Indexes the saved subtasks by id; groupingBy followed by taking the first element
            // keeps the first entity when ids repeat.
            Map<Long, WTCCalSubTaskEntity> subTaskId2SubTask = wtcCalSubTaskEntities.stream().collect(Collectors.groupingBy(WTCSubTaskEntity::getId,
                Collectors.collectingAndThen(Collectors.toList(),value -> value.get(0))));
            // Each shard is written as an ERROR subtask with start, end and refresh all set to the
            // same instant, zero succeeded, failed and running counts, and not-run counts copied
            // from the saved totals; for example, a shard with 50 files records 50 files as not
            // run.
            subTaskDispatchReqList.forEach(req -> {
                WTCCalSubTaskEntity subTask = new WTCCalSubTaskEntity();
                subTask.setId(req.getShardingTask().getSubTaskId());
                subTask.setTaskId(req.getShardingTask().getTaskId());
                subTask.setSubTaskStatus(WTCSubTaskStatus.ERROR);
                subTask.setStartDate(date);
                subTask.setEndDate(date);
                subTask.setRefreshTime(date);
                WTCCalSubTaskEntity wtcCalSubTaskEntity = subTaskId2SubTask.get(req.getShardingTask().getSubTaskId());
                subTask.setSucceedAttFile(0);
                subTask.setFailedAttFile(0);
                subTask.setRunAttFile(0);
                subTask.setNotRunAttFile(wtcCalSubTaskEntity.getTotalAttFile());
                subTask.setSucceedAttPerson(0);
                subTask.setFailedAttPerson(0);
                subTask.setRunAttPerson(0);
                subTask.setNotRunAttPerson(wtcCalSubTaskEntity.getTotalAttPerson());
                WTCTaskStateTransfer.transferToSpecialStateSub(subTask.getId(),subTask.getTaskId(),subTask,"wtte_tie");

            });
            // Ends the main task as ALL_FINISHED through the registered callback; requireNonNull
            // throws if no callback is configured for wtte_tie.
            Objects.requireNonNull(TaskConfig.getMainTaskLifeCycleCallBack("wtte_tie")).onMainTaskEnd(request.getTaskId(),
                "wtte_tie", WTCTaskStatus.ALL_FINISHED, Collections.emptyList());
            // 回写任务开始时间和失败原因
            WTCTaskRepository repository = WTCTaskInstanceHelper.getRepository("wtte_tie");
            // The task is reloaded after the callback, so the start date and failure cause are
            // written on top of whatever state the callback left.
            WTCCalTaskEntity wtcTaskEntity = WTCTaskServiceHelper.loadTaskByTaskId("wtte_tie",request.getTaskId(),WTCTaskRepository.NO_CUSTOM_CONDITION);
            wtcTaskEntity.setStartDate(date);
            wtcTaskEntity.setErrCause(errMsg);
            repository.updateTask(wtcTaskEntity);
        }
    }

    protected long getOrgId(Map<String, Object> paramMap) {

        // A missing "org" gives 0, which genCalResultDy treats as leaving the context org
        // unchanged; a present value must be a Long for the cast to succeed.
        long orgId = 0L;
        if (null != paramMap.get("org")) {
            orgId = (long)paramMap.get("org");
        }
        return orgId;
    }

    protected String getTaskName(Map<String, Object> paramMap) {

        Object name = paramMap.get("name");
        if (name == null) {
            // 考勤核算
            name = ResManager.loadKDString("考勤核算", "TieTimingTask_0", "wtc-wtte-business");
        }
        return name.toString();
    }

    protected Boolean getSaveStep(Map<String, Object> paramMap) {

        // A missing key means false; a value that is not a Boolean fails with a
        // ClassCastException.
        Boolean saveStep = (Boolean)paramMap.get("saveStep");
        if (saveStep == null) {
            saveStep = false;
        }
        return saveStep;
    }

    protected String getDesc(Map<String, Object> paramMap) {

        String desc = (String)paramMap.get("taskdesc");
        if (desc == null) {
            desc = "";
        }
        return desc;
    }

    protected Long getPlanId(Map<String, Object> paramMap) {

        Long planId = (Long)paramMap.get("planId");
        if (planId == null) {
            // Without planId the default plan is queried; since genCalResultDy and
            // getEvaluateRequest both call this method, the default plan is looked up twice per
            // run.
            return AccountPlanUtil.queryDefaultPlanId();
        }
        return planId;
    }

    protected Boolean getCheckAuth(Map<String, Object> paramMap) {

        Boolean  checkAuth = (Boolean)paramMap.get("checkAuth");
        if (null == checkAuth) {
            // When checkAuth is absent, the engine receives false.
            return false;
        }
        return checkAuth;
    }

    protected Date getExpectStartDate(Map<String, Object> paramMap) {

        Date startDate = (Date)paramMap.get("startdate");
        if (null == startDate) {
            return null;
        }
        // 得到当天0点
        return WTCDateUtils.getZeroDate(startDate);
    }

    protected Date getExpectEndDate(Map<String, Object> paramMap) {

        Date endDate = (Date)paramMap.get("enddate");
        if (null == endDate) {
            return null;
        }
        // 得到当天最后时刻
        return WTCDateUtils.getDayLastDate(endDate);
    }

    protected Boolean getBacktrack(Map<String, Object> paramMap) {

        Boolean backtrack = (Boolean)paramMap.get("backtrack");
        if (null == backtrack) {
            // Backtracking is off unless the caller explicitly passes true.
            return false;
        }
        return backtrack;
    }
}
