/*
 * Gives every tip, caption and task description of the attendance settlement forms and checks in
 * the current language. Each method loads a Chinese default under its own resource key in the
 * wtc-wtte-business project. The settlement texts go through text, which then fills the %s
 * placeholders with the method's arguments in the order given. Once a translation exists, the key
 * decides what is shown, so changing a default text alone does not change a translated text.
 */
package kd.wtc.wtte.common.constants;

import kd.bos.dataentity.resource.ResManager;

/**
 * Texts of the attendance settlement and calculation tasks.
 */
public final class AttSettleKDString {

    /**
     * Every key in this class is looked up in this project, so a key moved to another project
     * would no longer find these texts.
     */
    private static final String PROJECT = "wtc-wtte-business";

    /**
     * Only static methods, so the class is never instantiated.
     */
    private AttSettleKDString() {
    }

    /**
     * Loaded directly rather than through text, so this text is never passed to String.format and
     * takes no arguments.
     */
    public static String getServiceError() {
        return ResManager.loadKDString("服务异常，请稍后重试。", "AttSettleKDString_0", PROJECT);
    }

    // ---------------------------------------------------------------- attendance settlement (settle/)

    private static String text(String text, String key, Object... args) {
        // String.format puts args into the %s placeholders in order. A translation must keep one
        // %s for each argument, in the same order, because a placeholder with no matching argument
        // makes String.format throw.
        return String.format(ResManager.loadKDString(text, key, PROJECT), args);
    }

    /**
     * The only tip in this group that reports success: the settlement itself finished, and the tip
     * only warns about the deleted record.
     */
    public static String empDeletedTips() {
        return text("结算成功，但该人员的任职经历已被删除。", "AttSettleKDString_100");
    }

    public static String getTaskRunErrorTips() {
        return text("结算执行异常，请稍后重试。", "AttSettleKDString_101");
    }

    public static String getAttFileIsDiscardTips() {
        return text("考勤档案已废弃，不执行结算。", "AttSettleKDString_102");
    }

    public static String getAffiliateAdminOrgAndPerPeriodNotMatchTips() {
        return text("考勤档案的行政组织与人员考勤期间不匹配，不执行结算。", "AttSettleKDString_103");
    }

    /**
     * These six tips come in pairs (frozen/unfrozen, sealed/unsealed, locked/unlocked). Each says
     * that every selected period is already in the state the chosen action would produce.
     */
    public static String getAllPerAttPeriodHasBeenSettleTips() {
        return text("所选人员考勤期间均已冻结。", "AttSettleKDString_104");
    }

    public static String getAllPerAttPeriodHasBeenUnFrozenTips() {
        return text("所选人员考勤期间均未冻结。", "AttSettleKDString_105");
    }

    public static String getAllPerAttPeriodHasBeenSealedTips() {
        return text("所选人员考勤期间均已封存。", "AttSettleKDString_106");
    }

    public static String getAllPerAttPeriodHasBeenUnSealedTips() {
        return text("所选人员考勤期间均未封存。", "AttSettleKDString_107");
    }

    public static String getAllPerAttPeriodHasBeenLockedTips() {
        return text("所选人员考勤期间均已锁定。", "AttSettleKDString_108");
    }

    public static String getAllPerAttPeriodHasBeenUnLockedTips() {
        return text("所选人员考勤期间均未锁定。", "AttSettleKDString_109");
    }

    public static String getSelectedFileWithinSelectedPeriodErrorTips() {
        return text("所选考勤档案在所选范围内没有人员考勤期间，不执行结算。", "AttSettleKDString_110");
    }

    /**
     * Refers to unsealed periods; the next tip is the same refusal for sealed periods.
     */
    public static String getSelectedFileHaveEarliestUnsealedPeriodErrorTips() {
        return text("所选考勤档案没有未封存的人员考勤期间。", "AttSettleKDString_111");
    }

    public static String getAttFileIfHaslatestStoragedPeriodErrorTips() {
        return text("所选考勤档案没有已封存的人员考勤期间。", "AttSettleKDString_112");
    }

    /**
     * The period name goes first and the period in brackets second. For example, ("PA01", "Period
     * A") gives 所选期间不是最近封存的期间，请先处理期间PA01（Period A）。
     */
    public static String getSelectedPeriodIsLatesStoredPeriodErrorTips(String perAttPeriodName, String periodName) {
        return text("所选期间不是最近封存的期间，请先处理期间%s（%s）。", "AttSettleKDString_113", perAttPeriodName, periodName);
    }

    /**
     * Unsealing starts from the latest sealed period. The four tips below instead start freezing,
     * unfreezing, sealing and locking from the earliest unsealed period. All of them take the same
     * two arguments in the same order.
     */
    public static String getSelectedPeriodIsEarliestUnsealedPeriodByUnSealErrorTips(String perAttPeriodName,
                                                                                   String periodName) {
        return text("只能从最近封存的期间%s（%s）开始解封。", "AttSettleKDString_114", perAttPeriodName, periodName);
    }

    public static String getSelectedPeriodIsEarliestUnsealedPeriodErrorTips(String perAttPeriodName, String periodName) {
        return text("所选期间不是最早未封存的期间，请先处理期间%s（%s）。", "AttSettleKDString_115", perAttPeriodName, periodName);
    }

    public static String getSelectedPeriodIsEarliestUnsealedPeriodByFrozenErrorTips(String perAttPeriodName,
                                                                                    String periodName) {
        return text("只能从最早未封存的期间%s（%s）开始冻结。", "AttSettleKDString_116", perAttPeriodName, periodName);
    }

    public static String getSelectedPeriodIsEarliestUnsealedPeriodByUnFrozenErrorTips(String perAttPeriodName,
                                                                                      String periodName) {
        return text("只能从最早未封存的期间%s（%s）开始解冻。", "AttSettleKDString_117", perAttPeriodName, periodName);
    }

    public static String getSelectedPeriodIsEarliestUnsealedPeriodBySealErrorTips(String perAttPeriodName,
                                                                                  String periodName) {
        return text("只能从最早未封存的期间%s（%s）开始封存。", "AttSettleKDString_118", perAttPeriodName, periodName);
    }

    public static String getSelectedPeriodIsEarliestUnsealedPeriodByLockedErrorTips(String perAttPeriodName,
                                                                                    String periodName) {
        return text("只能从最早未封存的期间%s（%s）开始锁定。", "AttSettleKDString_119", perAttPeriodName, periodName);
    }

    /**
     * Both permission tips refuse for lack of data permission on the pending period. This one
     * refuses the settlement, and the next one refuses the release.
     */
    public static String getUserHavePermissionForPeriodToBeFrozenErrorTips() {
        return text("没有待处理期间的数据权限，不执行结算。", "AttSettleKDString_120");
    }

    public static String getUserHaveNoAuthCannotUnLockErrorTips() {
        return text("没有待处理期间的数据权限，不能解除。", "AttSettleKDString_121");
    }

    /**
     * Here the latest sealed period is not sealed. The next tip covers the case where there is no
     * sealed period at all.
     */
    public static String getPeriodToBeUnsealHasBeenSealErrorTips() {
        return text("最近封存的期间未封存，不执行解封。", "AttSettleKDString_122");
    }

    public static String getPeriodToBeFrozenHasBeenSealedErrorTips() {
        return text("没有已封存的期间，不执行解封。", "AttSettleKDString_123");
    }

    public static String getHaveNoCalculateDate() {
        return text("考勤档案尚未核算，没有可锁定的日期。", "AttSettleKDString_124");
    }

    public static String getOnlyLockLastNotStoredPeriodErrorTips(String perAttPeriodName, String periodName) {
        return text("只能锁定最早未封存的期间%s（%s）。", "AttSettleKDString_125", perAttPeriodName, periodName);
    }

    /**
     * The date comes in as a ready-made string; none of these lock tips format a Date themselves,
     * so the caller chooses how it looks.
     */
    public static String getNoNeedLockAgain(String date) {
        return text("已锁定至%s，无需再次锁定。", "AttSettleKDString_126", date);
    }

    public static String getNoCalculateErrTips(String date) {
        return text("考勤只核算至%s，不能锁定之后的日期。", "AttSettleKDString_127", date);
    }

    public static String getPlanStartDateBeforeAttFileStartDateErrorTips(String date) {
        return text("锁定日期早于考勤档案的开始日期%s。", "AttSettleKDString_128", date);
    }

    /**
     * The start date fills the first %s and the end date the second.
     */
    public static String getPeriodNotExistErrorTips(String startDate, String endDate) {
        return text("%s至%s没有人员考勤期间，不能锁定至目标日期。", "AttSettleKDString_129", startDate, endDate);
    }

    public static String getLockErrTips() {
        return text("没有可锁定的人员考勤期间。", "AttSettleKDString_130");
    }

    public static String getLockPartErrorTips(String date) {
        return text("只锁定至%s，考勤核算未完成。", "AttSettleKDString_131", date);
    }

    public static String getLockDateRangeHaveNoAttTotalBaseErrorTips() {
        return text("锁定范围内有期间没有考勤汇总数据，不能锁定。", "AttSettleKDString_132");
    }

    /**
     * Captions rather than sentences, so they end without a full stop.
     */
    public static String getAttSettleAddCaption() {
        return text("新增考勤结算", "AttSettleKDString_133");
    }

    public static String getAttSettleText() {
        return text("考勤结算", "AttSettleKDString_134");
    }

    /**
     * The settle type text is placed inside full-width quotation marks.
     */
    public static String getShortCutSettleAuthTips(String settleType) {
        return text("没有“%s”的权限。", "AttSettleKDString_135", settleType);
    }

    public static String getNoErrorFileWithAuthErrorTips() {
        return text("没有可结算且有权限的考勤档案。", "AttSettleKDString_136");
    }

    /**
     * The arguments fill the text in order. For example, ("冻结", "S-01", "解冻") gives
     * 由冻结结算S-01快捷发起的解冻.
     */
    public static String getShortCutSettleDescription(String oldSettleType, String oldNumber, String newSettleType) {
        return text("由%s结算%s快捷发起的%s", "AttSettleKDString_137", oldSettleType, oldNumber, newSettleType);
    }

    public static String getShortCutSettleTypeErrorTips() {
        return text("按人员锁定或解锁时，结算期间不能为空。", "AttSettleKDString_138");
    }

    /**
     * Same wording as the next method, which wraps it in full-width brackets so it can be appended
     * after another text.
     */
    public static String getUnStorageAndUnlockTips() {
        return text("解封并解锁", "AttSettleKDString_139");
    }

    public static String getUnStorageAndUnlockBracketTips() {
        return text("（解封并解锁）", "AttSettleKDString_140");
    }

    /**
     * Ends with a full-width colon so that another text can follow it.
     */
    public static String getReExecuteDescription() {
        return text("重新执行结算：", "AttSettleKDString_141");
    }

    public static String getTaskRunningTips() {
        return text("结算任务正在执行，请稍后查看。", "AttSettleKDString_142");
    }

    public static String getTaskTerminatingTips() {
        return text("结算任务正在终止，请稍后查看。", "AttSettleKDString_143");
    }

    /**
     * The four tips below prompt for empty form fields before a settlement can start: the
     * organization, the periods, the lock end date and the unlock begin date.
     */
    public static String getOrgIsEmptyErrorTips() {
        return text("请先选择考勤管理组织。", "AttSettleKDString_144");
    }

    public static String getPeriodEntryIsEmptyTips() {
        return text("请选择结算期间。", "AttSettleKDString_145");
    }

    public static String getLockEndDateIsEmptyTips() {
        return text("请填写锁定截止日期。", "AttSettleKDString_146");
    }

    public static String getLockBeginDateIsEmptyTips() {
        return text("请填写解锁开始日期。", "AttSettleKDString_147");
    }
}
