package kd.sdk.wtc.wtte.business.tietask;

/**
 * The answer to a request for an attendance calculation run: whether it was started, the task id
 * (the run's serial number) and, when it was not started, the error code.
 */
public interface TieTaskResp {

    boolean getStatus();

    long getTaskId();

    String getErrorCode();
}
