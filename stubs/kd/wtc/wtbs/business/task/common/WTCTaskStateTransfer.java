/*
 * Stand-in for the sibling module's task framework: moves a stored sub-task to the state of the
 * given entity (status, dates and the counts that the entity carries) in its category's store.
 */
package kd.wtc.wtbs.business.task.common;

import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;

public final class WTCTaskStateTransfer {

    private WTCTaskStateTransfer() {
    }

    public static void transferToSpecialStateSub(long subTaskId, long taskId, WTCCalSubTaskEntity subTask,
                                                 String category) {
        subTask.setId(subTaskId);
        subTask.setTaskId(taskId);
        ((WTCCalTaskRepository) WTCTaskInstanceHelper.getRepository(category)).updateSubTask(subTask);
    }
}
