/*
 * Stand-in for the sibling module's unit of an attendance item: the code that an item's field
 * "unit" holds.
 */
package kd.wtc.wtbs.common.enums;

public enum AttitemUnitEnum {

    DAY("day"),
    HOUR("hour"),
    MINUTE("minute"),
    SECOND("second"),
    TIME("time");

    private final String unit;

    AttitemUnitEnum(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    /** The unit whose code is given, or null for an unknown code. */
    public static AttitemUnitEnum of(String unit) {
        for (AttitemUnitEnum value : values()) {
            if (value.unit.equals(unit)) {
                return value;
            }
        }
        return null;
    }
}
