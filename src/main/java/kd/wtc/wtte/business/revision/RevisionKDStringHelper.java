/*
 * Builds the localized messages of the revision checks, each through ResManager.loadKDString from
 * a Chinese default text, a resource key numbered RevisionKDStringHelper_0 to _22 and one resource
 * group. The checks in the valite.imp package pass these texts either to fail, which puts them
 * into both the row's failreason and the message list, or straight into the list. Methods that
 * take a file number or a bill number fill the {0} and {1} placeholders of their text in argument
 * order.
 */
package kd.wtc.wtte.business.revision;

import kd.bos.dataentity.resource.ResManager;

/**
 * Texts of the day-detail and period revisions: import checks, entry form notifications and the
 * save checks.
 */
public final class RevisionKDStringHelper {

    /**
     * Every key of this class is looked up under this resource group, so changing it cuts all the
     * texts off from their translations.
     */
    private static final String PROJECT = "wtc-wtte-business";

    /**
     * The constructor is private so that the class stays a holder of static methods only.
     */
    private RevisionKDStringHelper() {
    }

    /**
     * Each key belongs to exactly one default text, and the translation is found by that key.
     */
    public static String notZero() {
        return ResManager.loadKDString("调整值不能为0。", "RevisionKDStringHelper_0", PROJECT);
    }

    public static String attItemEmpty() {
        return ResManager.loadKDString("考勤项目不存在。", "RevisionKDStringHelper_1", PROJECT);
    }

    public static String attitemTypeError() {
        return ResManager.loadKDString("考勤项目的类型不允许调整。", "RevisionKDStringHelper_2", PROJECT);
    }

    public static String attitemTypeToError() {
        return ResManager.loadKDString("转入考勤项目的类型不允许调整。", "RevisionKDStringHelper_3", PROJECT);
    }

    public static String orginAttitemError() {
        return ResManager.loadKDString("原生考勤项目不允许调整。", "RevisionKDStringHelper_4", PROJECT);
    }

    public static String orginAttitemToError() {
        return ResManager.loadKDString("转入考勤项目不能是原生考勤项目。", "RevisionKDStringHelper_5", PROJECT);
    }

    public static String saveAttitemError() {
        return ResManager.loadKDString("考勤项目未存储，不允许调整。", "RevisionKDStringHelper_6", PROJECT);
    }

    public static String saveAttitemToError() {
        return ResManager.loadKDString("转入考勤项目未存储，不允许调整。", "RevisionKDStringHelper_7", PROJECT);
    }

    public static String valiteAttitem() {
        return ResManager.loadKDString("考勤项目未启用。", "RevisionKDStringHelper_8", PROJECT);
    }

    public static String valiteAttitemTo() {
        return ResManager.loadKDString("转入考勤项目未启用。", "RevisionKDStringHelper_9", PROJECT);
    }

    /**
     * RevisionAttItemValiteImp uses this when the chosen items of one row carry more than one
     * unit.
     */
    public static String notSameAttItemUnit() {
        return ResManager.loadKDString("同一行的考勤项目单位必须相同。", "RevisionKDStringHelper_10", PROJECT);
    }

    public static String dateEmpty() {
        return ResManager.loadKDString("请先填写开始日期和结束日期。", "RevisionKDStringHelper_11", PROJECT);
    }

    /**
     * RevisionAttItemValiteImp uses this when a move row's source item and target item differ in
     * unit.
     */
    public static String notSameUnit() {
        return ResManager.loadKDString("转出和转入考勤项目的单位必须相同。", "RevisionKDStringHelper_12", PROJECT);
    }

    public static String sameItem() {
        return ResManager.loadKDString("转出和转入考勤项目不能相同。", "RevisionKDStringHelper_13", PROJECT);
    }

    public static String attOrgEmpty() {
        return ResManager.loadKDString("请先选择考勤管理组织。", "RevisionKDStringHelper_14", PROJECT);
    }

    /**
     * RevisionLeastOneValiteImp adds this to the list directly, because there is no row to mark.
     */
    public static String leastOne() {
        return ResManager.loadKDString("请至少填写一行调整记录。", "RevisionKDStringHelper_15", PROJECT);
    }

    /**
     * The file's number fills {0}; RevisionAttFileUseAbleValiteImp passes the file's number field.
     */
    public static String attFileNotUsable(String attFileNumber) {
        return ResManager.loadKDString("考勤档案{0}不可用。", "RevisionKDStringHelper_16", PROJECT, attFileNumber);
    }

    /**
     * RevisionAcrossAttFileVailteImp uses this when no single version of the file covers all of a
     * row's dates.
     */
    public static String acrossAttFile(String attFileNumber) {
        return ResManager.loadKDString("考勤档案{0}：调整日期跨越了考勤档案的多个版本。", "RevisionKDStringHelper_17", PROJECT,
                attFileNumber);
    }

    /**
     * RevisionFreezeValiteImp uses this when a row's dates overlap the file's frozen range.
     */
    public static String frozen(String attFileNumber) {
        return ResManager.loadKDString("考勤档案{0}：调整日期在冻结范围内。", "RevisionKDStringHelper_18", PROJECT, attFileNumber);
    }

    /**
     * RevisionStopValiteImp uses this when a row starts before its file's start date or ends after
     * its file's end date.
     */
    public static String attFileStop(String attFileNumber) {
        return ResManager.loadKDString("考勤档案{0}：调整日期不在档案的考勤日期内。", "RevisionKDStringHelper_19", PROJECT,
                attFileNumber);
    }

    /**
     * RevisionAttFileTagValiteImp uses this when the tag's attendstatus is not the normal code.
     */
    public static String attTagNotNormal(String attFileNumber) {
        return ResManager.loadKDString("考勤档案{0}的考勤状态不是正常考勤。", "RevisionKDStringHelper_20", PROJECT, attFileNumber);
    }

    /**
     * RevisionAttFilePerValiteImp uses this when the data permission service refuses the file.
     */
    public static String noAttFilePerm(String attFileNumber) {
        return ResManager.loadKDString("无考勤档案{0}的权限。", "RevisionKDStringHelper_21", PROJECT, attFileNumber);
    }

    /**
     * {0} takes the file number and {1} takes the number of the conflicting reset bill, in the
     * order that RevisionResetValiteImp passes them.
     */
    public static String resetConflict(String attFileNumber, String billNumber) {
        return ResManager.loadKDString("考勤档案{0}：与重置单{1}的日期和考勤项目重叠。", "RevisionKDStringHelper_22", PROJECT,
                attFileNumber, billNumber);
    }
}
