/* Stand-in for the sibling module's task framework: the status of a sub-task (one shard), stored as its code. */
package kd.wtc.wtbs.business.task.common;

public enum WTCSubTaskStatus {

    NEW("A"),
    RUNNING("B"),
    FINISHED("C"),
    ERROR("D"),
    TERMINATED("E");

    public final String code;

    WTCSubTaskStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static WTCSubTaskStatus from(String code) {
        for (WTCSubTaskStatus status : values()) {
            if (status.code.equals(code)) {
                return status;
            }
        }
        return null;
    }
}
