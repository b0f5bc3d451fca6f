package kd.sdk.wtc.wtte.business.qttask;

import java.io.Serializable;

/**
 * The answer to a quota task start request: whether the task was started and its id, or the error
 * code and message of the refused request.
 */
public class QTTaskStartRes implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private long taskId;
    private String errCode;
    private String errMsg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
