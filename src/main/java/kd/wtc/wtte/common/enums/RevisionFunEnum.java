package kd.wtc.wtte.common.enums;

/**
 * The two kinds of revision: of day details and of period results. The code picks the reset
 * entity that RevisionInitData searches for conflicting bills.
 */
public enum RevisionFunEnum {

    DAY("day"),
    PERIOD("period");

    private final String code;

    RevisionFunEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
