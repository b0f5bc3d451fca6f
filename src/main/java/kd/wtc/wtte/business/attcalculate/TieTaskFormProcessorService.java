/*
 * Builds the progress form for an attendance calculation task in category "wtte_tie". The form is
 * built either from an earlier calculation result, for a recalculation, or from attendance files
 * gathered for a new calculation. genTaskForm branches on enterType, then rejects an empty detail
 * list, runs a two-stage certificate check, saves a wtte_calresult record keyed by the new task
 * id, and shards the request into sub-task dispatch requests. The caller's parameter map is shared
 * state: recalculation writes an entityDyn copy and the old settings into it, and
 * newAndSaveCalResult reads them and removes entityDyn. Failures are mostly returned as JSON in
 * the form's errMsg rather than thrown, and handleMsg4callback later reads those messages back
 * from a page cache.
 */
package kd.wtc.wtte.business.attcalculate;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.utils.DynamicObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.HRAuthUtil;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.formtask.TaskFormProcessorService;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.license.CertService;
import kd.wtc.wtbs.business.license.WTCCertCommonHelper;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCSource;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public class TieTaskFormProcessorService implements TaskFormProcessorService {

    /**
     * Bound to the wtte_calresult entity; recalculation uses it to load the previous result and to
     * create the empty record the copy goes into.
     */
    private static final HRBaseServiceHelper RESULT_HELPER = new HRBaseServiceHelper("wtte_calresult");
    /**
     * msgType tag for certificate messages; handleMsg4callback routes on it for both warnings and
     * errors.
     */
    private static final String CERT_INFO = "certInfo";
    private static final Log LOG = LogFactory.getLog(TieTaskFormProcessorService.class);

    public TieTaskFormProcessorService() {
    }

    @Override
    public void beforeGenTaskForm(Object param) {

    }

    /**
     * param must be a Map. The steps run in order: empty-detail check, certificate check, then
     * saving. The result record is saved only when neither check wrote errMsg.
     */
    @Override
    public WTCTaskForm genTaskForm(Object param) {
        Map<String, Object> map = (Map<String, Object>) param;
        String enterType = (String) map.get("enterType");

        WTCTaskForm taskForm = null;
        // All three recalculation entry types take the same path. An unknown or missing enterType
        // leaves taskForm null, and the exception below is thrown.
        if ("listRecalculation".equals(enterType)) {
            taskForm = recalculation(map);
        } else if ("detailRecalculationAll".equals(enterType)) {
            taskForm = recalculation(map);
        } else if ("detailRecalculationPart".equals(enterType)) {
            taskForm = recalculation(map);
        } else if ("addCalculate".equals(enterType)) {
            taskForm = newCalculation(map);
        }

        // Unlike the checks that follow, this case is thrown to the caller rather than recorded in
        // errMsg.
        if (taskForm == null || taskForm.getTaskRequest() == null) {
            throw new IllegalStateException("taskForm can not be null");
        }
        // Replaces whatever clickClassName genWTCTaskForm copied from the map.
        taskForm.setClickClassName("kd.wtc.wtte.formplugin.web.attcalculate.CalTaskClick");
        // 核算范围内没有找到考勤档案时，返回错误信息，不生成核算任务
        if (WTCCollections.isEmpty(taskForm.getTaskRequest().getDetail())) {
            // The msgType/msg shape here is what handleMsg4callback expects for its "notAttFiles"
            // branch.
            Map<String, String> errMsg = Maps.newHashMapWithExpectedSize(2);
            errMsg.put("msgType", "notAttFiles");
            errMsg.put("msg", ResManager.loadKDString("核算范围内未找到权限下的考勤档案，请重新选择核算人员。", "TieTaskFormProcessorService_1", "wtc-wtte-business"));
            taskForm.setErrMsg(SerializationUtils.toJsonString(errMsg));
        }
        // With no files there is nothing to count, so the certificate check is skipped.
        if (WTCStringUtils.isNotEmpty(taskForm.getErrMsg())) {
            return taskForm;
        }
        // 证书校验
        try {
            // checkCert normally reports by setting errMsg or warnMsg itself. The catch covers a
            // KDBizException thrown from inside it and wraps the text in the same certInfo shape
            // with a nested message map.
            checkCert(taskForm);
        } catch (KDBizException ex) {
            Map<String, Object> exMap = new HashMap<>(3);
            Map<String, String> msgMap = new HashMap<>(1);
            exMap.put("msgType", CERT_INFO);
            exMap.put("isforbidden", Boolean.TRUE);
            msgMap.put("message", ex.getMessage());
            exMap.put("msg", msgMap);
            taskForm.setErrMsg(SerializationUtils.toJsonString(exMap));
        }
        // 前置校验不通过，无需后续处理
        if (WTCStringUtils.isNotEmpty(taskForm.getErrMsg())) {
            return taskForm;
        }

        try {
            // Both recalculation and newCalculation build a WTCTaskRequestStd, so the cast holds
            // on every path that reaches here.
            WTCTaskRequestStd taskRequest = (WTCTaskRequestStd) taskForm.getTaskRequest();
            // 保存核算结果单
            newAndSaveCalResult(map, taskRequest);
            // 分库后保存任务
            List<WTCTaskDispatchRequest> subTaskDispatchRequestList = WTCDistributeTaskHelper.shardingSaveAndSlimReqStd(taskRequest);
            // 保存后删除数据，避免传输
            taskForm.setTaskRequest(taskRequest);
            taskForm.setSubTaskDispatchRequestList(subTaskDispatchRequestList);
        } catch (Exception e) {
            // Covers a failed save, sharding errors, and a missing orgId or planid on the
            // new-calculation path, whose unboxing into genCalResultDy would fail. The exception
            // message becomes errMsg as plain text, not JSON.
            taskForm.setErrMsg(e.getMessage());
        }
        return taskForm;
    }

    /**
     * Saves the calculation-result record for the task. Recalculation supplies a ready copy as
     * entityDyn. For a new calculation the record is built from evaproperty, savestep, orgId and
     * planid, which must already be in the map.
     */
    private void newAndSaveCalResult(Map<String, Object> map, WTCTaskRequestStd taskRequest) {
        String evaProperty = (String) map.get("evaproperty");
        Boolean isSaveStep = (Boolean) map.get("savestep");
        Long orgId = (Long) map.get("orgId");
        Long planId = (Long) map.get("planid");

        // Removing the copy keeps the map from carrying the DynamicObject further.
        DynamicObject calResDyn = (DynamicObject) map.remove("entityDyn");
        if (null == calResDyn) {
            calResDyn = genCalResultDy(taskRequest, evaProperty, isSaveStep, orgId, planId);
        }else {
            // The copy still holds the old record's identity and status, so id, taskid, version,
            // creator and both statuses are reset. The save then creates a RUNNING row for the new
            // task instead of touching the old one.
            calResDyn.set("creator", taskRequest.getCreatorId());
            calResDyn.set("createtime", new Date());
            calResDyn.set("tietaskstatus", WTCTaskStatus.RUNNING.code);
            calResDyn.set("calstatus", WTCTaskStatus.RUNNING.code);
            calResDyn.set("id", taskRequest.getTaskId());
            calResDyn.set("taskid", taskRequest.getTaskId());
            calResDyn.set("version", taskRequest.getVersion());
        }
        // Runs the standard save operation locally. A failed result is turned into a
        // KDBizException, which genTaskForm records as errMsg.
        OperationResult operationResult = new OperationServiceImpl().localInvokeOperation("save", new DynamicObject[]{calResDyn}, OperateOption.create());
        if (!operationResult.isSuccess()) {
            throw new KDBizException(operationResult.getMessage());
        }

    }

    /**
     * First checks the licensed count. If infoType is FORBIDDEN, it writes a blocking errMsg with
     * showMessageType "1" and stops. Next it checks the files actually in the request through
     * AttCalculateService, where isforbidden TRUE also blocks. Otherwise it stores a non-blocking
     * warnMsg whose showMessageType is derived from infoType.
     */
    private void checkCert(WTCTaskForm taskForm) {
        Map<String, String> mapOfNumCheck = HRCertCommonHelper.verifyCertCount("1C8H4/N38LCY",
                "wtte_attcalculate");

        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(5);

        if (StringUtils.equals(mapOfNumCheck.get("infoType"), HRCertPromptInfoTypeEnum.FORBIDDEN.getName())) {
            resultMap.put("result", Boolean.FALSE);
            resultMap.put("datas", Collections.emptyList());
            resultMap.put("msg", mapOfNumCheck);
            // mapOfNumCheck is already inside resultMap by reference, so this later put still
            // appears in the serialized JSON.
            mapOfNumCheck.put("showMessageType", "1");
            resultMap.put("isforbidden", Boolean.TRUE);
            resultMap.put("msgType", CERT_INFO);
            if (LOG.isDebugEnabled()) {
                LOG.debug("TieTaskFormProcessorService.checkCert resultMap: {}", JSON.toJSONString(resultMap));
            }
            taskForm.setErrMsg(SerializationUtils.toJsonString(resultMap));

            return;
        }
        //校验证书允许的人数和证书数据
        Map<String, List<Long>> certCheckIdMap = getNeedDealIdMap(taskForm);

        Map<String, Object> checkCertReturnMsg = AttCalculateService.checkCertReturnMsg("1C8H4/N38LCY",
                "wtte_attcalculate", certCheckIdMap);
        // Tagged even when not forbidden, but only the forbidden case is stored; the success
        // branch below builds its own map.
        checkCertReturnMsg.put("msgType", CERT_INFO);
        if (Boolean.TRUE.equals(checkCertReturnMsg.get("isforbidden"))) {
            taskForm.setErrMsg(SerializationUtils.toJsonString(checkCertReturnMsg));
            return;
        }

        resultMap.put("result", Boolean.TRUE);
        resultMap.put("datas", Collections.emptyList());
        resultMap.put("msg", mapOfNumCheck);
        mapOfNumCheck.put("showMessageType", WTCCertCommonHelper.calcShowMessageTypeWithInfoType(mapOfNumCheck.get("infoType")));
        resultMap.put("isforbidden", Boolean.FALSE);
        resultMap.put("msgType", CERT_INFO);
        // A warning does not block: genTaskForm goes on to save and dispatch.
        taskForm.setWarnMsg(SerializationUtils.toJsonString(resultMap));

    }

    /**
     * Collects the distinct attFileBoId values from the detail rows; the set drops repeats, so a
     * person listed twice is queried once. It then loads those files with the fields the
     * certificate rules read and lets CertService group them.
     */
    private Map<String, List<Long>> getNeedDealIdMap(WTCTaskForm taskForm) {
        WTCTaskRequest taskRequest = taskForm.getTaskRequest();
        final List<Map<String, Object>> detail = taskRequest.getDetail();
        Set<Long> attfileBoIds = new HashSet<>(detail.size());
        detail.forEach(map -> {
            Long attfileBoId = (Long) map.get("attFileBoId");
            attfileBoIds.add(attfileBoId);
        });
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();

        // Authorization is not applied, so every file named in the detail takes part in the
        // certificate count.
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setSetBoIds(attfileBoIds);
        attFileQueryParam.setProperties("employee.id,atttag.attendstatus,startdate,enddate,bsed,bsled,usablestatus");
        List<DynamicObject> attfiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        return CertService.getCertIdMap(attfiles);
    }

    /**
     * Loads the result record whose id is oldTaskId. genCalResultDy sets id to the task id, so the
     * old task id finds its result. The method then copies it under a new task id and version and
     * rebuilds the request from it. Dates and params come from the old result, not from the map.
     * The copy and the old settings are put into the map for newAndSaveCalResult.
     */
    private WTCTaskForm recalculation(Map<String, Object> map) {
        Long oldTaskId = (Long) map.get("oldTaskId");
        CloseCallBack closeCallBack = (CloseCallBack) map.get("closeCallBack");
        String clickClassName = (String) map.getOrDefault("clickClassName", "");
        // 获取重算备注
        String desc = (String) map.get("desc");
        List<Map<String, Object>> details = (List<Map<String, Object>>) map.getOrDefault("detail", null);

        DynamicObject calResult = RESULT_HELPER.loadDynamicObject(new QFilter("id", "=", oldTaskId));
        DynamicObject resDyn = RESULT_HELPER.generateEmptyDynamicObject();
        DynamicObjectUtils.copy(calResult, resDyn);

        String version = getTaskVersion();
        Long taskId = DB.genGlobalLongId();

        WTCTaskRequestStd request = new WTCTaskRequestStd();
        request.setTaskId(taskId);
        // Both the reference id field and the reference field are set, so the copy points at the
        // new task whichever form is read.
        resDyn.set("taskid_id", taskId);
        resDyn.set("taskid", taskId);
        map.put("entityDyn", resDyn);

        request.setTrial(false);
        request.setSource(WTCSource.MANUAL.getCode());
        request.setVersion(version);
        request.setDesc(desc);
        request.setAppId("wtte");
        request.setCreatorId(RequestContext.get().getCurrUserId());
        request.setCategory("wtte_tie");
        request.setStartDate(calResult.getDate("begindate"));
        request.setEndDate(calResult.getDate("enddate"));
        // Params are rebuilt from the old result with the new version, in place of the small map
        // buildTaskReq writes.
        Map<String, Object> paramMap = AttCalculateService.dynToReqMap(calResult, version);
        request.setParams(paramMap);

        // When the caller passes no detail, every detail row of the old task is reloaded, so the
        // recalculation covers the same people.
        if (WTCCollections.isEmpty(details)) {
            details = WTCTaskServiceHelper.batchTaskDetailByTaskIdToMap("wtte_tie", oldTaskId);
        }
        request.setDetail(details);

        String evaProperty = calResult.getString("evaproperty");
        boolean isSaveStep = calResult.getBoolean("savestep");
        long orgId = calResult.getLong("org.id");
        long planId = calResult.getLong("planid.id");
        // Mirrors the old result's settings into the shared map; the primitives are autoboxed, so
        // the casts in newAndSaveCalResult succeed.
        map.put("evaproperty", evaProperty);
        map.put("savestep", isSaveStep);
        map.put("orgId", orgId);
        map.put("planid", planId);
        map.put("desc", desc);


        return genWTCTaskForm(request, closeCallBack, clickClassName);
    }

    /**
     * Each file is reduced to its authorization fields and keyed by boid, so several files with
     * one boid leave one detail row. The files arrive sorted by bsed, so the latest-starting file
     * wins. For example, boid 7 with bsed in January and March keeps the March file's fields.
     * HashMap values give no fixed detail order.
     */
    private WTCTaskForm newCalculation(Map<String, Object> map) {
        final List<DynamicObject> mergeAllFiles = getMergeAttFile(map, null);
        final Map<Long, Map<String, Object>> filePersonMap = new HashMap<>(mergeAllFiles.size());
        mergeAllFiles.forEach(file -> filePersonMap.put(file.getLong("boid"), HRAuthUtil.getAuthFieldByAttFileDyn(file)));
        final List<Map<String, Object>> personInfoList = filePersonMap.values().stream().collect(Collectors.toList());

        CloseCallBack closeCallBack = (CloseCallBack) map.get("closeCallBack");
        String clickClassName = (String) map.getOrDefault("clickClassName", "");

        WTCTaskRequestStd req = buildTaskReq(map, personInfoList);

        return genWTCTaskForm(req, closeCallBack, clickClassName);
    }

    /**
     * Returns the union of two sources. One is files matched by the configJson rule, optionally
     * narrowed by attfileQFilter and then filtered by normal attendance status and date overlap.
     * The other is files chosen by the ids set, with no status or date filter. Duplicates between
     * the sources are kept, and the result is sorted by bsed ascending.
     */
    public List<DynamicObject> getMergeAttFile(Map<String, Object> map, QFilter attfileQFilter) {
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);

        QFilter qFilter = null;
        String conditionJson = (String) map.get("configJson");
        if (WTCStringUtils.isNotEmpty(conditionJson)) {
            RuleConditionInfo ruleCondition = JudgeConditionService.getRuleCondition(conditionJson);

            // Builds one QFilter per condition against the attendance-file base entity.
            // parseQFilter then combines them according to the rule's condition expression.
            Map<String, QFilter> qFilters = JudgeConditionService.packageQFilter(ruleCondition, "attfile.wtp_attfilebase");

            qFilter = JudgeConditionService.parseQFilter(qFilters, ruleCondition.getConditionExpressStr());
        }

        final List<DynamicObject> cacheAttFiles = new ArrayList<>();

        // Without configJson, attfileQFilter is ignored, and only the ids source can contribute
        // files.
        if (qFilter != null) {
            if (attfileQFilter != null) {
                qFilter.and(attfileQFilter);
            }
            attFileQueryParam.setqFilter(qFilter);
            // needQueryColumn must include atttag.attendstatus, bsed and bsled, because the filter
            // below reads them.
            attFileQueryParam.setProperties((String) map.get("needQueryColumn"));

            // 按条件查询考勤档案，再按考勤状态和日期范围过滤
            final List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
            Date endDate = (Date) map.get("enddate");
            Date startDate = (Date) map.get("startdate");
            List<DynamicObject> queryResFiles = attFiles.stream().filter(dyn -> {
                // 考勤状态是正常
                boolean statusCheckRes = HRStringUtils.equals(dyn.getString("atttag.attendstatus"), AttStatusEnum.ATT_NORMAL.getCode());
                // 考勤档案的起始日期 <= 核算截止日期  && 考勤档案的起使日期<=核算截至日期&&终止日期 >= 核算起始日期
                // 核算开始时间为null时，仅判断生效日期<=截止日期
                boolean hasIntersectionLCRC;
                // enddate must be present here, since compareTo with a null date throws. For
                // example, with endDate Jan 31, a file with bsed Feb 1 is dropped and one with
                // bsed Jan 31 is kept.
                if (startDate == null) {
                    hasIntersectionLCRC = dyn.getDate("bsed").compareTo(endDate) <= 0;
                } else {
                    hasIntersectionLCRC = WTCDateUtils.hasIntersectionLCRC(startDate, endDate, dyn.getDate("bsed"), dyn.getDate("bsled"));
                }
                return statusCheckRes && hasIntersectionLCRC;
            }).collect(Collectors.toList());

            cacheAttFiles.addAll(queryResFiles);
            LOG.info("TieTaskFormProcessorService batchSelectFiles:{}", queryResFiles.size());
        }


        // ids holds attendance-file ids, matched against "id", not boid.
        if (map.get("ids") != null) {
            Set<Long> ids = (Set<Long>) map.get("ids");
            QFilter selectId = new QFilter("id", "in", new ArrayList<>(ids));
            attFileQueryParam.setqFilter(selectId);
            attFileQueryParam.setProperties((String) map.get("needQueryColumn"));
            final List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);

            cacheAttFiles.addAll(attFiles);
            LOG.info("TieTaskFormProcessorService idSelectFiles:{},IDS:{}", attFiles.size(), ids);
        }
        // Every file needs a bsed; a null one would make the comparator throw.
        return cacheAttFiles.stream().sorted(Comparator.comparing(dyn -> dyn.getDate("bsed")))
                .collect(Collectors.toList());
    }

    /**
     * Builds the request for a new calculation from the map's dates, savestep, planid and desc.
     * The version doubles as the params "number", so the task and its result record share one
     * number.
     */
    private WTCTaskRequestStd buildTaskReq(Map<String, Object> map, List<Map<String, Object>> details) {
        Date startDate = (Date) map.get("startdate");
        Date endDate = (Date) map.get("enddate");

        Boolean isSaveStep = (Boolean) map.get("savestep");
        Long planId = (Long) map.get("planid");
        // 获取核算备注
        String desc = (String) map.get("desc");

        // Drawn from the wtte_calresult coding rule under the current org, the same source
        // recalculation uses.
        String version = getTaskVersion();
        Long taskId = DB.genGlobalLongId();

        WTCTaskRequestStd request = new WTCTaskRequestStd();
        request.setAppId("wtte");
        request.setTaskId(taskId);
        request.setTrial(false);
        request.setSource(WTCSource.MANUAL.getCode());
        request.setTaskId(taskId);
        request.setVersion(version);
        request.setDesc(desc);
        request.setCreatorId(RequestContext.get().getCurrUserId());
        request.setCategory("wtte_tie");
        request.setStartDate(startDate);
        request.setEndDate(endDate);
        final Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(6);
        paramMap.put("number", version);
        paramMap.put("name", ResManager.loadKDString("考勤核算", "TieTaskFormProcessorService_0", "wtc-wtte-business"));
        paramMap.put("saveStep", isSaveStep);
        paramMap.put("planId", planId);

        request.setParams(paramMap);
        request.setDetail(details);

        return request;
    }

    @Override
    public void afterGenTaskForm(Object param) {

    }

    /**
     * Shared factory for the form; the task can be stopped and moved to the background.
     */
    public static WTCTaskForm genWTCTaskForm(WTCTaskRequestStd request, CloseCallBack closeCallBack, String clickClassName) {
        WTCTaskForm taskForm = new WTCTaskForm();
        taskForm.setCaption(ResManager.loadKDString("考勤核算", "TieTaskFormProcessorService_0", "wtc-wtte-business"));
        taskForm.setCloseCallBack(closeCallBack);
        taskForm.setCanStop(true);
        taskForm.setCanBackground(true);
        taskForm.setTaskRequest(request);
        taskForm.setClickClassName(clickClassName);
        return taskForm;
    }

    /**
     * id and taskid both equal the task id, which is what lets a later recalculation load this
     * record by its old task id.
     */
    private static DynamicObject genCalResultDy(WTCTaskRequestStd request, String evaProperty, Boolean isSaveStep, long orgId, long planId) {
        final DynamicObject resultObject = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtte_calresult"));
        resultObject.set("id", request.getTaskId());
        resultObject.set("taskid", request.getTaskId());
        resultObject.set("begindate", request.getStartDate());
        resultObject.set("enddate", request.getEndDate());
        resultObject.set("version", request.getVersion());
        resultObject.set("creator", request.getCreatorId());
        resultObject.set("createtime", new Date());
        resultObject.set("evaproperty", evaProperty);
        resultObject.set("savestep", isSaveStep);
        resultObject.set("org", orgId);
        resultObject.set("planid", planId);
        resultObject.set("tietaskstatus", WTCTaskStatus.RUNNING.code);
        resultObject.set("calstatus", WTCTaskStatus.RUNNING.code);
        return resultObject;
    }

    /**
     * Gets the next number from the wtte_calresult coding rule, using a blank record and the
     * current request's org id.
     */
    private static String getTaskVersion() {
        return CodeRuleServiceHelper.getNumber("wtte_calresult", BusinessDataServiceHelper.newDynamicObject("wtte_calresult"), String.valueOf(RequestContext.get().getOrgId()));
    }

    /**
     * Reads and then removes errMsg, warnMsg and taskId from the cache, so each outcome is handled
     * once. A certificate warning is shown first in any case. An error of type notAttFiles or
     * certInfo is displayed, while any other error shows nothing and still skips the overview.
     * With no error, control moves to the overview.
     */
    public static void handleMsg4callback(HRPageCache cache, IFormView view, boolean closeViewIfNecessary) {
        Map<String, Object> checkErrorInfo = cache.get("errMsg", Map.class);
        Map<String, Object> checkWarnInfo = cache.get("warnMsg", Map.class);
        Long taskId = cache.get("taskId", Long.class);
        cache.remove("errMsg");
        cache.remove("warnMsg");
        cache.remove("taskId");

        if (checkWarnInfo != null && CERT_INFO.equals(checkWarnInfo.get("msgType"))) {
            CertService.showWarnInfoByCertMsg(checkWarnInfo, view);
        }
        if (checkErrorInfo != null) {
            if ("notAttFiles".equals(checkErrorInfo.get("msgType"))) {
                view.showErrorNotification(checkErrorInfo.get("msg").toString());
            } else if (CERT_INFO.equals(checkErrorInfo.get("msgType"))) {
                CertService.showErrorInfoByCertMsg(checkErrorInfo, view);
            }
        } else {
            toCalOverView(taskId, closeViewIfNecessary, view);
        }
    }

    /**
     * Opens wtte_caloverview as a modal for the task once its status has ended. If it is still
     * running, the current view is closed only when closeViewIfNecessary is true. The same flag
     * decides whether the parent page id is passed on.
     */
    private static void toCalOverView(Long taskId, boolean closeViewIfNecessary, IFormView view) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtte_caloverview");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("taskid", taskId);
        if (closeViewIfNecessary) {
            formShowParameter.setCustomParam("parentPageId", view.getPageId());
        }
        WTCCalTaskEntity wtcTaskEntity = WTCTaskServiceHelper.loadTaskByTaskId("wtte_tie", taskId, WTCTaskRepository.NO_CUSTOM_CONDITION);
        if (wtcTaskEntity.getTaskStatus().isEnd()) {
            view.showForm(formShowParameter);
        } else {
            if (closeViewIfNecessary) {
                view.close();
            }
        }
    }
}
