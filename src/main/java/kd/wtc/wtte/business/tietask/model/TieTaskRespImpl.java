package kd.wtc.wtte.business.tietask.model;

import kd.sdk.wtc.wtte.business.tietask.TieTaskResp;
import kd.wtc.wtte.business.tietask.enums.TieTaskErrorCode;

/**
 * The answer of an attendance calculation run: passed (no task yet), started with a task id, or
 * stopped with an error code.
 */
public class TieTaskRespImpl implements TieTaskResp {

    private final boolean status;
    private final long taskId;
    private final TieTaskErrorCode errorCode;

    /** A passed check: the run goes on. */
    public TieTaskRespImpl() {
        this(true, 0L, null);
    }

    /** A started run and its task id. */
    public TieTaskRespImpl(long taskId) {
        this(true, taskId, null);
    }

    /** A run that was not started, and why. */
    public TieTaskRespImpl(TieTaskErrorCode errorCode) {
        this(false, 0L, errorCode);
    }

    private TieTaskRespImpl(boolean status, long taskId, TieTaskErrorCode errorCode) {
        this.status = status;
        this.taskId = taskId;
        this.errorCode = errorCode;
    }

    @Override
    public boolean getStatus() {
        return status;
    }

    @Override
    public long getTaskId() {
        return taskId;
    }

    @Override
    public String getErrorCode() {
        return errorCode == null ? null : errorCode.getCode();
    }
}
