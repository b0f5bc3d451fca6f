/*
 * Stand-in for the sibling module's task framework: the standard end callback. It ends the stored
 * main task with the given status, the end time and the file and person totals of its sub-tasks.
 */
package kd.wtc.wtbs.business.task.base;

import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;

public class MainTaskLifeCycleCallBackImpl implements MainTaskLifeCycleCallBack {

    @Override
    public void onMainTaskEnd(long taskId, String category, WTCTaskStatus status, List<Long> subTaskIds) {
        WTCCalTaskRepository repository = (WTCCalTaskRepository) WTCTaskInstanceHelper.getRepository(category);
        WTCCalTaskEntity task = repository.loadTaskByTaskId(taskId, WTCTaskRepository.NO_CUSTOM_CONDITION);
        if (task == null) {
            return;
        }
        int files = 0;
        int persons = 0;
        for (WTCCalSubTaskEntity subTask : repository.batchLoadSubTaskByTaskId(taskId, null)) {
            files += subTask.getTotalAttFile() == null ? 0 : subTask.getTotalAttFile();
            persons += subTask.getTotalAttPerson() == null ? 0 : subTask.getTotalAttPerson();
        }
        task.setTaskStatus(status);
        task.setEndDate(new Date());
        task.setTotalAttFile(files);
        task.setTotalAttPerson(persons);
        repository.updateTask(task);
    }
}
