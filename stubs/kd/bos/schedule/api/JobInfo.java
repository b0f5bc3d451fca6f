/* Stand-in for the platform scheduler's job description: the class to run and its parameters. */
package kd.bos.schedule.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only a name, app id, task class and parameters; the platform's job description also
 * carries others, such as the job type and the run-as user.
 */
public class JobInfo {

    private String name;
    private String appId;
    private String taskClassname;
    private Map<String, Object> params = new HashMap<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTaskClassname() {
        return taskClassname;
    }

    public void setTaskClassname(String taskClassname) {
        this.taskClassname = taskClassname;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
