/*
 * Stand-in for the sibling module's task framework: the business view of a task's status (running,
 * ended, terminated), read from the stored task status; the sign is what business code maps on.
 */
package kd.wtc.wtbs.business.task.common;

public enum WTCTaskBusinessStatusEnum {

    RUNNING("1"),
    FINISHED("2"),
    TERMINATED("3");

    private final String sign;

    WTCTaskBusinessStatusEnum(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }

    public static WTCTaskBusinessStatusEnum of(WTCTaskStatus status) {
        if (status == WTCTaskStatus.TERMINATED) {
            return TERMINATED;
        }
        return status != null && status.isEnd() ? FINISHED : RUNNING;
    }
}
