/* Stand-in for the platform's permission constants: the ids that callers hand to the permission service. */
package kd.bos.permission.constant;

public final class PermApiConst {

    /** The entry id of the third security strategy of the three-role model. */
    public static final Long THREE_STRATEGY_3_SECURITY_ENTRYID = 3L;

    private PermApiConst() {
    }
}
