/*
 * The end callback of the settle task category (registered in taskconfig/wtctask.properties): it
 * ends the main task as the framework's standard callback does and then gives the settlement
 * record of the task the settle status of the task's end (SettleTaskHandleService.updateSettleStatus).
 */
package kd.wtc.wtte.business.settle.task;

import java.util.List;

import kd.wtc.wtbs.business.task.base.MainTaskLifeCycleCallBackImpl;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;

public class SettleTaskEndCallBack extends MainTaskLifeCycleCallBackImpl {

    @Override
    public void onMainTaskEnd(long taskId, String category, WTCTaskStatus status, List<Long> subTaskIds) {
        super.onMainTaskEnd(taskId, category, status, subTaskIds);
        SettleTaskHandleService.getInstance().updateSettleStatus(category, taskId);
    }
}
