/*
 * Stand-in for the sibling module's task framework: the executor of one sub-task (shard). The
 * main executor runs it with mainTaskId, subTaskId, category and params; a sub-task whose stop was
 * requested goes to onSubTaskTerminatedBeforeExecute, any other is marked running and executed
 * with the details that doGetShardingDetailList gives. WTCShardingTaskHelper keeps the stop
 * requests and the progress that shards report, in this process.
 */
package kd.wtc.wtbs.business.task.executor;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;

public abstract class WTCShardingAbleTask extends AbstractTask {

    @Override
    @SuppressWarnings("unchecked")
    public void execute(RequestContext requestContext, Map<String, Object> jobParams) throws KDException {
        WTCTaskParam taskParam = new WTCTaskParam();
        taskParam.setMainTaskId(Long.parseLong(String.valueOf(jobParams.get("mainTaskId"))));
        taskParam.setTaskId(Long.parseLong(String.valueOf(jobParams.get("subTaskId"))));
        taskParam.setCategory(String.valueOf(jobParams.get("category")));
        Object params = jobParams.get("params");
        taskParam.setParams(params instanceof Map ? new HashMap<>((Map<String, Object>) params) : new HashMap<>());
        if (WTCShardingTaskHelper.isStop(taskParam.getTaskId()) && !onSubTaskTerminatedBeforeExecute(taskParam)) {
            return;
        }
        WTCCalSubTaskEntity running = new WTCCalSubTaskEntity();
        running.setId(taskParam.getTaskId());
        running.setSubTaskStatus(WTCSubTaskStatus.RUNNING);
        running.setStartDate(new Date());
        WTCTaskServiceHelper.updateTaskSub(taskParam.getCategory(), running);
        taskParam.setTaskShardingDetails(doGetShardingDetailList(taskParam.getMainTaskId(), taskParam.getTaskId(),
                taskParam.getCategory()));
        execute(requestContext, taskParam);
    }

    protected abstract void execute(RequestContext requestContext, WTCTaskParam taskParam);

    /** Called for a sub-task whose stop was requested before it ran; returns whether it runs all the same. */
    protected boolean onSubTaskTerminatedBeforeExecute(WTCTaskParam taskParam) {
        return false;
    }

    protected abstract List<Object> doGetShardingDetailList(long mainTaskId, long subTaskId, String category);

    /** The stop requests and the reported progress of the sub-tasks. */
    public static final class WTCShardingTaskHelper {

        private static final Set<Long> STOPPED = ConcurrentHashMap.newKeySet();
        private static final Map<Long, Integer> PROGRESS = new ConcurrentHashMap<>();

        private WTCShardingTaskHelper() {
        }

        public static void stop(long subTaskId) {
            STOPPED.add(subTaskId);
        }

        public static boolean isStop(Long subTaskId) {
            return subTaskId != null && STOPPED.contains(subTaskId);
        }

        public static void reportProgress(Long subTaskId, int progress) {
            PROGRESS.put(subTaskId, progress);
        }
    }
}
