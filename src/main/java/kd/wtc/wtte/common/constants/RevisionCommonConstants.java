package kd.wtc.wtte.common.constants;

/**
 * Keys shared by the revision forms and the save checks.
 */
public interface RevisionCommonConstants {

    /** The entry row field that holds why a save check failed the row. */
    String FAIL_REASON = "failreason";
}
