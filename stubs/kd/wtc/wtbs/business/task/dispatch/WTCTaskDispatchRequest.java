/* Stand-in for the sibling module's task framework: the request that dispatches one saved sub-task (shard). */
package kd.wtc.wtbs.business.task.dispatch;

public class WTCTaskDispatchRequest {

    private final ShardingTask shardingTask;

    public WTCTaskDispatchRequest(long taskId, long subTaskId, String category) {
        this.shardingTask = new ShardingTask(taskId, subTaskId, category);
    }

    public ShardingTask getShardingTask() {
        return shardingTask;
    }

    /** The sub-task that the request dispatches. */
    public static class ShardingTask {

        private final long taskId;
        private final long subTaskId;
        private final String category;

        public ShardingTask(long taskId, long subTaskId, String category) {
            this.taskId = taskId;
            this.subTaskId = subTaskId;
            this.category = category;
        }

        public long getTaskId() {
            return taskId;
        }

        public long getSubTaskId() {
            return subTaskId;
        }

        public String getCategory() {
            return category;
        }
    }
}
