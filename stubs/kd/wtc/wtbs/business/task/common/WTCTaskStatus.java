/* Stand-in for the sibling module's task status codes. */
package kd.wtc.wtbs.business.task.common;

public enum WTCTaskStatus {

    NEW("A", false),
    RUNNING("B", false),
    ALL_FINISHED("C", true),
    PARTIALLY_FINISHED("D", true),
    ALL_ERROR("E", true),
    TERMINATING("F", false),
    TERMINATED("G", true);

    public final String code;
    private final boolean end;

    WTCTaskStatus(String code, boolean end) {
        this.code = code;
        this.end = end;
    }

    public String getCode() {
        return code;
    }

    public boolean isEnd() {
        return end;
    }

    public static WTCTaskStatus from(String code) {
        for (WTCTaskStatus status : values()) {
            if (status.code.equals(code)) {
                return status;
            }
        }
        throw new IllegalArgumentException("Unknown task status " + code);
    }
}
