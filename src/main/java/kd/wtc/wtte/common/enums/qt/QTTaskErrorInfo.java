/*
 * Lists the refusals of a quota task start request, each pairing a fixed error code, QT001 to
 * QT010, with a text that is localized when it is loaded.
 */
package kd.wtc.wtte.common.enums.qt;

import kd.bos.dataentity.resource.ResManager;

/**
 * Why a quota task start request is refused, in the order the request is checked.
 */
public enum QTTaskErrorInfo {

    GEN_MODE_LACK("QT001", new Desc("生成方式不能为空。", "QTTaskErrorInfo_0")),
    GEN_MODE_FORMAT("QT002", new Desc("生成方式只能为A或B。", "QTTaskErrorInfo_1")),
    CAL_PERIOD_LACK("QT003", new Desc("核算期间不能为空。", "QTTaskErrorInfo_2")),
    /**
     * Mode A expects a four-digit year. Mode B expects a year and a two-digit month joined by a
     * hyphen.
     */
    CAL_PERIOD_FORMAT("QT004", new Desc("核算期间格式错误：生成方式为A时为yyyy，为B时为yyyy-MM。", "QTTaskErrorInfo_3")),
    QT_TIE_PLAN_ID_LACK("QT005", new Desc("定额核算方案不能为空。", "QTTaskErrorInfo_4")),
    TIE_PLAN_ID_LACK("QT006", new Desc("考勤核算方案不能为空。", "QTTaskErrorInfo_5")),
    ATT_FILE_BO_ID_LACK("QT007", new Desc("考勤档案不能为空。", "QTTaskErrorInfo_6")),
    ATT_FILE_BO_ID_NOT_FOUND("QT008", new Desc("未找到考勤档案。", "QTTaskErrorInfo_7")),
    QT_TYPE_ID_LACK("QT009", new Desc("定额类型不能为空。", "QTTaskErrorInfo_8")),
    QT_TYPE_ID_NOT_MATCH("QT010", new Desc("没有与生成方式相符的定额类型。", "QTTaskErrorInfo_9"));

    /**
     * Public final fields, with no getters, so callers read errorCode and desc directly.
     */
    public final String errorCode;
    public final Desc desc;

    QTTaskErrorInfo(String errorCode, Desc desc) {
        this.errorCode = errorCode;
        this.desc = desc;
    }

    /** A localized text: its default and its resource key. */
    public static final class Desc {

        private final String text;
        private final String resourceId;

        Desc(String text, String resourceId) {
            this.text = text;
            this.resourceId = resourceId;
        }

        /**
         * Loads the text again on every call, in the current language, from the wtc-wtte-business
         * project, with the Chinese default as the fallback.
         */
        public String loadKDString() {
            return ResManager.loadKDString(text, resourceId, "wtc-wtte-business");
        }
    }
}
