package kd.wtc.wtte.common.enums.qt;

/**
 * The range that picks a quota detail's date: its generation period (1) or its use period (2).
 */
public enum QTDetailScopeEnum {

    DETAIL_GENSCOPE("1"),
    DETAIL_USESCOPE("2");

    private final String code;

    QTDetailScopeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The scope with this code, or null for an unknown code. */
    public static QTDetailScopeEnum getCode(String code) {
        for (QTDetailScopeEnum scope : values()) {
            if (scope.code.equals(code)) {
                return scope;
            }
        }
        return null;
    }
}
