package kd.wtc.wtte.business.tietask.enums;

import kd.bos.dataentity.resource.ResManager;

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

    public String getMessage() {
        return ResManager.loadKDString("核算范围内未找到可核算的考勤档案。", "TieTaskErrorCode_0", "wtc-wtte-business");
    }
}
