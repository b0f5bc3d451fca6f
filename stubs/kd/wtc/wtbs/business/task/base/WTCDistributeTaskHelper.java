/*
 * Stand-in for the sibling module's distributed task helper. shardingSaveAndSlimReqStd saves the
 * request's main task (new), splits its details into sub-tasks of the category's shard size
 * (new, with their file and person totals) and saves one detail row per detail (accounting), then
 * drops the details from the request and returns one dispatch request per sub-task.
 * getMainTaskExecutorJobInfo describes the job of the category's main executor; showProgress runs
 * a task form's processor and, when its checks pass, dispatches the task, opens the progress form
 * and runs the task's main executor in this process; terminateTask asks a
 * task's unfinished sub-tasks to stop.
 */
package kd.wtc.wtbs.business.task.base;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.db.StandInStore;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.formtask.TaskFormProcessorService;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;

public final class WTCDistributeTaskHelper {

    private WTCDistributeTaskHelper() {
    }

    private static long toLong(Object value) {
        return value == null ? 0L : value instanceof Number ? ((Number) value).longValue()
                : Long.parseLong(value.toString());
    }

    public static List<WTCTaskDispatchRequest> shardingSaveAndSlimReqStd(WTCTaskRequestStd request) {
        String category = request.getCategory();
        WTCCalTaskRepository repository = (WTCCalTaskRepository) WTCTaskInstanceHelper.getRepository(category);
        WTCCalTaskEntity task = new WTCCalTaskEntity();
        task.setId(request.getTaskId());
        task.setVersion(request.getVersion());
        task.setTaskStatus(WTCTaskStatus.NEW);
        task.setSource(request.getSource());
        task.setTrial(request.isTrial());
        task.setDesc(request.getDesc());
        task.setCreatorId(request.getCreatorId());
        task.setAppId(request.getAppId());
        task.setParams(request.getParams() == null ? null : JSON.toJSONString(request.getParams()));
        List<Map<String, Object>> details = request.getDetail() == null ? new ArrayList<>() : request.getDetail();
        task.setTotalAttFile(details.size());
        repository.saveTask(task);

        int shardSize = TaskConfig.getShardSize(category);
        List<WTCCalSubTaskEntity> subTasks = new ArrayList<>();
        List<WTCCalTaskDetailEntity> detailRows = new ArrayList<>();
        List<WTCTaskDispatchRequest> dispatchRequests = new ArrayList<>();
        Set<Long> allPersons = new HashSet<>();
        for (int from = 0; from < details.size(); from += shardSize) {
            List<Map<String, Object>> shard = details.subList(from, Math.min(details.size(), from + shardSize));
            long subTaskId = StandInStore.genId();
            Set<Long> persons = new HashSet<>();
            for (Map<String, Object> detail : shard) {
                WTCCalTaskDetailEntity row = new WTCCalTaskDetailEntity();
                row.setTaskId(request.getTaskId());
                row.setSubTaskId(subTaskId);
                row.setAttFileId(toLong(detail.get("attFileId")));
                row.setAttFileBoId(toLong(detail.get("attFileBoId")));
                row.setEmployeeId(toLong(detail.get("attPersonId")));
                row.setAttTagId(toLong(detail.get("attTagId")));
                row.setOrgId(toLong(detail.get("org")));
                row.setTaskDetailState(WTCTaskDetailStatus.ACCOUNTING);
                detailRows.add(row);
                persons.add(row.getEmployeeId());
            }
            allPersons.addAll(persons);
            WTCCalSubTaskEntity subTask = new WTCCalSubTaskEntity();
            subTask.setId(subTaskId);
            subTask.setTaskId(request.getTaskId());
            subTask.setSubTaskStatus(WTCSubTaskStatus.NEW);
            subTask.setTotalAttFile(shard.size());
            subTask.setTotalAttPerson(persons.size());
            subTasks.add(subTask);
            dispatchRequests.add(new WTCTaskDispatchRequest(request.getTaskId(), subTaskId, category));
        }
        repository.saveSubTasks(subTasks);
        repository.saveDetails(detailRows);
        task.setTotalAttPerson(allPersons.size());
        repository.updateTask(task);
        request.setDetail(new ArrayList<>());
        return dispatchRequests;
    }

    public static JobInfo getMainTaskExecutorJobInfo(WTCTaskRequest request,
                                                     List<WTCTaskDispatchRequest> subTaskDispatchRequests) {
        JobInfo jobInfo = new JobInfo();
        jobInfo.setName(request.getCategory() + "_" + request.getVersion());
        jobInfo.setAppId(request.getAppId());
        jobInfo.setTaskClassname(TaskConfig.get(request.getCategory(), "executor"));
        Map<String, Object> params = new HashMap<>();
        params.put("taskId", request.getTaskId());
        params.put("category", request.getCategory());
        params.put("subTaskCount", subTaskDispatchRequests.size());
        jobInfo.setParams(params);
        return jobInfo;
    }

    /** The progress dialog that showProgress opens on the view. */
    public static final String PROGRESS_FORM = "wtbs_taskprogress";

    /**
     * Runs the category's form processor on the task form and, when it reports no error,
     * dispatches the main executor job, opens the progress dialog (PROGRESS_FORM, with the task id
     * and category) on the view and runs the job in this process; the view keeps the task id in
     * its page cache under "taskId".
     */
    public static WTCTaskForm showProgress(IFormView view, CloseCallBack closeCallBack, String caption, String category,
                                           WTCTaskForm taskForm) {
        TaskFormProcessorService processor = TaskConfig.newInstance(category, "processor");
        processor.beforeGenTaskForm(taskForm);
        WTCTaskForm result = processor.genTaskForm(taskForm);
        processor.afterGenTaskForm(taskForm);
        if ((result.getErrMsg() == null || result.getErrMsg().isEmpty()) && result.getTaskRequest() != null) {
            JobInfo jobInfo = getMainTaskExecutorJobInfo(result.getTaskRequest(),
                    result.getSubTaskDispatchRequestList());
            ScheduleServiceHelper.dispatch(jobInfo);
            if (view != null) {
                view.getPageCache().put("taskId", String.valueOf(result.getTaskRequest().getTaskId()));
                FormShowParameter progressForm = new FormShowParameter();
                progressForm.setFormId(PROGRESS_FORM);
                progressForm.setCaption(caption);
                progressForm.setCloseCallBack(closeCallBack);
                progressForm.getOpenStyle().setShowType(ShowType.Modal);
                progressForm.setCustomParam("taskId", result.getTaskRequest().getTaskId());
                progressForm.setCustomParam("category", category);
                view.showForm(progressForm);
            }
            // the scheduler would run the dispatched job; the stand-in host runs it here, in this process
            AbstractTask executor = TaskConfig.newInstance(category, "executor");
            executor.execute(RequestContext.get(), jobInfo.getParams());
        }
        return result;
    }

    /** Marks the task terminating and asks its new and running sub-tasks to stop. */
    public static void terminateTask(long taskId, String category) {
        WTCCalTaskRepository repository = (WTCCalTaskRepository) WTCTaskInstanceHelper.getRepository(category);
        WTCCalTaskEntity task = repository.loadTaskByTaskId(taskId, null);
        if (task == null || task.getTaskStatus() != null && task.getTaskStatus().isEnd()) {
            return;
        }
        task.setTaskStatus(WTCTaskStatus.TERMINATING);
        repository.updateTask(task);
        for (WTCCalSubTaskEntity subTask : repository.batchLoadSubTaskByTaskId(taskId, null)) {
            if (subTask.getSubTaskStatus() == WTCSubTaskStatus.NEW || subTask.getSubTaskStatus() == WTCSubTaskStatus.RUNNING) {
                WTCShardingAbleTask.WTCShardingTaskHelper.stop(subTask.getId());
            }
        }
    }
}
