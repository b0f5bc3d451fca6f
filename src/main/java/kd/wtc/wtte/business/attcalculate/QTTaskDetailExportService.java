/*
 * Holds the fixed column setup for exporting calculation task details, with one column order and
 * one hidden-column set for each of four cases: manual calculation, manual calculation succeeded,
 * manual calculation not finished, and no manual calculation needed. Every entry is a field key,
 * many of them paths through attfile. The orders are unmodifiable lists built in the static block,
 * and the hidden sets are immutable sets built with ImmutableSetUtil. PROPERTIES names the project
 * that owns the localized resources.
 */
package kd.wtc.wtte.business.attcalculate;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.wtc.wtte.common.constants.ExportTaskConstants;

/**
 * 核算任务明细导出的字段排序与隐藏列配置
 *
 */
public class QTTaskDetailExportService implements ExportTaskConstants {
    private static final Log LOG = LogFactory.getLog(QTTaskDetailExportService.class);
    /**
     * 多语言资源所属工程
     */
    public static final String PROPERTIES = "wtc-wtte-business";

    /**
     * 人工核算字段排序
     */
    public static final List<String> accountOrder;
    /**
     * 人工核算成功字段排序
     */
    public static final List<String> successOrder;
    /**
     * 人工核算未完成排序
     */
    public static final List<String> failOrder;
    /**
     * 无需人工核算字段排序
     */
    public static final List<String> notAccountOrder;
    /**
     * 人工核算隐藏列
     */
    public static final Set<String> accountHideFiled = ImmutableSetUtil.of(
            "attfile.number",
            "attfile.adminorg.name",
            "attfile.empgroup.name",
            "attfile.dependency.name",
            "attfile.agreedlocation.name",
            "attfile.workplace.name",
            "atttag.attendstatus",
            "attfile.atttag.name",
            "attfile.bsed",
            "attfile.bsled");

    static {
        // This is the only order that lists attfile.position.name before attfile.job.name; the
        // other three put job first. Apart from that it matches successOrder and failOrder, with
        // 22 keys running from operate to exinfo.
        accountOrder = Collections.unmodifiableList(Arrays.asList(
                "operate",
                "tiestatus",
                "attfile.textname",
                "attfile.empnumber",
                "attfile.number",
                "org.name",
                "attfile.company.name",
                "attfile.adminorg.name",
                "attfile.affiliateadminorg.name",
                "attfile.position.name",
                "attfile.job.name",
                "attfile.empgroup.name",
                "attfile.dependency.name",
                "attfile.agreedlocation.name",
                "attfile.workplace.name",
                "attfile.atttag.name",
                "atttag.attendstatus",
                "attfile.bsed",
                "attfile.bsled",
                "realcalstartdate",
                "realcalenddate",
                "exinfo"
        ));
        // The key sequence is the same as failOrder. Its hidden set is accountHideFiled plus
        // exinfo, so exinfo appears last in this order but is still hidden for succeeded records.
        successOrder =  Collections.unmodifiableList(Arrays.asList(
                "operate",
                "tiestatus",
                "attfile.textname",
                "attfile.empnumber",
                "attfile.number",
                "org.name",
                "attfile.company.name",
                "attfile.adminorg.name",
                "attfile.affiliateadminorg.name",
                "attfile.job.name",
                "attfile.position.name",
                "attfile.empgroup.name",
                "attfile.dependency.name",
                "attfile.agreedlocation.name",
                "attfile.workplace.name",
                "attfile.atttag.name",
                "atttag.attendstatus",
                "attfile.bsed",
                "attfile.bsled",
                "realcalstartdate",
                "realcalenddate",
                "exinfo"
        ));
        // Pairs with failHideFiled, which is the very same set instance as accountHideFiled. That
        // field is declared after accountHideFiled, so static initialization in textual order sees
        // it already built; declaring it above accountHideFiled would leave it null.
        failOrder =  Collections.unmodifiableList(Arrays.asList(
                "operate",
                "tiestatus",
                "attfile.textname",
                "attfile.empnumber",
                "attfile.number",
                "org.name",
                "attfile.company.name",
                "attfile.adminorg.name",
                "attfile.affiliateadminorg.name",
                "attfile.job.name",
                "attfile.position.name",
                "attfile.empgroup.name",
                "attfile.dependency.name",
                "attfile.agreedlocation.name",
                "attfile.workplace.name",
                "attfile.atttag.name",
                "atttag.attendstatus",
                "attfile.bsed",
                "attfile.bsled",
                "realcalstartdate",
                "realcalenddate",
                "exinfo"
        ));
        // Leaves out realcalstartdate and realcalenddate, giving 20 keys. Its hidden set hides
        // fewer of them, so adminorg, empgroup and atttag name stay visible. That set also names
        // attfile.wtteinfo.id, which is not in this list.
        notAccountOrder =  Collections.unmodifiableList(Arrays.asList(
                "operate",
                "tiestatus",
                "attfile.textname",
                "attfile.empnumber",
                "attfile.number",
                "org.name",
                "attfile.company.name",
                "attfile.adminorg.name",
                "attfile.affiliateadminorg.name",
                "attfile.job.name",
                "attfile.position.name",
                "attfile.empgroup.name",
                "attfile.dependency.name",
                "attfile.agreedlocation.name",
                "attfile.workplace.name",
                "attfile.atttag.name",
                "atttag.attendstatus",
                "attfile.bsed",
                "attfile.bsled",
                "exinfo"
        ));
    }
    /**
     * 人工核算成功隐藏列
     */
    public static final Set<String> successHideFiled = ImmutableSetUtil.of(
            "attfile.number",
            "attfile.adminorg.name",
            "attfile.empgroup.name",
            "attfile.dependency.name",
            "attfile.agreedlocation.name",
            "attfile.workplace.name",
            "atttag.attendstatus",
            "attfile.atttag.name",
            "attfile.bsed",
            "attfile.bsled",
            "exinfo");
    /**
     * 人工核算未完成隐藏列
     */
    public static final Set<String> failHideFiled = accountHideFiled;

    /**
     * 无需人工核算隐藏列
     */
    public static final Set<String> notAccountHideFiled = ImmutableSetUtil.of(
            "attfile.number",
            "attfile.dependency.name",
            "attfile.agreedlocation.name",
            "attfile.workplace.name",
            "attfile.bsed",
            "attfile.bsled",
            "atttag.attendstatus",
            "attfile.wtteinfo.id");
}
