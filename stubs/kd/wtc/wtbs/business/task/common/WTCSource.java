/* Stand-in for the sibling module's task framework: where a task comes from (stored as its code). */
package kd.wtc.wtbs.business.task.common;

public enum WTCSource {

    MANUAL("A"),
    SCHEDULE("B");

    public final String code;

    WTCSource(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
