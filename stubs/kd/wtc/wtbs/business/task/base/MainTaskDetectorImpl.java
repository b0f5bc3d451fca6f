/*
 * Stand-in for the sibling module's task framework: when no sub-task of a main task is new or
 * running, fires the category's end callback with the status that the sub-tasks give (all
 * finished, all failed, partly finished, or terminated when one was terminated).
 */
package kd.wtc.wtbs.business.task.base;

import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;

public class MainTaskDetectorImpl implements MainTaskDetector {

    private final TaskRepository taskRepository;

    public MainTaskDetectorImpl(TaskRepository taskRepository) {
        this.taskRepository = taskRepository;
    }

    @Override
    public boolean detect(long taskId, String category) {
        WTCCalTaskRepository repository = (WTCCalTaskRepository) taskRepository.getRepository(category);
        List<WTCCalSubTaskEntity> subTasks = repository.batchLoadSubTaskByTaskId(taskId, null);
        List<Long> ids = new ArrayList<>();
        int finished = 0;
        int error = 0;
        boolean terminated = false;
        for (WTCCalSubTaskEntity subTask : subTasks) {
            WTCSubTaskStatus status = subTask.getSubTaskStatus();
            if (status == WTCSubTaskStatus.NEW || status == WTCSubTaskStatus.RUNNING) {
                return false;
            }
            ids.add(subTask.getId());
            finished += status == WTCSubTaskStatus.FINISHED ? 1 : 0;
            error += status == WTCSubTaskStatus.ERROR ? 1 : 0;
            terminated |= status == WTCSubTaskStatus.TERMINATED;
        }
        WTCTaskStatus end = terminated ? WTCTaskStatus.TERMINATED
                : error == 0 ? WTCTaskStatus.ALL_FINISHED
                : finished == 0 ? WTCTaskStatus.ALL_ERROR : WTCTaskStatus.PARTIALLY_FINISHED;
        MainTaskLifeCycleCallBack callBack = TaskConfig.getMainTaskLifeCycleCallBack(category);
        if (callBack != null) {
            callBack.onMainTaskEnd(taskId, category, end, ids);
        }
        return true;
    }
}
