/*
 * Handles two steps of the quota accounting task. certCheck runs a license check and returns an
 * error message, or an empty string when the check passes. When that message is not empty,
 * QtTieTimingTask hands it to taskErrorHandle instead of dispatching the task. taskErrorHandle
 * resets task details that are still being accounted and marks every sharded subtask as ERROR. It
 * then fires the configured main-task end callback and saves the error cause on the main task
 * record.
 */
package kd.wtc.wtte.business.timedtask;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.sdk.annotation.SdkDeprecated;
import kd.sdk.wtc.wtbs.common.lang.NotNull;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.license.CertService;
import kd.wtc.wtbs.business.task.base.MainTaskLifeCycleCallBack;
import kd.wtc.wtbs.business.task.base.TaskConfig;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtte.business.attcalculate.AttCalculateService;

public class QTTimingTaskHelper {

    private static final Log LOG = LogFactory.getLog(QTTimingTaskHelper.class);

    /**
     * 定额核算任务相关联的子任务和任务执行的错误处理
     * @param request 请求参数
     * @param errMsg 校验错误信息
     * @param subTaskDispatchReqList 子任务
     * @param date 开始时间
     */
    @SdkDeprecated
    public static void taskErrorHandle(WTCTaskRequestStd request, String errMsg, List<WTCTaskDispatchRequest> subTaskDispatchReqList,
                                       Date date){
        // 任务计算中的子任务置为未计算
        QFilter countingStatus = new QFilter("taskdetailstate", "=", WTCTaskDetailStatus.ACCOUNTING.code);
        // The countingStatus filter keeps only the details of this task that are still in
        // ACCOUNTING state, and 0L is passed as the subtask id.
        List<WTCCalTaskDetailEntity> wtcCalTaskDetailEntities = WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId("wtte_qttie", request.getTaskId(),
                0L, countingStatus);
        // Details are reset in memory first and then written back in one batch, so no detail stays
        // in the accounting state after the task is aborted.
        wtcCalTaskDetailEntities.forEach(detail -> detail.setTaskDetailState(WTCTaskDetailStatus.NOT_ACCOUNT));
        WTCTaskServiceHelper.batchUpdateTaskDetailById(wtcCalTaskDetailEntities, "wtte_qttie");

        List<WTCCalSubTaskEntity> wtcCalSubTaskEntities = WTCTaskServiceHelper.batchLoadSubTaskByTaskId("wtte_qttie", request.getTaskId(), null);
        // groupingBy followed by taking the first element keeps one subtask per id, so a repeated
        // id does not throw the way Collectors.toMap would.
        Map<Long, WTCCalSubTaskEntity> subTaskId2SubTask = wtcCalSubTaskEntities.stream().collect(Collectors.groupingBy(WTCSubTaskEntity::getId,
                Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
        // Each dispatch request gets a new subtask entity carrying only the ids, the ERROR status
        // and the failure date, used as its start, end and refresh time.
        subTaskDispatchReqList.forEach(req -> {
            WTCCalSubTaskEntity subTask = new WTCCalSubTaskEntity();
            subTask.setId(req.getShardingTask().getSubTaskId());
            subTask.setTaskId(req.getShardingTask().getTaskId());
            subTask.setSubTaskStatus(WTCSubTaskStatus.ERROR);
            subTask.setStartDate(date);
            subTask.setEndDate(date);
            subTask.setRefreshTime(date);
            //补齐子任务的统计数目
            WTCCalSubTaskEntity wtcCalSubTaskEntity = subTaskId2SubTask.get(req.getShardingTask().getSubTaskId());
            // Nothing ran, so every success, failure and run count is zero and the stored totals
            // move into the not-run counts. For example, a subtask with 120 files and 95 persons
            // ends with notRun 120 and 95.
            subTask.setSucceedAttFile(0);
            subTask.setFailedAttFile(0);
            subTask.setRunAttFile(0);
            subTask.setNotRunAttFile(wtcCalSubTaskEntity.getTotalAttFile());
            subTask.setSucceedAttPerson(0);
            subTask.setFailedAttPerson(0);
            subTask.setRunAttPerson(0);
            subTask.setNotRunAttPerson(wtcCalSubTaskEntity.getTotalAttPerson());
            // Subtask id and task id are passed along with the entity so the state transfer can
            // find the stored subtask under "wtte_qttie".
            WTCTaskStateTransfer.transferToSpecialStateSub(subTask.getId(), subTask.getTaskId(), subTask, "wtte_qttie");
        });
        // The callback is optional. The request params are put in the thread-local holder only for
        // the duration of onMainTaskEnd and removed afterwards, so they do not carry over to later
        // work on the same thread.
        MainTaskLifeCycleCallBack mainTaskLifeCycleCallBack = TaskConfig.getMainTaskLifeCycleCallBack("wtte_qttie");
        if (mainTaskLifeCycleCallBack != null) {
            MainTaskLifeCycleCallBack.reqParamsHolder.set(request.getParams());
            mainTaskLifeCycleCallBack.onMainTaskEnd(request.getTaskId(), "wtte_qttie", WTCTaskStatus.ALL_FINISHED, Collections.emptyList());
            MainTaskLifeCycleCallBack.reqParamsHolder.remove();
        }
        WTCTaskRepository repository = WTCTaskInstanceHelper.getRepository("wtte_qttie");
        // The main task is loaded only after the callback has run, so updateTask writes the start
        // date and error cause onto the state stored at that point.
        WTCCalTaskEntity wtcTaskEntity = WTCTaskServiceHelper.loadTaskByTaskId("wtte_qttie", request.getTaskId(), WTCTaskRepository.NO_CUSTOM_CONDITION);
        wtcTaskEntity.setStartDate(date);
        wtcTaskEntity.setErrCause(errMsg);
        repository.updateTask(wtcTaskEntity);
    }

    /**
     * 资源控制校验
     * @param attFiles 参与任务的人员档案列表
     */
    @SdkDeprecated
    public static String certCheck(List<Map<String, Object>> attFiles){
        //校验定额算算资源人数
        Map<String, String> mapOfNumCheck = HRCertCommonHelper.verifyCertCount("1C8H4/N38LCY", "wtte_attcalculate");
        // The count check comes first. If it reports FORBIDDEN, its message is returned at once
        // and the per-person check is skipped.
        if(StringUtils.equals(mapOfNumCheck.get("infoType"), HRCertPromptInfoTypeEnum.FORBIDDEN.getName())){
            mapOfNumCheck.put("showMessageType", "1");
            return mapOfNumCheck.get("message");
        }

        //校验定额算算资源人员名单
        Map<String, List<Long>> certCheckIdMap = getCertIdMap(attFiles);
        try {
            // The result map is read through three keys: "msg" holds the prompt map, "isforbidden"
            // the verdict, and "datas" the person ids involved.
            Map<String, Object> checkCertReturnMsg = AttCalculateService.checkCertReturnMsg("1C8H4/N38LCY",
                    "wtte_attcalculate", certCheckIdMap);
            Map<String, String> msg = (Map<String, String>) checkCertReturnMsg.get("msg");
            if (Boolean.TRUE.equals(checkCertReturnMsg.get("isforbidden"))) {
                List<Long> datas = (List<Long>) checkCertReturnMsg.get("datas");
                // A forbidden result with no ids falls back to the general message. Otherwise
                // CertService builds the failure message from the whole result.
                if (datas == null || datas.size() <= 0) {
                    return msg.get("message");
                } else {
                    return CertService.getFailureMsg(checkCertReturnMsg);
                }
            }
        } catch (Exception ex) {
            // Any exception during the check is logged and its message is returned. The caller
            // then takes the failure path, just as it would for a forbidden result.
            LOG.info("定额核算定时任务校验许可异常。", ex);
            return ex.getMessage();
        }
        // An empty string is the only pass value. dealRequest dispatches only when the message is
        // empty.
        return "";

    }

    /**
     * 部分计算结果校验
     * @param attFiles 所有的有效人员档案
     * @return 可计算的用户的人员id
     */
    @NotNull
    private static Map<String, List<Long>> getCertIdMap(List<Map<String, Object>> attFiles) {
        // Takes the "attFileBoId" of each entry. The set removes duplicates, so a file listed
        // twice is queried once.
        Set<Long> attfileBoIds = new HashSet<>(attFiles.size());
        attFiles.stream().forEach(map -> {
            Long attfileBoId = (Long) map.get("attFileBoId");
            attfileBoIds.add(attfileBoId);
        });
        // Only file versions whose bsled is on or after the start of today are kept.
        QFilter qFilterOfNow = new QFilter("bsled", ">=", WTCDateUtils.getDayBegin());
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setqFilter(qFilterOfNow);
        attFileQueryParam.setSetBoIds(attfileBoIds);
        attFileQueryParam.setProperties("employee.id,atttag.attendstatus,startdate,enddate,bsed,bsled,usablestatus");
        // Permission checking is turned off, so the result does not depend on which user runs the
        // job.
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        List<DynamicObject> attfiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        return CertService.getCertIdMap(attfiles);
    }
}
