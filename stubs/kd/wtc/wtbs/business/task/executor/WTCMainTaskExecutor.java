/*
 * Stand-in for the sibling module's main task executor: the job that the scheduler runs for a
 * dispatched task (parameters taskId and category). It marks the task running, runs the
 * category's shard consumer on each new sub-task in this process, and then lets the main task
 * detector end the task. A category without a consumer leaves its sub-tasks new.
 */
package kd.wtc.wtbs.business.task.executor;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.base.MainTaskDetectorImpl;
import kd.wtc.wtbs.business.task.base.TaskConfig;
import kd.wtc.wtbs.business.task.base.TaskRepositoryImpl;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;

public class WTCMainTaskExecutor extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> jobParams) throws KDException {
        long taskId = Long.parseLong(String.valueOf(jobParams.get("taskId")));
        String category = String.valueOf(jobParams.get("category"));
        WTCCalTaskEntity task = WTCTaskServiceHelper.loadTaskByTaskId(category, taskId, null);
        if (task == null || task.getTaskStatus() != null && task.getTaskStatus().isEnd()) {
            return;
        }
        task.setTaskStatus(WTCTaskStatus.RUNNING);
        task.setStartDate(new Date());
        WTCTaskInstanceHelper.getRepository(category).updateTask(task);
        Map<String, Object> params = task.getParams() == null ? new HashMap<>() : JSON.parseObject(task.getParams());
        for (WTCCalSubTaskEntity subTask : WTCTaskServiceHelper.batchLoadSubTaskByTaskId(category, taskId, null)) {
            WTCShardingAbleTask consumer = TaskConfig.newInstance(category, "consumer");
            if (consumer == null || subTask.getSubTaskStatus() != WTCSubTaskStatus.NEW) {
                continue;
            }
            Map<String, Object> shard = new HashMap<>();
            shard.put("mainTaskId", taskId);
            shard.put("subTaskId", subTask.getId());
            shard.put("category", category);
            shard.put("params", params);
            try {
                consumer.execute(requestContext, shard);
            } catch (RuntimeException e) {
                WTCCalSubTaskEntity failed = new WTCCalSubTaskEntity();
                failed.setId(subTask.getId());
                failed.setSubTaskStatus(WTCSubTaskStatus.ERROR);
                failed.setEndDate(new Date());
                WTCTaskServiceHelper.updateTaskSub(category, failed);
            }
        }
        new MainTaskDetectorImpl(TaskRepositoryImpl.getInstance()).detect(taskId, category);
    }
}
