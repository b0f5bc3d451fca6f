/*
 * Stand-in for the sibling module's choices of the attendance record filters: ALL ("0") is the
 * choice that sets no condition.
 */
package kd.wtc.wtbs.common.enums;

public enum AttrecordOperEnmus {

    ALL("0");

    private final String number;

    AttrecordOperEnmus(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
