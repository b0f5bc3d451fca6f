package kd.wtc.wtte.business.tietask.enums;

/**
 * Why an attendance calculation run was not started.
 */
public enum TieTaskErrorCode {

    /** No attendance file is valid in the calculation range. */
    ERROR_CODE_006("006");

    private final String code;

    TieTaskErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
