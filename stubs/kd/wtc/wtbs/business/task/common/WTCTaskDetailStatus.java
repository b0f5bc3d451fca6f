/*
 * Stand-in for the sibling module's task framework: the state of one task detail (one attendance
 * file in a task), stored as its code. Sharding saves the details as ACCOUNTING.
 */
package kd.wtc.wtbs.business.task.common;

public enum WTCTaskDetailStatus {

    NOT_ACCOUNT("A"),
    ACCOUNTING("B"),
    SUCCESS("C"),
    FAIL("D");

    public final String code;

    WTCTaskDetailStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static WTCTaskDetailStatus from(String code) {
        for (WTCTaskDetailStatus status : values()) {
            if (status.code.equals(code)) {
                return status;
            }
        }
        return null;
    }
}
