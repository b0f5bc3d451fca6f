/*
 * Stand-in for the sibling module's calculation status; the store writes it as its code, the same
 * code as the task status of the same name.
 */
package kd.wtc.wtbs.business.caltask.common;

public enum WTCCalStatus {

    RUNNING("B");

    public final String code;

    WTCCalStatus(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
