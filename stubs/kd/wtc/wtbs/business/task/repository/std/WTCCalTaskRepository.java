/*
 * Stand-in for the sibling module's task framework: the store of one task category. Tasks,
 * sub-tasks and details are rows of the entities that taskconfig/wtctask.properties names for
 * the category; this class maps them to and from the framework's beans.
 */
package kd.wtc.wtbs.business.task.repository.std;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.task.base.TaskConfig;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;

public class WTCCalTaskRepository implements WTCTaskRepository {

    private static final String[] COUNTS = {"totalattfile", "totalattperson", "succeedattfile", "failedattfile",
        "runattfile", "notrunattfile", "succeedattperson", "failedattperson", "runattperson", "notrunattperson"};

    private final HRBaseServiceHelper taskHelper;
    private final HRBaseServiceHelper subTaskHelper;
    private final HRBaseServiceHelper detailHelper;

    public WTCCalTaskRepository(String category) {
        this.taskHelper = new HRBaseServiceHelper(TaskConfig.getTaskEntity(category));
        this.subTaskHelper = new HRBaseServiceHelper(TaskConfig.getSubTaskEntity(category));
        this.detailHelper = new HRBaseServiceHelper(TaskConfig.getDetailEntity(category));
    }

    private static QFilter[] filters(QFilter filter, QFilter custom) {
        return custom == null ? new QFilter[]{filter} : new QFilter[]{filter, custom};
    }

    // ---------------------------------------------------------------- tasks

    public void saveTask(WTCCalTaskEntity task) {
        DynamicObject row = taskHelper.generateEmptyDynamicObject();
        row.set("id", task.getId());
        writeTask(task, row);
        taskHelper.saveOne(row);
    }

    public WTCCalTaskEntity loadTaskByTaskId(long taskId, QFilter customCondition) {
        DynamicObject row = taskHelper.queryOne("", filters(new QFilter("id", "=", taskId), customCondition));
        if (row == null) {
            return null;
        }
        WTCCalTaskEntity task = new WTCCalTaskEntity();
        task.setId(row.getLong("id"));
        task.setVersion(row.getString("version"));
        task.setTaskStatus(row.getString("taskstatus") == null ? null : WTCTaskStatus.from(row.getString("taskstatus")));
        task.setSource(row.getString("source"));
        task.setTrial(row.getBoolean("trial"));
        task.setDesc(row.getString("taskdesc"));
        task.setCreatorId(row.getLong("creator"));
        task.setAppId(row.getString("appid"));
        task.setStartDate(row.getDate("startdate"));
        task.setEndDate(row.getDate("enddate"));
        task.setErrCause(row.getString("errcause"));
        task.setParams(row.getString("params"));
        task.setTotalAttFile(row.getInt("totalattfile"));
        task.setTotalAttPerson(row.getInt("totalattperson"));
        return task;
    }

    @Override
    public void updateTask(WTCCalTaskEntity task) {
        DynamicObject row = taskHelper.loadDynamicObject(task.getId());
        if (row != null) {
            writeTask(task, row);
            taskHelper.updateOne(row);
        }
    }

    private static void writeTask(WTCCalTaskEntity task, DynamicObject row) {
        row.set("version", task.getVersion());
        row.set("taskstatus", task.getTaskStatus() == null ? null : task.getTaskStatus().code);
        row.set("source", task.getSource());
        row.set("trial", task.isTrial());
        row.set("taskdesc", task.getDesc());
        row.set("creator", task.getCreatorId());
        row.set("appid", task.getAppId());
        row.set("startdate", task.getStartDate());
        row.set("enddate", task.getEndDate());
        row.set("errcause", task.getErrCause());
        row.set("params", task.getParams());
        row.set("totalattfile", task.getTotalAttFile());
        row.set("totalattperson", task.getTotalAttPerson());
    }

    // ---------------------------------------------------------------- sub-tasks

    public void saveSubTasks(List<WTCCalSubTaskEntity> subTasks) {
        List<DynamicObject> rows = new ArrayList<>();
        for (WTCCalSubTaskEntity subTask : subTasks) {
            DynamicObject row = subTaskHelper.generateEmptyDynamicObject();
            row.set("id", subTask.getId());
            writeSubTask(subTask, row);
            rows.add(row);
        }
        subTaskHelper.save(rows.toArray(new DynamicObject[0]));
    }

    public List<WTCCalSubTaskEntity> batchLoadSubTaskByTaskId(long taskId, QFilter customCondition) {
        List<WTCCalSubTaskEntity> result = new ArrayList<>();
        for (DynamicObject row : subTaskHelper.query("", filters(new QFilter("taskid", "=", taskId), customCondition),
                "id")) {
            result.add(readSubTask(row));
        }
        return result;
    }

    public WTCCalSubTaskEntity loadSubTaskById(long subTaskId) {
        DynamicObject row = subTaskHelper.loadDynamicObject(subTaskId);
        return row == null ? null : readSubTask(row);
    }

    /** Writes the status, dates and counts that the entity carries (those not null) to the stored sub-task. */
    public void updateSubTask(WTCCalSubTaskEntity subTask) {
        DynamicObject row = subTaskHelper.loadDynamicObject(subTask.getId());
        if (row != null) {
            writeSubTask(subTask, row);
            subTaskHelper.updateOne(row);
        }
    }

    private static WTCCalSubTaskEntity readSubTask(DynamicObject row) {
        WTCCalSubTaskEntity subTask = new WTCCalSubTaskEntity();
        subTask.setId(row.getLong("id"));
        subTask.setTaskId(row.getLong("taskid"));
        subTask.setSubTaskStatus(WTCSubTaskStatus.from(row.getString("subtaskstatus")));
        subTask.setStartDate(row.getDate("startdate"));
        subTask.setEndDate(row.getDate("enddate"));
        subTask.setRefreshTime(row.getDate("refreshtime"));
        Map<String, Integer> counts = new HashMap<>();
        for (String count : COUNTS) {
            counts.put(count, row.getInt(count));
        }
        subTask.setTotalAttFile(counts.get("totalattfile"));
        subTask.setTotalAttPerson(counts.get("totalattperson"));
        subTask.setSucceedAttFile(counts.get("succeedattfile"));
        subTask.setFailedAttFile(counts.get("failedattfile"));
        subTask.setRunAttFile(counts.get("runattfile"));
        subTask.setNotRunAttFile(counts.get("notrunattfile"));
        subTask.setSucceedAttPerson(counts.get("succeedattperson"));
        subTask.setFailedAttPerson(counts.get("failedattperson"));
        subTask.setRunAttPerson(counts.get("runattperson"));
        subTask.setNotRunAttPerson(counts.get("notrunattperson"));
        return subTask;
    }

    private static void writeSubTask(WTCCalSubTaskEntity subTask, DynamicObject row) {
        if (subTask.getTaskId() != 0L) {
            row.set("taskid", subTask.getTaskId());
        }
        setIfPresent(row, "subtaskstatus", subTask.getSubTaskStatus() == null ? null : subTask.getSubTaskStatus().code);
        setIfPresent(row, "startdate", subTask.getStartDate());
        setIfPresent(row, "enddate", subTask.getEndDate());
        setIfPresent(row, "refreshtime", subTask.getRefreshTime());
        Object[] values = {subTask.getTotalAttFile(), subTask.getTotalAttPerson(), subTask.getSucceedAttFile(),
            subTask.getFailedAttFile(), subTask.getRunAttFile(), subTask.getNotRunAttFile(),
            subTask.getSucceedAttPerson(), subTask.getFailedAttPerson(), subTask.getRunAttPerson(),
            subTask.getNotRunAttPerson()};
        for (int i = 0; i < COUNTS.length; i++) {
            setIfPresent(row, COUNTS[i], values[i]);
        }
    }

    private static void setIfPresent(DynamicObject row, String field, Object value) {
        if (value != null) {
            row.set(field, value);
        }
    }

    // ---------------------------------------------------------------- details

    public void saveDetails(List<WTCCalTaskDetailEntity> details) {
        List<DynamicObject> rows = new ArrayList<>();
        for (WTCCalTaskDetailEntity detail : details) {
            DynamicObject row = detailHelper.generateEmptyDynamicObject();
            row.set("id", detail.getId());
            row.set("taskid", detail.getTaskId());
            row.set("subtaskid", detail.getSubTaskId());
            row.set("attfile", detail.getAttFileId());
            row.set("attfileboid", detail.getAttFileBoId());
            row.set("employee", detail.getEmployeeId());
            row.set("atttag", detail.getAttTagId());
            row.set("org", detail.getOrgId());
            writeDetailState(detail, row);
            rows.add(row);
        }
        detailHelper.save(rows.toArray(new DynamicObject[0]));
    }

    /** The details of a task, of one sub-task unless subTaskId is 0, that also match the filter. */
    public List<WTCCalTaskDetailEntity> batchLoadTaskDetailByTaskIdAndSubTaskId(long taskId, long subTaskId,
                                                                             QFilter customCondition) {
        QFilter filter = new QFilter("taskid", "=", taskId);
        if (subTaskId != 0L) {
            filter.and(new QFilter("subtaskid", "=", subTaskId));
        }
        List<WTCCalTaskDetailEntity> result = new ArrayList<>();
        for (DynamicObject row : detailHelper.query("", filters(filter, customCondition), "id")) {
            result.add(readDetail(row));
        }
        return result;
    }

    public DynamicObject[] batchLoadTaskDetailDynByPK(Object[] pks) {
        return detailHelper.loadDynamicObjectArray(pks);
    }

    /** Writes the state, exception info and real calculation dates of each detail, found by its id. */
    public void batchUpdateTaskDetailById(Collection<? extends WTCCalTaskDetailEntity> details) {
        for (WTCCalTaskDetailEntity detail : details) {
            updateDetail(detailHelper.loadDynamicObject(detail.getId()), detail);
        }
    }

    /** Writes the state, exception info and real calculation dates of each detail, found by its sub-task and file. */
    public void batchUpdateTaskDetailInfoBySubTaskIdAndAttFileId(Collection<? extends WTCCalTaskDetailEntity> details) {
        for (WTCCalTaskDetailEntity detail : details) {
            updateDetail(detailHelper.loadDynamicObject(new QFilter[]{new QFilter("subtaskid", "=",
                detail.getSubTaskId()), new QFilter("attfile", "=", detail.getAttFileId())}), detail);
        }
    }

    private void updateDetail(DynamicObject row, WTCCalTaskDetailEntity detail) {
        if (row != null) {
            writeDetailState(detail, row);
            detailHelper.updateOne(row);
        }
    }

    private static void writeDetailState(WTCCalTaskDetailEntity detail, DynamicObject row) {
        row.set("taskdetailstate", detail.getTaskDetailState() == null ? null : detail.getTaskDetailState().code);
        row.set("exinfo", detail.getExInfo());
        row.set("realcalstartdate", detail.getRealCalStartDate());
        row.set("realcalenddate", detail.getRealCalEndDate());
    }

    private static WTCCalTaskDetailEntity readDetail(DynamicObject row) {
        WTCCalTaskDetailEntity detail = new WTCCalTaskDetailEntity();
        detail.setId(row.getLong("id"));
        detail.setTaskId(row.getLong("taskid"));
        detail.setSubTaskId(row.getLong("subtaskid"));
        detail.setAttFileId(row.getLong("attfile"));
        detail.setAttFileBoId(row.getLong("attfileboid"));
        detail.setEmployeeId(row.getLong("employee"));
        detail.setAttTagId(row.getLong("atttag"));
        detail.setOrgId(row.getLong("org"));
        detail.setTaskDetailState(WTCTaskDetailStatus.from(row.getString("taskdetailstate")));
        detail.setExInfo(row.getString("exinfo"));
        detail.setRealCalStartDate(row.getDate("realcalstartdate"));
        detail.setRealCalEndDate(row.getDate("realcalenddate"));
        return detail;
    }
}
