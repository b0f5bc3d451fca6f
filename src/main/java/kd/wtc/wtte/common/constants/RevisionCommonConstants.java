package kd.wtc.wtte.common.constants;

/**
 * Field keys of the revision bills' entry rows, shared by the revision forms and the save checks.
 */
public interface RevisionCommonConstants {

    String ENTRY_ENTITY = "entryentity";
    String ATT_FILE_BASE = "attfilebase";
    String ATT_ITEM = "attitem";
    String ATT_ITEM_TO = "attitemto";
    String START_DATE = "startdate";
    String END_DATE = "enddate";
    String FAIL_REASON = "failreason";
}
