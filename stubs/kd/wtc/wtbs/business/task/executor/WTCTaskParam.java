/* Stand-in for the sibling module's task framework: what one shard's executor gets (main task, sub-task, category, parameters, details). */
package kd.wtc.wtbs.business.task.executor;

import java.util.List;
import java.util.Map;

public class WTCTaskParam {

    private long mainTaskId;
    private long taskId;
    private String category;
    private Map<String, Object> params;
    private List<Object> taskShardingDetails;

    public long getMainTaskId() {
        return mainTaskId;
    }

    public void setMainTaskId(long mainTaskId) {
        this.mainTaskId = mainTaskId;
    }

    /** The id of the sub-task (shard). */
    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public List<Object> getTaskShardingDetails() {
        return taskShardingDetails;
    }

    public void setTaskShardingDetails(List<Object> taskShardingDetails) {
        this.taskShardingDetails = taskShardingDetails;
    }
}
