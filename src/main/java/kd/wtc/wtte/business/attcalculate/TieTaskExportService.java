/*
 * Holds the shared export configuration for tie-task detail tabs: column keys, labels, column
 * orders, hidden columns and status filters for the four tabs (all, success, fail, not accounted).
 * All members are static, so callers read them directly and nothing needs setting up first. The
 * file-name builders combine a localized prefix, a version, a tab label from getTabName and
 * today's date. buildRowToMap loads task detail records by primary key and reduces each one to a
 * small map of referenced ids.
 */
package kd.wtc.wtte.business.attcalculate;

import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.wtc.wtbs.business.caltask.common.tie.TieDetailStatus;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtte.common.constants.ExportTaskConstants;

/**
 * Only static members are declared here; the class also takes on whatever constants
 * ExportTaskConstants defines.
 */
public class TieTaskExportService implements ExportTaskConstants {


    private static final Log LOG = LogFactory.getLog(TieTaskExportService.class);

    /**
     * Resource bundle name passed to every ResManager.loadKDString call below, so each label
     * resolves against the same bundle.
     */
    public static final String PROPERTIES = "wtc-wtte-business";

    /**
     * Groups six column keys as date columns; it contains both keys of notExit plus the two
     * attfile keys and the two realcal keys.
     */
    public static final Set<String> DATE_FIELDS = ImmutableSetUtil.of(
            "accountto", "lockto",
            "attfile.bsed", "attfile.bsled",
            "realcalstartdate", "realcalenddate");


    /**
     * The four filters all test tiestatus; SUCCESS and FAIL match single codes from
     * TieDetailStatus.
     */
    public static final QFilter SUCCESS_FILTER = new QFilter("tiestatus", "=", TieDetailStatus.SUCCESS.code);

    public static final QFilter FAIL_FILTER = new QFilter("tiestatus", "=", TieDetailStatus.FAIL.code);

    /**
     * ACCOUNT_FILTER and NOT_ACCOUNT_FILTER use "in" and "not in" over the same code list, so the
     * two split the details into complementary groups.
     */
    public static final QFilter ACCOUNT_FILTER = new QFilter("tiestatus", "in", TieDetailStatus.allLegalStatusCode());

    public static final QFilter NOT_ACCOUNT_FILTER = new QFilter("tiestatus", "not in", TieDetailStatus.allLegalStatusCode());

    /**
     * These two keys also appear in DATE_FIELDS and EXPORT_FILE.
     */
    public static final Set<String> notExit = ImmutableSetUtil.of("accountto", "lockto");

    /**
     * Column orders for each tab, assigned once in the static block and wrapped as unmodifiable
     * lists.
     */
    public static final List<String> accountOrder;

    public static final List<String> successOrder;

    public static final List<String> failOrder;

    public static final List<String> notAccountOrder;

    /**
     * Column keys listed as hidden for the all-details tab; success and fail reuse this exact set
     * instance.
     */
    public static final Set<String> accountHideFiled = ImmutableSetUtil.of(
            "attfile.number",
            "attfile.affiliateadminorg.name",
            "attfile.empgroup.name",
            "attfile.dependency.name",
            "attfile.agreedlocation.name",
            "attfile.workplace.name",
            "attfilestartdate",
            "attfileenddate",
            "atttag.attendstatus",
            "allowreaccounttime"
    );

    public static final Set<String> successHideFiled = accountHideFiled;

    public static final Set<String> failHideFiled = accountHideFiled;

    /**
     * Matches accountHideFiled except that affiliateadminorg and empgroup are absent, so those two
     * are not in the hidden set for the not-accounted tab.
     */
    public static final Set<String> notAccountHideFiled = ImmutableSetUtil.of(
            "attfile.number",
            "attfile.dependency.name",
            "attfile.agreedlocation.name",
            "attfile.workplace.name",
            "attfilestartdate",
            "attfileenddate",
            "atttag.attendstatus",
            "allowreaccounttime"
    );


    /**
     * Maps column keys to localized header labels; several keys used in the order lists (operate,
     * attfile.dependency.name, attfilestartdate, attfileenddate, allowreaccounttime) have no entry
     * here.
     */
    public static final Map<String, String> EXPORT_FILE = ImmutableMapUtil.ofEntries(new AbstractMap.SimpleEntry<>("attfile.textname", ResManager.loadKDString("姓名", "TieTaskExportService_0", PROPERTIES)),
            new AbstractMap.SimpleEntry<>("attfile.empnumber", ResManager.loadKDString("工号", "TieTaskExportService_1", PROPERTIES)),
            new AbstractMap.SimpleEntry<>("attfile.number", ResManager.loadKDString("档案编号", "TieTaskExportService_2", PROPERTIES)),
            new AbstractMap.SimpleEntry<>("org.name", ResManager.loadKDString("考勤管理组织", "TieTaskExportService_3", PROPERTIES)),
            new AbstractMap.SimpleEntry<>("attfile.empgroup.name", ResManager.loadKDString("考勤人员组", "TieTaskExportService_4", PROPERTIES)),
            new AbstractMap.SimpleEntry<>("attfile.affiliateadminorg.name", ResManager.loadKDString("挂靠行政组织", "TieTaskExportService_5", PROPERTIES)),
            new AbstractMap.SimpleEntry<>("attfile.company.name", ResManager.loadKDString("所属公司", "TieTaskExportService_6", PROPERTIES)),
            new AbstractMap.SimpleEntry<>("attfile.adminorg.name", ResManager.loadKDString("所属行政组织", "TieTaskExportService_7", PROPERTIES)),
            new AbstractMap.SimpleEntry<>("attfile.job.name", ResManager.loadKDString("职位", "TieTaskExportService_8", PROPERTIES)),
            new AbstractMap.SimpleEntry<>("attfile.position.name", ResManager.loadKDString("岗位", "TieTaskExportService_9", PROPERTIES)),
            new AbstractMap.SimpleEntry<>("attfile.agreedlocation.name", ResManager.loadKDString("协议工作地", "TieTaskExportService_11", PROPERTIES)),
            new AbstractMap.SimpleEntry<>("attfile.workplace.name", ResManager.loadKDString("考勤地点", "TieTaskExportService_13", PROPERTIES)),
            new AbstractMap.SimpleEntry<>("accountto", ResManager.loadKDString("已核算至", "TieTaskExportService_14", PROPERTIES)),
            new AbstractMap.SimpleEntry<>("lockto", ResManager.loadKDString("已锁定至", "TieTaskExportService_15", PROPERTIES)),
            new AbstractMap.SimpleEntry<>("attfile.bsed", ResManager.loadKDString("档案生效日期", "TieTaskExportService_16", PROPERTIES)),
            new AbstractMap.SimpleEntry<>("attfile.bsled", ResManager.loadKDString("档案失效日期", "TieTaskExportService_17", PROPERTIES)),
            new AbstractMap.SimpleEntry<>("atttag.attendstatus", ResManager.loadKDString("考勤状态", "TieTaskExportService_18", PROPERTIES)),
            new AbstractMap.SimpleEntry<>("tiestatus", ResManager.loadKDString("核算状态", "TieTaskExportService_19", PROPERTIES)),
            new AbstractMap.SimpleEntry<>("realcalstartdate", ResManager.loadKDString("实际核算开始日期", "TieTaskExportService_20", PROPERTIES)),
            new AbstractMap.SimpleEntry<>("realcalenddate", ResManager.loadKDString("实际核算结束日期", "TieTaskExportService_21", PROPERTIES)),
            new AbstractMap.SimpleEntry<>("exinfo", ResManager.loadKDString("异常原因", "TieTaskExportService_22", PROPERTIES)));

    /**
     * Comma-separated property list of id, fileboid, accountto and lockto, in the form a
     * select-fields string takes.
     */
    public static final String WTTE_INFO_PROPERTIES = "id,fileboid,accountto,lockto";


    static {
        // accountOrder places tiestatus second, right after operate, because this tab mixes
        // statuses.
        accountOrder = Collections.unmodifiableList(Arrays.asList("operate", "tiestatus", "attfile.textname", "attfile.empnumber", "attfile.number", "org.name", "attfile.company.name",
                "attfile.adminorg.name", "attfile.affiliateadminorg.name", "attfile.empgroup.name", "attfile.dependency.name",
                "attfile.agreedlocation.name", "attfile.workplace.name", "attfile.job.name", "attfile.position.name",
                "accountto", "lockto", "attfilestartdate", "attfileenddate",
                "atttag.attendstatus", "allowreaccounttime", "realcalstartdate", "realcalenddate", "exinfo"));

        // successOrder and failOrder hold identical sequences, with tiestatus moved after
        // allowreaccounttime.
        successOrder = Collections.unmodifiableList(Arrays.asList("operate", "attfile.textname", "attfile.empnumber", "attfile.number", "org.name", "attfile.company.name",
                "attfile.adminorg.name", "attfile.affiliateadminorg.name", "attfile.empgroup.name", "attfile.dependency.name",
                "attfile.agreedlocation.name", "attfile.workplace.name", "attfile.job.name", "attfile.position.name",
                "accountto", "lockto", "attfilestartdate", "attfileenddate",
                "atttag.attendstatus", "allowreaccounttime", "tiestatus", "realcalstartdate", "realcalenddate", "exinfo"));

        failOrder = Collections.unmodifiableList(Arrays.asList("operate", "attfile.textname", "attfile.empnumber", "attfile.number", "org.name", "attfile.company.name",
                "attfile.adminorg.name", "attfile.affiliateadminorg.name", "attfile.empgroup.name", "attfile.dependency.name",
                "attfile.agreedlocation.name", "attfile.workplace.name", "attfile.job.name", "attfile.position.name",
                "accountto", "lockto", "attfilestartdate", "attfileenddate",
                "atttag.attendstatus", "allowreaccounttime", "tiestatus", "realcalstartdate", "realcalenddate", "exinfo"));

        // notAccountOrder drops tiestatus, realcalstartdate and realcalenddate, so this tab
        // carries neither a status column nor actual calculation dates.
        notAccountOrder = Collections.unmodifiableList(Arrays.asList("operate", "attfile.textname", "attfile.empnumber", "attfile.number", "org.name", "attfile.company.name",
                "attfile.adminorg.name", "attfile.affiliateadminorg.name", "attfile.empgroup.name", "attfile.dependency.name",
                "attfile.agreedlocation.name", "attfile.workplace.name", "attfile.job.name", "attfile.position.name",
                "accountto", "lockto", "attfilestartdate", "attfileenddate",
                "atttag.attendstatus", "allowreaccounttime", "exinfo"));
    }


    /**
     * Maps a tab key to its localized label; any other key, including a case mismatch, falls
     * through the switch.
     */
    private static String getTabName(String tabKey) {
        switch (tabKey) {
            case "successaccounttab":
                return ResManager.loadKDString("成功", "TieTaskExportService_25", PROPERTIES);
            case "failaccounttab":
                return ResManager.loadKDString("失败", "TieTaskExportService_26", PROPERTIES);
            case "notaccounttab":
                return ResManager.loadKDString("未执行档案数", "TieTaskExportService_27", PROPERTIES);
            case "accounttab":
                return ResManager.loadKDString("执行档案数", "TieTaskExportService_28", PROPERTIES);
        }
        // A null label reaches String.format in the name builders and is written as the text
        // "null".
        return null;
    }


    /**
     * Builds prefix_version_tab_date. For example, version "V1" and tabKey "failaccounttab" give
     * the attendance-calculation prefix, then V1, then the fail label, then eight date digits.
     */
    public static String getFileName(String version, String tabKey) {
        String formatName = "%s_%s_%s_%s";
        String firstName = ResManager.loadKDString("考勤核算", "TieTaskExportService_23", PROPERTIES);
        // A new SimpleDateFormat is created on each call, so no formatter instance is shared
        // between threads; the date uses the JVM default time zone.
        String nowStr = new SimpleDateFormat("yyyyMMdd").format(new Date());
        return String.format(Locale.ROOT, formatName, firstName, version, getTabName(tabKey), nowStr);
    }

    /**
     * Same layout as getFileName, with the quota-calculation prefix in place of the attendance
     * one.
     */
    public static String getQtFileName(String version, String tabKey) {
        String formatName = "%s_%s_%s_%s";
        String firstName = ResManager.loadKDString("定额核算", "TieTaskExportService_24", PROPERTIES);
        String nowStr = new SimpleDateFormat("yyyyMMdd").format(new Date());
        return String.format(Locale.ROOT, formatName, firstName, version, getTabName(tabKey), nowStr);
    }

    /**
     * Same layout again, with the quota-deduction prefix.
     */
    public static String getQtDcFileName(String version, String tabKey) {
        String formatName = "%s_%s_%s_%s";
        String firstName = ResManager.loadKDString("定额扣减", "TieTaskExportService_30", PROPERTIES);
        String nowStr = new SimpleDateFormat("yyyyMMdd").format(new Date());
        return String.format(Locale.ROOT, formatName, firstName, version, getTabName(tabKey), nowStr);
    }


    /**
     * Turns selected detail primary keys into plain maps holding only the referenced ids a caller
     * needs.
     */
    public static List<Map<String, Object>> buildRowToMap(Object[] rows, String taskCategory) {
        // taskCategory selects which task detail entity the primary keys in rows are loaded from.
        DynamicObject[] wtcTaskDetail = WTCTaskServiceHelper.batchLoadTaskDetailDynByPK(taskCategory, rows);
        // One map is built for each loaded record, in the order of the array the helper returns.
        return Arrays.stream(wtcTaskDetail).map(dyn -> {
            // Each map is sized for 16 entries but receives five, all of them Long values read
            // from the id of a referenced object.
            Map<String,Object> detailMap = Maps.newHashMapWithExpectedSize(16);
            detailMap.put("attPersonId", dyn.getLong("employee.id"));
            detailMap.put("attFileId", dyn.getLong("attfile.id"));
            // Reads attfileboid.id and stores it under attFileBoId, while attFileId comes from
            // attfile.id, so each map carries both file ids.
            detailMap.put("attFileBoId", dyn.getLong("attfileboid.id"));
            detailMap.put("attTagId",  dyn.getLong("atttag.id"));
            // The organization id is stored under the plain key "org", unlike the other entries,
            // which end in Id.
            detailMap.put("org", dyn.getLong("org.id"));
            return detailMap;
        }).collect(Collectors.toList());
    }
}
