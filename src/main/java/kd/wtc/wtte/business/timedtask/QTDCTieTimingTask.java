/*
 * A scheduled job that creates and dispatches a quota deduction calculation task over a whole
 * period, by default the current calendar year. genTask resolves the organisation and picks the
 * quota types, split into fixed and B-gentype lists. It loads the newest attendance file versions
 * for the period, saves a result record whose id becomes the task id, and builds the request
 * parameters. It also runs a certificate check, then shards and saves the request and either
 * dispatches the main executor or marks the task failed. The protected methods are extension
 * points whose overrides change the period, people, quota types and extra parameters.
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
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtte.business.qt.task.QtTaskHelper;
import kd.wtc.wtte.business.tietask.TieTaskHelper;
import kd.wtc.wtte.common.constants.AttSettleKDString;

public class QTDCTieTimingTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(QTDCTieTimingTask.class);

    /**
     * Shared helper for the wtp_qttype entity, used only to look up quota types by filter.
     */
    private static final HRBaseServiceHelper QTTYPE_HELPER = new HRBaseServiceHelper("wtp_qttype");

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        genTask(requestContext, map);
    }

    /**
     * Returns the new task id, or 0 when the period is invalid or no attendance file is found; in
     * both of those cases nothing is saved or dispatched.
     */
    private long genTask(RequestContext requestContext, Map<String, Object> map) {
        Date today = new Date();
        // 1. 取定时任务所属租户、组织等信息
        long orgId = requestContext.getOrgId() == 0L ? WTCOrgUnitServiceHelper.getHRDefaultRootOrgId() : RequestContext.get().getOrgId();
        requestContext.setOrgId(orgId);
        LOG.info("QtTimingTask_begin_currUserId_{}_orgId_{}_param_{}", requestContext.getCurrUserId(), requestContext.getOrgId(), map);
        // 当前用户有权限的考勤组织
        final long attOrgId = getAttOrgId();

        // 名称
        final String name = ResManager.loadKDString("定额核算", "QtTimingTask_0",
                "wtc-wtte-business", new Object[0]);

        // 2. 解析参数
        // 立即计算
        final Boolean saveStep = Boolean.parseBoolean(map.getOrDefault("savestep", Boolean.FALSE).toString());
        //描述
        final String desc = (String) map.getOrDefault("desc", "");
        //假期类别编号
        final String qtTypeNumbers = (String) map.getOrDefault("qtTypeNumber", "");
        // Filled by fillQTTypeIdList: the first list gets types whose gentype is not B, the second
        // those whose gentype is B.
        List<Long> qtTypeIds = new ArrayList<>();
        List<Long> dyQtTypeIds = new ArrayList<>();
        //假期类别
        fillQTTypeIdList(attOrgId, qtTypeNumbers, qtTypeIds, dyQtTypeIds);
        // 3. 获取核算周期， 默认是整年
        final Date expectStartDate = getExpectStartDate();
        final Date expectEndDate = getExpectEndDate();
        // Stops before any record is written when an override returns null or a start after the
        // end; the defaults always give January 1 to December 31 of the current year.
        if (expectStartDate == null || expectEndDate == null || expectStartDate.after(expectEndDate)) {
            if (LOG.isInfoEnabled()) {
                LOG.info("QtTimingTask terminate, 核算日期范围有误, expectStartDate:{}, " +
                                "expectEndDate:{}, qtTypeIds:{}, dyQtTypeIds:{}, attOrgId:{}",
                        expectStartDate, expectEndDate, qtTypeIds, dyQtTypeIds, attOrgId);
            }
            return 0L;
        }
        // 4. 获取定额核算人员范围
        List<DynamicObject> preDateUsableAttFileList = getAccountFileBoNewestVersion(expectStartDate, expectEndDate);
        // filter manyAttFile
        preDateUsableAttFileList = TieTaskHelper.filterManyAttFileBoNewestVersion(preDateUsableAttFileList);
        // Checked after filtering, so a period with files that are all dropped by the
        // newest-version filter also ends without creating a task.
        if (preDateUsableAttFileList.isEmpty()) {
            // 没有人员档案时不创建任务
            LOG.info("QtTimingTask can not find any preDateUsableAttFiles, now terminate timingTask.");
            return 0L;
        }
        //生成批次,与版本
        final String taskVersion = QtTaskHelper.getDeductTaskVersion();

        // 5. 生成定额核算结果对象, 用人员数据查询需要用结果对象的id
        final DynamicObject calResultDy = genQtCalResultDy(qtTypeIds, dyQtTypeIds, saveStep, expectStartDate, expectEndDate, taskVersion, today, attOrgId);
        // The result record must be saved first, because its id is the task id used by the
        // parameter map, the request and the shard records.
        DynamicObject resultDy = QTAccountModeHelper.getDeductChainDao().saveOne(calResultDy);
        // 查出结果对象的id(taskId)
        final long taskId = resultDy.getLong("id");

        // 6. 组装入参Map，并放到请求对象中下发异步任务
        final Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("number" , taskId);
        paramMap.put("name" , name);
        paramMap.put("saveStep" , saveStep);
        // Both plan ids are looked up again here rather than read from the saved record.
        paramMap.put("planId" , AccountPlanUtil.queryQuotaDefaultDeductPlanId());
        // 默认取 AccountPlanUtil.queryDefaultPlanId()
        paramMap.put("tiePlanId" , AccountPlanUtil.queryDefaultPlanId());
        // 系统参数不为空，则取系统参数中的批次
        long tiePlanId = SystemParamQueryUtil.getDefaultTiePlanId();
        if (0L != tiePlanId) {
            // A nonzero tie plan from the system parameters replaces the default; the saved result
            // record keeps the default tie plan either way.
            paramMap.put("tiePlanId", tiePlanId);
        }
        // Matches the account mode B used to build the empty result object.
        paramMap.put("accountmode", "B");
        // 本次任务所有人定向使用的假期类型，所有假期账户类型为定向的假期生成账户及流水。
        paramMap.put("qttype" , qtTypeIds);
        // 本次任务所有人统一使用的假期扎差类型范围。
        paramMap.put("dyqttype" , dyQtTypeIds);
        // 汇总子类上的特别参数
        fillParamMap(paramMap);

        // This one list of per-person auth fields feeds both the request and the certificate
        // check.
        List<Map<String, Object>> personInfoList = HRAuthUtil.getAuthFieldByAttFileDynBatch(preDateUsableAttFileList);
        // The shard records are saved even when the certificate check returns an error, so that
        // the failure handler can update them.
        WTCTaskRequestStd request = getEvaluateRequest(paramMap, desc, expectStartDate, expectEndDate,
                taskVersion, taskId, personInfoList);
        // 校验数字证书
        final String errMsg = QTTimingTaskHelper.certCheck(personInfoList);

        // 7. 保存分片任务和请求对象，并激活主任务
        // 保存分片任务和请求对象,并精简请求对象
        List<WTCTaskDispatchRequest> subTaskDispatchReqList = WTCDistributeTaskHelper.shardingSaveAndSlimReqStd(request);
        // 有异常提前结束任务
        dealRequest(request, errMsg, subTaskDispatchReqList, today);
        // The id is returned on both the dispatch path and the failure path.
        return taskId;
    }

    /**
     * 任务下发成功时的操作
     * @param taskId 任务ID
     */
    protected void startTaskSuccess(long taskId){
        // 默认没有操作
    }

    /**
     * 下发或提前结束任务
     * @param request 汇总请求
     * @param errMsg 错误信息
     * @param subTaskDispatchReqList 分片任务
     * @param today 当前日期
     */
    private void dealRequest(WTCTaskRequestStd request, String errMsg, List<WTCTaskDispatchRequest> subTaskDispatchReqList,
                             Date today) {
        // An empty error message dispatches the main executor job and then calls startTaskSuccess;
        // any exception from either is logged, ends the saved task and its shards as failed, and
        // becomes a KDBizException carrying the generic service error text.
        if (HRStringUtils.isEmpty(errMsg)) {
            // 汇总任务调度
            try {
                // 激活主任务
                JobInfo mainTaskExecutorJobInfo = WTCDistributeTaskHelper.getMainTaskExecutorJobInfo(request, subTaskDispatchReqList);
                LOG.info("QtTimingTask already to execute WTCMainTaskExecutor={}.", mainTaskExecutorJobInfo.getTaskClassname());
                ScheduleServiceHelper.dispatch(mainTaskExecutorJobInfo);
                // 任务下发成功时的操作
                startTaskSuccess(request.getTaskId());
            } catch (Exception e) {
                LOG.error("QtTimingTask dispatch error.", e);
                QTTimingTaskHelper.taskErrorHandle(request, AttSettleKDString.getServiceError(), subTaskDispatchReqList, today);
                throw new KDBizException(AttSettleKDString.getServiceError());
            }
        } else {
            // 更新为失败状态，写错误信息日志
            QTTimingTaskHelper.taskErrorHandle(request, errMsg, subTaskDispatchReqList, today);
        }
    }

    /**
     * 组织汇总的请求对象
     * @param paramMap 请求参数
     * @param desc 描述
     * @param expectStartDate 期望开始时间
     * @param expectEndDate 期望截止时间
     * @param taskVersion 定额运行批次
     * @param taskId 任务id
     * @param personInfoList 人员信息
     * @return 请求参数
     */
    private static WTCTaskRequestStd getEvaluateRequest(Map<String, Object> paramMap, String desc, Date expectStartDate,
                                                        Date expectEndDate, String taskVersion, long taskId, List<Map<String, Object>> personInfoList) {
        // The request is marked as coming from WTCSource.SCHEDULE.
        WTCTaskRequestStd request = QtTaskHelper.getEvaluateRequest(expectStartDate, expectEndDate, taskVersion,
                desc, WTCSource.SCHEDULE,false, personInfoList);
        request.setParams(paramMap);
        request.setTaskId(taskId);
        request.setAppId("wtte");
        RequestContext context = RequestContext.get();
        // A context without a user, shown by id 0, is recorded as creator 1; the result record
        // uses the same rule.
        request.setCreatorId(context.getCurrUserId() == 0L ? 1L : context.getCurrUserId());
        return request;
    }

    /**
     * Called after every standard key is in the map, so an override can replace any of them,
     * including tiePlanId.
     */
    protected void fillParamMap(Map<String, Object> paramMap) {
        // 默认什么都不干, 子类可以汇总扩展参数
    }

    /**
     * 获取最新版本的人员档案对象
     * @param expectStartDate 期望开始时间
     * @param expectEndDate 期望截止时间
     * @return 人员档案列表
     */
    protected List<DynamicObject> getAccountFileBoNewestVersion(Date expectStartDate, Date expectEndDate) {
        // The newest-version filter is applied here, and genTask applies it a second time to
        // whatever this method or an override returns.
        List<DynamicObject> preDateUsableAttFileList = getAllAttFileByDate(expectStartDate, expectEndDate);
        return TieTaskHelper.filterManyAttFileBoNewestVersion(preDateUsableAttFileList);
    }

    /**
     * 获取所有人员档案
     * @param expectStartDate 期望开始时间
     * @param expectEndDate 期望截止时间
     * @return 人员档案
     */
    private static List<DynamicObject> getAllAttFileByDate(Date expectStartDate, Date expectEndDate) {
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setStartDate(expectStartDate);
        attFileQueryParam.setEndDate(expectEndDate);
        // Permission checks are turned off and no organisation is set on the query, so every file
        // overlapping the period is returned.
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setProperties(HRAuthUtil.ATT_FILE_SHARD_TASK_PROPERTY);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }

    /**
     * 获取参加流水平衡的假期类型
     * @param attOrgId 考勤组织ID
     * @param qtTypeNumbers 假期类型的编码
     * @param qtTypeIds 本次任务所有人定向使用的假期类型，所有假期账户类型为定向的假期生成账户及流水。
     * @param dyQtTypeIds 本次任务所有人统一使用的假期扎差类型范围。（如果有不参与流水核算，但是需要扎差的假期，请填写该字段）
     */
    protected void fillQTTypeIdList(long attOrgId, String qtTypeNumbers,
                                    List<Long> qtTypeIds, List<Long> dyQtTypeIds) {
        // The caller's fixed list is passed second, matching the parameter order of getQtType.
        getQtType(dyQtTypeIds, qtTypeIds, qtTypeNumbers, attOrgId);
    }

    /**
     * 获取假期类型的id
     * @param dyQtTypeIds 本次任务需要扎差的假期类型
     * @param fixedQtTypeIds 本次任务参与流水平衡的假期类型
     * @param qtTypeStr 假期类型的编码
     * @param attOrgId 考勤组织ID
     */
    private void getQtType(List<Long> dyQtTypeIds, List<Long> fixedQtTypeIds, String qtTypeStr, long attOrgId) {
        // 查假期类别
        // status = C & enable = 1 & {useorg = 考勤组织 or ctrlstrategy in 5}
        QFilter qFilter = new QFilter("status", "=", "C")
                .and("enable", "=", "1");
        // Without numbers, only enabled, status C types are taken that are either used by attOrgId
        // or have control strategy 5; with numbers, the organisation condition is not applied.
        if (StringUtils.isEmpty(qtTypeStr)) {
            // 当前组织的假期参与流转计算
            qFilter.and(new QFilter("useorg", "=", attOrgId).or("ctrlstrategy", "in", "5"));
        } else {
            // A value such as "A,B" becomes two numbers, and the types are matched by number.
            String[] splitNumbers = StringUtils.split(qtTypeStr, ",");
            qFilter.and(new QFilter("number", "in", splitNumbers));
        }
        DynamicObject[] qtTypeDys = QTTYPE_HELPER.query("gentype", new QFilter[]{qFilter});
        Arrays.stream(qtTypeDys).forEach(qtTypeDyn -> {
            String gentype = qtTypeDyn.getString("gentype");
            // Only gentype B goes to the B list; every other value, including an empty one, counts
            // as fixed.
            if (StringUtils.equals(gentype, "B")) {
                dyQtTypeIds.add(qtTypeDyn.getLong("id"));
            } else {
                fixedQtTypeIds.add(qtTypeDyn.getLong("id"));
            }
        });
    }

    /**
     * 获取开始日期
     * @return 当年第一天
     */
    protected Date getExpectStartDate() {
        // Uses the JVM's default time zone to pick the current year.
        LocalDate firstDayOfYear = LocalDate.now().with(TemporalAdjusters.firstDayOfYear());
        return WTCDateUtils.toDate(firstDayOfYear);
    }

    /**
     * 获取结束日期
     * @return 当年最后一天
     */
    protected Date getExpectEndDate() {
        LocalDate lastDayOfYear = LocalDate.now().with(TemporalAdjusters.lastDayOfYear());
        return WTCDateUtils.toDate(lastDayOfYear);
    }

    /**
     * 获取当前用户有权限的考勤组织
     * @return 考勤组织
     */
    protected long getAttOrgId() {
        // 当前用户在定额核算菜单拥有的权限组织
        IWTCBizDataPermissionService wtcBizDataPermissionService = (IWTCBizDataPermissionService) WTCAppContextHelper.getBean(WTCBizDataPermissionServiceImpl.class);
        // The organisation the current user may use for the wtte_qtdccalculate form in the wtte
        // app; 0 means no such organisation.
        long attOrgId = wtcBizDataPermissionService.getUserHasPerOrgId("wtte_qtdccalculate", AppMetadataCache.getAppInfo("wtte").getId());
        if (0L == attOrgId) {
            // Without a permitted organisation, the quota types are filtered against the HR
            // default root org.
            attOrgId = WTCOrgUnitServiceHelper.getHRDefaultRootOrgId();
        }
        return attOrgId;
    }

    /**
     * 构建定额核算结果对象
     * @param qtTypeIds 本次任务所有人定向使用的假期类型
     * @param dyQtTypeIds 本次任务所有人统一使用的假期扎差类型范围
     * @param isSaveStep 是否立即计算
     * @param expectStartDate 期望开始日期
     * @param expectEndDate 期望结束日期
     * @param version 批次/版本
     * @param today 当前时间
     * @param attOrgId 考勤组织ID
     * @return 定额核算结果对象
     */
    private static DynamicObject genQtCalResultDy(List<Long> qtTypeIds, List<Long> dyQtTypeIds, Boolean isSaveStep,
                                                  Date expectStartDate, Date expectEndDate, String version,
                                                  Date today, long attOrgId) {
        // The object is built for account mode B, the same mode sent in the request parameters.
        DynamicObject resultObject = QTAccountModeHelper.getEmptyDynByAccountMode("B");
        resultObject.set("org", attOrgId);
        // 立即计算
        resultObject.set("savestep", isSaveStep);
        // 计划
        resultObject.set("planid", AccountPlanUtil.queryQuotaDefaultDeductPlanId());
        // The tie plan here is always the default plan; the system parameter override reaches only
        // the request parameters.
        resultObject.set("tieplanid", AccountPlanUtil.queryDefaultPlanId());
        // 起讫时间
        resultObject.set("enddate", expectEndDate);
        resultObject.set("begindate", expectStartDate);
        // 运行批次
        resultObject.set("version", version);
        RequestContext context = RequestContext.get();
        // createtime set here is overwritten below by the passed-in time.
        resultObject.set("creator", context.getCurrUserId() == 0L ? 1L : context.getCurrUserId());
        resultObject.set("createtime", new Date());
        // taskId
        Long taskId = DB.genGlobalLongId();
        // The same generated id serves as both taskid and the record id, so the saved record can
        // be found by either field.
        resultObject.set("taskid", taskId);
        // id
        resultObject.set("id", taskId);
        resultObject.set("createtime", today);

        // Each multi-basedata property gives the item type of its own entries.
        DataEntityPropertyCollection propertyCollection = resultObject.getDataEntityType().getProperties();
        MulBasedataProp mulBasedataProp = (MulBasedataProp) propertyCollection.get("qttype");
        DynamicObjectType mulType = mulBasedataProp.getDynamicCollectionItemPropertyType();
        DynamicObjectCollection qtTypes = new DynamicObjectCollection();
        for (Long qtTypeId : qtTypeIds) {
            DynamicObject dynamicObject = new DynamicObject(mulType);
            // Each item stores only the referenced quota type id, in fbasedataid_id.
            dynamicObject.set("fbasedataid_id", qtTypeId);
            qtTypes.add(dynamicObject);
        }
        // An empty id list produces an empty collection rather than leaving the property unset.
        resultObject.set("qttype", qtTypes);

        DynamicObjectType dyMulType = ((MulBasedataProp) propertyCollection.get("dyqttype")).getDynamicCollectionItemPropertyType();
        DynamicObjectCollection dyQtTypes = new DynamicObjectCollection();
        for (Long qtTypeId : dyQtTypeIds) {
            DynamicObject dynamicObject = new DynamicObject(dyMulType);
            dynamicObject.set("fbasedataid_id", qtTypeId);
            dyQtTypes.add(dynamicObject);
        }
        // The B-gentype types are stored in dyqttype, mirroring the dyqttype request parameter.
        resultObject.set("dyqttype", dyQtTypes);
        return resultObject;
    }

}
