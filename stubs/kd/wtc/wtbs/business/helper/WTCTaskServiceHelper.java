/*
 * Stand-in for the sibling module's task service: reads and updates the stored tasks, sub-tasks
 * and details of a task category through its repository.
 */
package kd.wtc.wtbs.business.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;

public final class WTCTaskServiceHelper {

    private WTCTaskServiceHelper() {
    }

    private static WTCCalTaskRepository repository(String category) {
        return (WTCCalTaskRepository) WTCTaskInstanceHelper.getRepository(category);
    }

    public static WTCCalTaskEntity loadTaskByTaskId(String category, long taskId, QFilter customCondition) {
        return repository(category).loadTaskByTaskId(taskId, customCondition);
    }

    public static WTCTaskBusinessStatusEnum getWTCTaskBusinessStatusEnumByTaskId(String category, long taskId) {
        WTCCalTaskEntity task = loadTaskByTaskId(category, taskId, null);
        return WTCTaskBusinessStatusEnum.of(task == null ? null : task.getTaskStatus());
    }

    public static List<WTCCalSubTaskEntity> batchLoadSubTaskByTaskId(String category, long taskId,
                                                                    QFilter customCondition) {
        return repository(category).batchLoadSubTaskByTaskId(taskId, customCondition);
    }

    public static WTCCalSubTaskEntity loadSubTaskById(String category, long subTaskId) {
        return repository(category).loadSubTaskById(subTaskId);
    }

    public static void updateTaskSub(String category, WTCCalSubTaskEntity subTask) {
        repository(category).updateSubTask(subTask);
    }

    public static List<WTCCalTaskDetailEntity> batchLoadTaskDetailByTaskIdAndSubTaskId(String category, long taskId,
                                                                                    long subTaskId,
                                                                                    QFilter customCondition) {
        return repository(category).batchLoadTaskDetailByTaskIdAndSubTaskId(taskId, subTaskId, customCondition);
    }

    public static DynamicObject[] batchLoadTaskDetailDynByPK(String category, Object[] pks) {
        return repository(category).batchLoadTaskDetailDynByPK(pks);
    }

    /** The details of a task as request detail maps (the keys that the person info maps use). */
    public static List<Map<String, Object>> batchTaskDetailByTaskIdToMap(String category, long taskId) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (WTCCalTaskDetailEntity detail : batchLoadTaskDetailByTaskIdAndSubTaskId(category, taskId, 0L, null)) {
            Map<String, Object> map = new HashMap<>(8);
            map.put("attPersonId", detail.getEmployeeId());
            map.put("attFileId", detail.getAttFileId());
            map.put("attFileBoId", detail.getAttFileBoId());
            map.put("attTagId", detail.getAttTagId());
            map.put("org", detail.getOrgId());
            result.add(map);
        }
        return result;
    }

    public static void batchUpdateTaskDetailById(List<? extends WTCCalTaskDetailEntity> details, String category) {
        repository(category).batchUpdateTaskDetailById(details);
    }

    public static void batchUpdateTaskDetailInfoBySubTaskIdAndAttFileId(List<? extends WTCCalTaskDetailEntity> details,
                                                                        String category) {
        repository(category).batchUpdateTaskDetailInfoBySubTaskIdAndAttFileId(details);
    }

    /** Counts the files and persons of the details by their state into the sub-task. */
    public static void sumAttPersonCalSubTask(List<? extends WTCCalTaskDetailEntity> details,
                                              WTCCalSubTaskEntity subTask) {
        int succeed = 0;
        int failed = 0;
        int notRun = 0;
        Set<Long> persons = new HashSet<>();
        Set<Long> succeedPersons = new HashSet<>();
        Set<Long> failedPersons = new HashSet<>();
        Set<Long> notRunPersons = new HashSet<>();
        for (WTCCalTaskDetailEntity detail : details) {
            persons.add(detail.getEmployeeId());
            if (detail.getTaskDetailState() == WTCTaskDetailStatus.SUCCESS) {
                succeed++;
                succeedPersons.add(detail.getEmployeeId());
            } else if (detail.getTaskDetailState() == WTCTaskDetailStatus.FAIL) {
                failed++;
                failedPersons.add(detail.getEmployeeId());
            } else {
                notRun++;
                notRunPersons.add(detail.getEmployeeId());
            }
        }
        subTask.setTotalAttFile(details.size());
        subTask.setSucceedAttFile(succeed);
        subTask.setFailedAttFile(failed);
        subTask.setRunAttFile(succeed + failed);
        subTask.setNotRunAttFile(notRun);
        subTask.setTotalAttPerson(persons.size());
        subTask.setSucceedAttPerson(succeedPersons.size());
        subTask.setFailedAttPerson(failedPersons.size());
        Set<Long> runPersons = new HashSet<>(succeedPersons);
        runPersons.addAll(failedPersons);
        subTask.setRunAttPerson(runPersons.size());
        subTask.setNotRunAttPerson(notRunPersons.size());
    }
}
