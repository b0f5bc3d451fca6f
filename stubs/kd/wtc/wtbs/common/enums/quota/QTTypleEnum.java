/*
 * Stand-in for the sibling module's quota type generation kinds: the code stored in a quota type's
 * gentype, A for fixed (periodic) types and B for dynamic ones.
 */
package kd.wtc.wtbs.common.enums.quota;

public enum QTTypleEnum {

    FIX_TYPLE("A"),
    DY_TYPLE("B");

    private final String code;

    QTTypleEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
