/*
 * Supplies the quota module's user-facing messages. Each static method looks up one localized text
 * through ResManager.loadKDString using a fixed resource key, with the inline Chinese text as the
 * default, and fills any {n} placeholders from its trailing arguments. The methods share no state
 * beyond the WTC_WTTE_BUSINESS project name, so each call stands alone and call order never
 * matters. A few methods build the final text with String.format and positional %n$s markers
 * instead. The date-bearing methods convert Date values to text before substitution.
 */
package kd.wtc.wtte.business.quota;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;

/**
 * Holds only static methods; instances carry no state.
 */
public class QuotaKDStringHelper {

    /**
     * Project name passed as the third argument of every lookup. The resource keys below are
     * resolved inside it, so changing this value moves every message into a different resource
     * scope.
     */
    private static final String WTC_WTTE_BUSINESS = "wtc-wtte-business";

    /**
     * Each key, such as QuotaKDStringHelper_0, identifies the translated entry, so renaming a key
     * detaches the method from its existing translations.
     */
    public static String attFileEmpty() {
        return ResManager.loadKDString("“添加人员”不能为空。", "QuotaKDStringHelper_0", WTC_WTTE_BUSINESS);
    }

    public static String chooseData() {
        return ResManager.loadKDString("请先选择一行数据。", "QuotaKDStringHelper_1", WTC_WTTE_BUSINESS);
    }

    public static String noQuotaType(String name, String number, String quotaTypeName) {
        return ResManager.loadKDString("{0}：{1}", "QuotaKDStringHelper_2", WTC_WTTE_BUSINESS, name, number);
    }

    /**
     * The quota type name fills {0}, and the text ends with a colon that introduces a list of
     * employees following it.
     */
    public static String noQuotaTypeMsg(String quotaTypeName) {
        return ResManager.loadKDString("定额类型【{0}】未命中生成周期，请在新增信息中删除，员工如下：", "QuotaKDStringHelper_43", WTC_WTTE_BUSINESS, quotaTypeName);
    }

    public static String leastOne() {
        return ResManager.loadKDString("至少需要保留一条数据。", "QuotaKDStringHelper_3", WTC_WTTE_BUSINESS);
    }

    public static String noCycData(String name, String number, Date startDate, Date endDate) {
        return ResManager.loadKDString("{0}{1}新增定额明细的生成开始日期在定额循环周期之外，无法添加定额明细数据。", "QuotaKDStringHelper_4", WTC_WTTE_BUSINESS, name, number);
    }

    /**
     * The date is formatted to text and passed first, so it fills {0}, while name and number fill
     * {1} and {2}. The argument order, not the order of placeholders in the sentence, decides
     * where each value lands.
     */
    public static String blankCycData(String name, String number, Date geneStartDate) {
        return ResManager.loadKDString("生成日期{0}未命中{1}{2}的考勤档案下的定额方案有效周期，无法添加定额明细数据。", "QuotaKDStringHelper_5", WTC_WTTE_BUSINESS,
                WTCInteDateUtil.formatDateBySysTzAndUserFmt(geneStartDate), name, number);
    }

    /**
     * Arguments map in order: name to {0}, number to {1} and quotaTypeName to {2}, giving "name's
     * file: number ... quotaTypeName ...".
     */
    public static String noFliterQuotaType(String name, String number, String quotaTypeName) {
        return ResManager.loadKDString("{0}的考勤档案：{1}中，定额方案未包含{2}，已排除。", "QuotaKDStringHelper_6", WTC_WTTE_BUSINESS,
                name, number, quotaTypeName);
    }

    public static String errorService() {
        return ResManager.loadKDString("定额核算服务中断，请联系运维人员或稍后再试。", "QuotaKDStringHelper_7", WTC_WTTE_BUSINESS);
    }

    /**
     * msg fills the placeholder between the quote marks, so the caller's text appears quoted
     * inside the sentence.
     */
    public static String errorAddService(String msg) {
        return ResManager.loadKDString("定额明细新增失败,请联系运维人员查看”{0}“日志。", "QuotaKDStringHelper_51", WTC_WTTE_BUSINESS,
                msg);
    }

    public static String addDetailFailService() {
        return ResManager.loadKDString("明细新增异常", "QuotaKDStringHelper_52", WTC_WTTE_BUSINESS);
    }

    /**
     * Variant of the stopped-attendance message for adding details; it shows the number in
     * brackets after the name, while the adjust and extend variants below take only the name.
     */
    public static String errorAttFileTag(String name, String number) {
        return ResManager.loadKDString("{0}（{1}）已停止考勤，无法新增定额明细数据。", "QuotaKDStringHelper_8", WTC_WTTE_BUSINESS,
                name, number);
    }

    public static String errorMdfAttFileTag(String name) {
        return ResManager.loadKDString("{0}已停止考勤，无法调整定额明细数据。", "QuotaKDStringHelper_27", WTC_WTTE_BUSINESS,
                name);
    }

    public static String errorExtensionAttFileTag(String name) {
        return ResManager.loadKDString("{0}已停止考勤，无法延期定额明细数据。", "QuotaKDStringHelper_28", WTC_WTTE_BUSINESS,
                name);
    }

    public static String errorAttFileDiscard(String number) {
        return ResManager.loadKDString("员工.档案编号“{0}”已废弃，请核对。", "QuotaKDStringHelper_38", WTC_WTTE_BUSINESS,
                number);
    }

    public static String attfileOnlyOne(String name) {
        return ResManager.loadKDString("考勤档案编码{0}不唯一。", "QuotaKDStringHelper_9", WTC_WTTE_BUSINESS,
                name);
    }

    /**
     * The limit is supplied by the caller and only reported here; nothing in this method enforces
     * it.
     */
    public static String maxEntry(int num) {
        return ResManager.loadKDString("最多可添加{0}条。", "QuotaKDStringHelper_10", WTC_WTTE_BUSINESS,
                num);
    }

    /**
     * Text only: it states the accepted range, above 0 up to and including 9999 with two decimals,
     * but no value is checked here.
     */
    public static String valueFormate() {
        return ResManager.loadKDString("值请输入（0，9999]范围内的小数点后两位数值。", "QuotaKDStringHelper_11", WTC_WTTE_BUSINESS);
    }

    public static String detailEmpty() {
        return ResManager.loadKDString("不存在定额明细记录。", "QuotaKDStringHelper_12", WTC_WTTE_BUSINESS);
    }

    public static String loseEffectDetail() {
        return ResManager.loadKDString("所选明细数据已被置为“失效”状态，请更换明细数据或前往定额明细列表重新启用此明细数据。", "QuotaKDStringHelper_35",
                WTC_WTTE_BUSINESS);
    }

    public static String onlyOne(String name) {
        return ResManager.loadKDString("该调整明细记录，已在{0}中绑定，请重新选择。", "QuotaKDStringHelper_13", WTC_WTTE_BUSINESS,
                name);
    }

    public static String mostOne() {
        return ResManager.loadKDString("该调整明细记录最多只能绑一条。", "QuotaKDStringHelper_14", WTC_WTTE_BUSINESS);
    }

    public static String toPast() {
        return ResManager.loadKDString("使用开始日期只能向过去调整。", "QuotaKDStringHelper_15", WTC_WTTE_BUSINESS);
    }

    public static String toFuture() {
        return ResManager.loadKDString("使用结束日期只能向未来调整。", "QuotaKDStringHelper_16", WTC_WTTE_BUSINESS);
    }

    public static String attFileIsEmpty() {
        return ResManager.loadKDString("考勤档案不能为空。", "QuotaKDStringHelper_17", WTC_WTTE_BUSINESS);
    }

    public static String qtTypleIsEmpty() {
        return ResManager.loadKDString("定额类型不能为空。", "QuotaKDStringHelper_18", WTC_WTTE_BUSINESS);
    }

    public static String detailNumIsEmpty() {
        return ResManager.loadKDString("定额明细编码不能为空。", "QuotaKDStringHelper_19", WTC_WTTE_BUSINESS);
    }

    public static String detailNumIsError(String detailNum) {
        return ResManager.loadKDString("“{0}”定额明细不存在，请调整。", "QuotaKDStringHelper_20", WTC_WTTE_BUSINESS,
                detailNum);
    }

    public static String useStartDayOrUseEndDayIsEmpty() {
        return ResManager.loadKDString("使用开始日期、使用结束日期不能为空。", "QuotaKDStringHelper_201", WTC_WTTE_BUSINESS);
    }

    public static String sourceTyple() {
        return ResManager.loadKDString("只能对手动和系统来源的明细进行处理。", "QuotaKDStringHelper_25", WTC_WTTE_BUSINESS);
    }

    public static String queryDayIsEmpty() {
        return ResManager.loadKDString("时间范围不能为空。", "QuotaKDStringHelper_21", WTC_WTTE_BUSINESS);
    }

    public static String qtdetailscopeIsEmpty() {
        return ResManager.loadKDString("定额明细范围不能为空。", "QuotaKDStringHelper_22", WTC_WTTE_BUSINESS);
    }

    public static String qtdetailIsEmpty() {
        return ResManager.loadKDString("没有匹配到生效的定额明细记录。", "QuotaKDStringHelper_23", WTC_WTTE_BUSINESS);
    }

    public static String authFile() {
        return ResManager.loadKDString("没有对应的档案权限。", "QuotaKDStringHelper_26", WTC_WTTE_BUSINESS);
    }

    public static String authFileNumber(String number) {
        return ResManager.loadKDString("{0}的考勤档案无权限，无法导入。", "QuotaKDStringHelper_37", WTC_WTTE_BUSINESS,
                number);
    }

    public static String mulQtdetail() {
        return ResManager.loadKDString("匹配到多条生效的定额明细记录。", "QuotaKDStringHelper_24", WTC_WTTE_BUSINESS);
    }

    /**
     * String.format runs after the lookup, so a translation of this key must keep the %1$s and
     * %2$s markers. Both receive the same pattern argument; with pattern "P" the result names "P"
     * twice.
     */
    public static String errorExtensionGenTime(String pattern) {
        return String.format(
                ResManager.loadKDString("该明细数据的生成开始日期为%1$s，使用开始日期应晚于等于%2$s，请调整。", "QuotaKDStringHelper_29",
                        WTC_WTTE_BUSINESS), pattern, pattern);
    }

    public static String unSubmitHaveCarryDownMsg(){
        return ResManager.loadKDString("该明细已结转，不能反审核。", "QuotaKDStringHelper_50",
                WTC_WTTE_BUSINESS);
    }

    /**
     * %3$s reuses startPatern, so the start text appears twice and the end text once. A
     * translation that adds a marker beyond %3$s makes String.format throw
     * MissingFormatArgumentException, and one that drops a marker silently omits that value.
     */
    public static String errorExtensionBill(String startPatern, String endPatern) {
        return String.format(
                ResManager.loadKDString("当前系统范围内存在一条%1$s至%2$s的休假单，使用开始日期应早于等于%3$s，请调整。", "QuotaKDStringHelper_30",
                        WTC_WTTE_BUSINESS), startPatern, endPatern, startPatern);
    }

    /**
     * Here %3$s repeats endPatern rather than startPatern, so the end text appears twice.
     */
    public static String errorExtensionEndBill(String startPatern, String endPatern) {
        return String.format(
                ResManager.loadKDString("当前系统范围内存在一条%1$s至%2$s的休假单，使用结束日期%3$s不能小于等于已申请的休假单结束时间，请重新调整。", "QuotaKDStringHelper_32",
                        WTC_WTTE_BUSINESS), startPatern, endPatern, endPatern);
    }

    /**
     * Same default text as errorExtensionUseEnd but a separate key, so the two messages can be
     * translated independently.
     */
    public static String errorExtensionUseStart() {
        return ResManager
                .loadKDString("使用开始日期应早于等于使用结束日期。", "QuotaKDStringHelper_31", WTC_WTTE_BUSINESS);
    }

    public static String errorExtensionUseEnd() {
        return ResManager
                .loadKDString("使用开始日期应早于等于使用结束日期。", "QuotaKDStringHelper_33", WTC_WTTE_BUSINESS);
    }

    /**
     * Returns the date pattern text itself through the same resource lookup, so a translated
     * bundle can supply a different pattern under this key.
     */
    public static String getPattern() {
        return ResManager.loadKDString("yyyy年MM月dd日", "QuotaKDStringHelper_34", WTC_WTTE_BUSINESS);

    }

    public static String quotaTyple(String name) {
        return ResManager.loadKDString("{0}无权限，无法导入。", "QuotaKDStringHelper_36", WTC_WTTE_BUSINESS,
                name);
    }

    public static String autDetail() {
        return ResManager.loadKDString("没有当前考勤管理组组织的导入权限，请修改后再导入。", "QuotaKDStringHelper_39", WTC_WTTE_BUSINESS);
    }

    public static String genUseData(Date useEndDate, Date genStartDate) {
        return ResManager.loadKDString("使用结束日期应晚于或等于生成开始日期。", "QuotaKDStringHelper_40", WTC_WTTE_BUSINESS);
    }

    public static String useDataComp() {
        return ResManager.loadKDString("使用结束日期应晚于或等于使用开始日期。", "QuotaKDStringHelper_41", WTC_WTTE_BUSINESS);
    }

    /**
     * fileName fills {0}, and both dates are formatted to text before filling {1} and {2};
     * swapping the two date arguments would swap the reported start dates.
     */
    public static String genFileDataComp(String fileName, Date gengDay, Date fileStartDay) {
        return ResManager.loadKDString("员工（{0}）新增“定额明细”的“开始日期”（{1}）小于考勤档案的“开始日期”（{2}），请重新选择新增定额的“开始日期”。", "QuotaKDStringHelper_44", WTC_WTTE_BUSINESS,
                fileName, WTCInteDateUtil.formatDateBySysTzAndUserFmt(gengDay), WTCInteDateUtil.formatDateBySysTzAndUserFmt(fileStartDay));
    }

    public static String qtDetailScope() {
        return ResManager.loadKDString("“时间范围”不支持该类型。", "QuotaKDStringHelper_45", WTC_WTTE_BUSINESS);
    }

    public static String qtTyple() {
        return ResManager.loadKDString("该定额类型“生成方式”不支持。", "QuotaKDStringHelper_46", WTC_WTTE_BUSINESS);
    }

    public static String qtHaveCarryOver() {
        return ResManager.loadKDString("该定额明细已结转，无法调整。", "QuotaKDStringHelper_49", WTC_WTTE_BUSINESS);
    }

    /**
     * storageTo is formatted before substitution; the method only reports the sealed date and
     * performs no comparison with the end date.
     */
    public static String storageToGenErrMsg(Date storageTo) {
        return ResManager.loadKDString("定额明细的生成结束日期应晚于已封存日期{0},无法调整。", "QuotaKDStringHelper_47", WTC_WTTE_BUSINESS, WTCInteDateUtil.formatDateBySysTzAndUserFmt(storageTo));
    }

    /**
     * Same as storageToGenErrMsg but names the usage end date instead of the generation end date,
     * under its own key.
     */
    public static String storageToUseErrMsg(Date storageTo) {
        return ResManager.loadKDString("定额明细的使用结束日期应晚于已封存日期{0},无法调整。", "QuotaKDStringHelper_48", WTC_WTTE_BUSINESS, WTCInteDateUtil.formatDateBySysTzAndUserFmt(storageTo));
    }

    /**
     * Plain text with no placeholders, so the message does not say which numbers differ.
     */
    public static String genFileDataNum() {
        return ResManager.loadKDString("调整记录的工号与输入的工号不一致。", "QuotaKDStringHelper_53", WTC_WTTE_BUSINESS);
    }

    public static String genFileDataOrg() {
        return ResManager.loadKDString("考勤管理组织和定额明细对应的考勤管理组织不一致。", "QuotaKDStringHelper_54", WTC_WTTE_BUSINESS);
    }

    /**
     * Plain text with no placeholders; callers supply no context for it.
     */
    public static String parentalLeaveNotAllowAdd() {
        return ResManager.loadKDString("育儿假类型的定额由系统核算生成，不支持手工新增。", "QuotaKDStringHelper_55", WTC_WTTE_BUSINESS);
    }
}
