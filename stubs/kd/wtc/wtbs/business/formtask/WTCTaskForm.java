/*
 * Stand-in for the sibling module's task form: what the progress dialog of a distributed task
 * shows and runs (caption, callbacks, the request and its sub-task dispatch requests, and the
 * error and warning messages of its checks), as a plain bean.
 */
package kd.wtc.wtbs.business.formtask;

import java.util.List;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;

public class WTCTaskForm {

    private String type;
    private String caption;
    private CloseCallBack closeCallBack;
    private boolean canStop;
    private boolean canBackground;
    private String clickClassName;
    private Map<String, Object> customParams;
    private WTCTaskRequest taskRequest;
    private List<WTCTaskDispatchRequest> subTaskDispatchRequestList;
    private String errMsg;
    private String warnMsg;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public boolean isCanStop() {
        return canStop;
    }

    public void setCanStop(boolean canStop) {
        this.canStop = canStop;
    }

    public boolean isCanBackground() {
        return canBackground;
    }

    public void setCanBackground(boolean canBackground) {
        this.canBackground = canBackground;
    }

    public String getClickClassName() {
        return clickClassName;
    }

    public void setClickClassName(String clickClassName) {
        this.clickClassName = clickClassName;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public WTCTaskRequest getTaskRequest() {
        return taskRequest;
    }

    public void setTaskRequest(WTCTaskRequest taskRequest) {
        this.taskRequest = taskRequest;
    }

    public List<WTCTaskDispatchRequest> getSubTaskDispatchRequestList() {
        return subTaskDispatchRequestList;
    }

    public void setSubTaskDispatchRequestList(List<WTCTaskDispatchRequest> subTaskDispatchRequestList) {
        this.subTaskDispatchRequestList = subTaskDispatchRequestList;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getWarnMsg() {
        return warnMsg;
    }

    public void setWarnMsg(String warnMsg) {
        this.warnMsg = warnMsg;
    }
}
