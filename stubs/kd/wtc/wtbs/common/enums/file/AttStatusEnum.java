/*
 * Stand-in for the sibling module's attendance status of a file's attendance tag: the code that
 * the tag's field "attendstatus" holds (wtp_atttag, see schema/sibling-lookups.sql).
 */
package kd.wtc.wtbs.common.enums.file;

public enum AttStatusEnum {

    /** Normal attendance. */
    ATT_NORMAL("1");

    private final String code;

    AttStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
