package kd.wtc.wtte.common.enums.attsettle;

/**
 * How a lock or unlock settlement picks its range: by the settlement period or up to (from) an
 * exact date (the form's "lockway").
 */
public enum LockModeEnum {

    BYPERIOD("1"),
    BYEXACTDATE("2");

    private final String lockMode;

    LockModeEnum(String lockMode) {
        this.lockMode = lockMode;
    }

    public String getLockMode() {
        return lockMode;
    }
}
