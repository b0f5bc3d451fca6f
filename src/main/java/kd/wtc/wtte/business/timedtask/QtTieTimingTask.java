/*
 * Scheduled job that starts a quota accounting run over the current calendar year. It resolves the
 * quota types visible to an attendance org and collects the newest attendance file versions valid
 * in the year. It then saves a result record whose id becomes the task id and builds and shards
 * the task request. After the license check it either dispatches the main task executor or marks
 * the task as failed. Protected hooks let subclasses change each step. Runs with no quota types, a
 * bad date range or no files stop early and return 0.
 */
package kd.wtc.wtte.business.timedtask;

import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.HRAuthUtil;
import kd.wtc.wtbs.business.auth.IWTCBizDataPermissionService;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCSource;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.business.util.accountplan.AccountPlanUtil;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtte.business.qt.task.QtTaskHelper;
import kd.wtc.wtte.business.tietask.TieTaskHelper;
import kd.wtc.wtte.common.constants.AttSettleKDString;

/**
 * 定额核算定时任务
 */
public class QtTieTimingTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(QtTieTimingTask.class);
    /**
     * A shared query helper for quota type records, used by getQtType.
     */
    private static final HRBaseServiceHelper QTTYPE_HELPER = new HRBaseServiceHelper("wtp_qttype");

    //定额算算结果元数据单据对象
    HRBaseServiceHelper qtResultDao = new HRBaseServiceHelper("wtte_qtcalculate");

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // The scheduler contract returns nothing, so the task id from executeRetTaskId is
        // discarded here.
        executeRetTaskId(requestContext, map);
    }


    /**
     * Runs the beforeGenTask hook first, then genTask. Returns the new task id, or 0 when genTask
     * stopped before creating anything.
     */
    public long executeRetTaskId(RequestContext requestContext, Map<String, Object> map) {
        beforeGenTask(requestContext, map);
        return genTask(requestContext, map);
    }


    //定时任务扩展用
    protected void beforeGenTask(RequestContext requestContext, Map<String, Object> map) {

    }

    /**
     * 定额核算的核算期间，起始日期为年初第一天，结束日期为年末最后一天
     */
    protected Date getExpectStartDate() {
        // Any call within a year returns the first of January of that same year.
        LocalDate firstDayOfYear = LocalDate.now().with(TemporalAdjusters.firstDayOfYear());
        return WTCDateUtils.toDate(firstDayOfYear);
    }

    /**
     * 定额核算的核算期间，起始日期为年初第一天，结束日期为年末最后一天
     */
    protected Date getExpectEndDate() {
        // The end of the same year as getExpectStartDate, so the default range always covers one
        // whole calendar year.
        LocalDate lastDayOfYear = LocalDate.now().with(TemporalAdjusters.lastDayOfYear());
        return WTCDateUtils.toDate(lastDayOfYear);
    }

    /**
     * 定额核算定时分片任务
     */
    private long genTask(RequestContext requestContext, Map<String, Object> map) {
        Date now = new Date();
        // An org id of 0 falls back to the HR default root org. Otherwise the org is read from
        // RequestContext.get(). The result is written back to the context.
        long orgId = requestContext.getOrgId() == 0 ? WTCOrgUnitServiceHelper.getHRDefaultRootOrgId() : RequestContext.get().getOrgId();
        requestContext.setOrgId(orgId);
        LOG.info("QtTimingTask_begin_currUserId_{}_orgId_{}_param_{}", requestContext.getCurrUserId(),
                requestContext.getOrgId(), map);
        //为了查询定额类型可见性，查询考勤组织（使用组织）
        long attOrgId = getAttOrgId();
        // Job parameters are read with defaults: a localized "name", "savestep" false, an empty
        // "desc", and "QT_TYPE" as a comma-separated list of quota type numbers.
        String name = (String) map.getOrDefault("name", ResManager.loadKDString("定额核算", "QtTimingTask_0", "wtc-wtte-business", new Object[0]));
        Boolean saveStep = (Boolean) map.getOrDefault("savestep", Boolean.FALSE);
        String desc = (String) map.getOrDefault("desc", "");
        String qtTypeNumbers = (String) map.getOrDefault("QT_TYPE", "");

        List<Long> qtTypeIds = new ArrayList<>();
        List<Long> dyQtTypeIds = new ArrayList<>();
        fillQTTypeIdList(attOrgId, qtTypeNumbers, qtTypeIds, dyQtTypeIds);
        // With no quota type of either kind, nothing is saved or dispatched and 0 is returned.
        if(CollectionUtils.isEmpty(dyQtTypeIds) && CollectionUtils.isEmpty(qtTypeIds)){
            if (LOG.isInfoEnabled()){
                LOG.info("QtTimingTask terminate,无法找到定额类型, qtTypeIds:{}, dyQtTypeIds:{}, attOrgId:{}",
                        qtTypeIds, dyQtTypeIds, attOrgId);
            }
            return 0l;
        }
        Date expectStartDate = getExpectStartDate();
        Date expectEndDate = getExpectEndDate();
        // This guards against overridden date getters returning null or a start after the end. In
        // either case no record is created.
        if(expectStartDate == null || expectEndDate == null || expectStartDate.after(expectEndDate)){
            if (LOG.isInfoEnabled()){
                LOG.info("QtTimingTask terminate, 核算日期范围有误, expectStartDate:{}, expectEndDate:{}, qtTypeIds:{}, dyQtTypeIds:{}, attOrgId:{}",
                        expectStartDate, expectEndDate, qtTypeIds, dyQtTypeIds, attOrgId);
            }
            return 0l;
        }
        // 获取核算日期内符合条件的员工
        List<DynamicObject> preDateUsableAttFileList = getAccountFileBoNewestVersion(expectStartDate, expectEndDate);
        preDateUsableAttFileList = TieTaskHelper.filterManyAttFileBoNewestVersion(preDateUsableAttFileList);
        if (preDateUsableAttFileList.isEmpty()) {
            LOG.info("QtTimingTask can not find any preDateUsableAttFiles, now terminate timingTask.");
            return 0L;
        }
        //组装参数
        Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("name", name);
        paramMap.put("saveStep", saveStep);
        paramMap.put("planId", AccountPlanUtil.queryQuotaDefaultPlanId());
        paramMap.put("qttype", qtTypeIds);
        paramMap.put("dyqttype", dyQtTypeIds);
        paramMap.put("accountmode", "C");
        long tiePlanId = SystemParamQueryUtil.getDefaultTiePlanId();
        // tiePlanId is added only when it is nonzero. Otherwise genQtCalResultDy reads null for
        // "tieplanid".
        if (0 != tiePlanId){
            paramMap.put("tiePlanId", tiePlanId);
        }
        // The hook runs after the defaults are filled, so a subclass can overwrite or add keys
        // before the record and request are built.
        fillParamMap(paramMap);
        String taskVersion = QtTaskHelper.getTaskVersion();
        // 生成定额核算结果
        DynamicObject calResultDy = genQtCalResultDy(qtTypeIds, dyQtTypeIds, saveStep, desc, expectStartDate, expectEndDate, taskVersion, now, attOrgId, paramMap);
        // The saved record's "id" becomes the task id and is also put into the params as "number".
        DynamicObject resultDy = QTAccountModeHelper.getFullChainDao().saveOne(calResultDy);
        long taskId = resultDy.getLong("id");
        paramMap.put("number", taskId);
        // The same person info list feeds both the task request and the license check.
        List<Map<String, Object>> personInfoList = HRAuthUtil.getAuthFieldByAttFileDynBatch(preDateUsableAttFileList);
        WTCTaskRequestStd request = getEvaluateRequest(paramMap, desc, expectStartDate, expectEndDate, taskVersion, taskId, personInfoList);
        //拼装额外参数
        request.setExtParams((Map<String, Object>) map.get("extParams"));
        //校验资源数
        String errMsg = QTTimingTaskHelper.certCheck(personInfoList);
        // Sharding is saved before the check result is acted on, so the failure path also has
        // subtask requests to mark as ERROR.
        List<WTCTaskDispatchRequest> subTaskDispatchReqList = WTCDistributeTaskHelper.shardingSaveAndSlimReqStd(request);
        //分发任务
        dealRequest(request, errMsg, subTaskDispatchReqList, now);
        return taskId;
    }

    protected void fillParamMap(Map<String, Object> paramMap) {

    }

    /**
     * The default reads every file in the range and keeps the newest version of each.
     */
    protected List<DynamicObject> getAccountFileBoNewestVersion(Date expectStartDate, Date expectEndDate) {
        List<DynamicObject> preDateUsableAttFileList = getAllAttFileByDate(expectStartDate, expectEndDate);
        return TieTaskHelper.filterManyAttFileBoNewestVersion(preDateUsableAttFileList);
    }

    protected void fillQTTypeIdList(long attOrgId, String qtTypeNumbers, List<Long> qtTypeIds, List<Long> dyQtTypeIds) {
        getQtType(dyQtTypeIds, qtTypeIds, qtTypeNumbers, attOrgId);
    }

    /**
     * Uses the org where the current user has permission on "wtte_qtcalculate" in app "wtte", and
     * falls back to the HR default root org when that is 0.
     */
    protected long getAttOrgId() {
        IWTCBizDataPermissionService wtcBizDataPermissionService = (IWTCBizDataPermissionService) WTCAppContextHelper.getBean(WTCBizDataPermissionServiceImpl.class);
        long attOrgId = wtcBizDataPermissionService.getUserHasPerOrgId("wtte_qtcalculate",
                AppMetadataCache.getAppInfo("wtte").getId());
        if(0L == attOrgId){
             attOrgId = WTCOrgUnitServiceHelper.getHRDefaultRootOrgId();
        }
        return attOrgId;
    }

    private void getQtType(List<Long> dyQtTypeIds, List<Long> fixedQtTypeIds, String qtTypeStr, long attOrgId){
        // Only quota types with status "C" and enable "1" are considered.
        QFilter qFilter = new QFilter("status", "=", "C").and("enable", "=", "1");
        // Without numbers, types whose use org is attOrgId or whose control strategy is "5" are
        // taken. With numbers such as "A,B", only those numbers match, whatever their org.
        if (StringUtils.isEmpty(qtTypeStr)){
            //使用组织为当前考勤组织或控制策略为5的定额
            qFilter.and(new QFilter("useorg", "=", attOrgId).or(new QFilter("ctrlstrategy", "in", "5")));
        }else {
            String[] splitNumbers = StringUtils.split(qtTypeStr,",");
            qFilter.and(new QFilter("number", "in", splitNumbers));
        }

        DynamicObject[] qtTypeDys = QTTYPE_HELPER.query("gentype", new QFilter[]{qFilter});
        Arrays.stream(qtTypeDys).forEach(qtTypeDyn -> {
            // gentype "B" sends a type to the dynamic list. Any other value, including null, sends
            // it to the fixed list.
            if (StringUtils.equals(qtTypeDyn.getString("gentype"), "B")) {
                dyQtTypeIds.add(qtTypeDyn.getLong("id"));
            } else {
                fixedQtTypeIds.add(qtTypeDyn.getLong("id"));
            }
        });
    }


    /**
     * Hook called only after the main task executor job was dispatched without an exception.
     */
    protected void startTaskSuccess(long taskId){
    }

    private void dealRequest(WTCTaskRequestStd request, String errMsg, List<WTCTaskDispatchRequest> subTaskDispatchReqList, Date date){
        // An empty errMsg means the license check passed and the task is dispatched. Any message
        // routes the task to QTTimingTaskHelper.taskErrorHandle instead.
        if (HRStringUtils.isEmpty(errMsg)) {
            try {
                // 触发任务执行,任务初始化,待执行状态
                JobInfo mainTaskExecutorJobInfo = WTCDistributeTaskHelper.getMainTaskExecutorJobInfo(request, subTaskDispatchReqList);
                LOG.info("QtTimingTask already to execute WTCMainTaskExecutor={}.", mainTaskExecutorJobInfo.getTaskClassname());
                ScheduleServiceHelper.dispatch(mainTaskExecutorJobInfo);
                startTaskSuccess(request.getTaskId());
            } catch (Exception e) {
                // Any exception while building or dispatching the job is logged, ends the saved task
                // and its shards as failed, and is replaced by a business exception carrying the
                // generic service error text.
                LOG.error("QtTimingTask dispatch error.", e);
                QTTimingTaskHelper.taskErrorHandle(request, AttSettleKDString.getServiceError(), subTaskDispatchReqList, date);
                throw new KDBizException(AttSettleKDString.getServiceError());
            }
        } else {
            QTTimingTaskHelper.taskErrorHandle(request, errMsg, subTaskDispatchReqList, date);
        }
    }


    /**
     * 组装主任务算算请求参数
     */
    private static WTCTaskRequestStd getEvaluateRequest(Map<String, Object> paramMap, String desc, Date expectStartDate, Date expectEndDate,
                                                        String taskVersion, long taskId, List<Map<String, Object>> personInfoList) {
        WTCTaskRequestStd request = QtTaskHelper.getEvaluateRequest(expectStartDate, expectEndDate, taskVersion, desc,
                WTCSource.SCHEDULE, false, personInfoList);
        request.setParams(paramMap);
        request.setTaskId(taskId);
        request.setAppId("wtte");
        RequestContext context = RequestContext.get();
        // With no current user (id 0) the creator falls back to 1, the same rule genQtCalResultDy
        // uses for the record's creator.
        request.setCreatorId(context.getCurrUserId() == 0 ? 1L : context.getCurrUserId());
        return request;
    }


    /**
     * @Discription 获取核算日期内所有的人员档案
     */
    private static List<DynamicObject> getAllAttFileByDate(Date expectStartDate, Date expectEndDate) {
        // Gets every attendance file overlapping the range, with permission checking off and the
        // property set the sharded task needs.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setStartDate(expectStartDate);
        attFileQueryParam.setEndDate(expectEndDate);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setProperties(HRAuthUtil.ATT_FILE_SHARD_TASK_PROPERTY);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }

    /**
     * @Discription 生成算算结果
     */
    private static DynamicObject genQtCalResultDy(List<Long> qtTypeIds, List<Long> dyQtTypeIds, Boolean isSaveStep, String desc, Date expectStartDate, Date expectEndDate,
                                                  String version, Date today, long attOrgId, Map<String, Object> paramMap) {
        // The empty object is created for mode "C", the same mode written to "accountmode" in the
        // params.
        DynamicObject resultObject = QTAccountModeHelper.getEmptyDynByAccountMode("C");
        resultObject.set("org", attOrgId);
        resultObject.set("savestep", isSaveStep);
        resultObject.set("planid", paramMap.get("planId"));
        resultObject.set("tieplanid", paramMap.get("tiePlanId"));
        resultObject.set("enddate", expectEndDate);
        resultObject.set("begindate", expectStartDate);
        resultObject.set("version", version);
        // The record starts in RUNNING task status.
        resultObject.set("tietaskstatus", WTCTaskStatus.RUNNING.code);
        RequestContext context = RequestContext.get();
        resultObject.set("creator", context.getCurrUserId() == 0 ? 1L : context.getCurrUserId());
        resultObject.set("createtime", new Date());
        // One generated global id serves as both "taskid" and "id". genTask later reads "id" back
        // from the saved copy as the task id.
        Long taskId = DB.genGlobalLongId();
        resultObject.set("taskid", taskId);
        resultObject.set("id", taskId);
        resultObject.set("createtime", today);

        // Each quota type id is wrapped in a row of the "qttype" item type through
        // "fbasedataid_id". For example, ids 10 and 11 give two rows. The dynamic types take the
        // item type of "dyqttype".
        DataEntityPropertyCollection propertyCollection = resultObject.getDataEntityType().getProperties();
        MulBasedataProp mulBasedataProp = (MulBasedataProp) propertyCollection.get("qttype");
        DynamicObjectType mulType = mulBasedataProp.getDynamicCollectionItemPropertyType();
        DynamicObjectCollection qtTypes = new DynamicObjectCollection();
        for (Long qtTypeId : qtTypeIds) {
            DynamicObject dynamicObject = new DynamicObject(mulType);
            dynamicObject.set("fbasedataid_id", qtTypeId);
            qtTypes.add(dynamicObject);
        }
        resultObject.set("qttype", qtTypes);

        DynamicObjectType dyMulType = ((MulBasedataProp) propertyCollection.get("dyqttype")).getDynamicCollectionItemPropertyType();
        DynamicObjectCollection dyQtTypes = new DynamicObjectCollection();
        for (Long qtTypeId : dyQtTypeIds) {
            DynamicObject dynamicObject = new DynamicObject(dyMulType);
            dynamicObject.set("fbasedataid_id", qtTypeId);
            dyQtTypes.add(dynamicObject);
        }
        resultObject.set("dyqttype", dyQtTypes);

        return resultObject;
    }

}
