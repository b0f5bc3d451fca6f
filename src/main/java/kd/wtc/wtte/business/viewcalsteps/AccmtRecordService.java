/*
 * Supplies the account-based attendance record reports with query filters, column settings and the
 * pages opened from them. One set of static methods turns a report's filter panel into lists of
 * ORM filters; they share the attendance-file, attendance-period and data-permission steps, and
 * let extension plugins take part. Another set sets up report columns and operation buttons
 * according to app parameters. A third set opens follow-up pages from hyperlink or
 * operation-button clicks. The operation-button path does not get the clicked row; it reads the
 * row back from the page cache, so cacheCurrentData must run for that row first.
 */
package kd.wtc.wtte.business.viewcalsteps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.format.DateFormatObject;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.ReportOperationColumn;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordDailyRptExtPlugin;
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordRptExtPlugin;
import kd.sdk.wtc.wtte.business.attrecord.report.OnGetBaseQFiltersEventArgs;
import kd.sdk.wtc.wtte.business.attrecord.report.OnGetBaseSortEventArgs;
import kd.sdk.wtc.wtte.business.attrecord.report.OnGetDetailQFiltersEventArgs;
import kd.sdk.wtc.wtte.business.attrecord.report.OnGetDetailSortEventArgs;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.web.attperiod.AttPeriodDetailService;
import kd.wtc.wtbs.business.web.file.AttFileBusiness;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtte.common.constants.IAttRecordReportConstants;

/**
 * Only holds static members; the report constants interface is implemented just to share its
 * constants.
 */
public class AccmtRecordService implements IAttRecordReportConstants {

    private static final Log LOG = LogFactory.getLog(AccmtRecordService.class);
    /**
     * One shared helper for the "wtte_datajson" entity, used only to find the stored
     * calculation-step record for a row.
     */
    private static HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("wtte_datajson");

    /**
     * Resource project name passed to every ResManager.loadKDString call, so all messages here
     * resolve from one bundle.
     */
    private static final String WTC_WTTE_BUSINESS = "wtc-wtte-business";

    /**
     * Throwing here blocks instantiation even when the private constructor is reached by
     * reflection.
     */
    private AccmtRecordService() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Turns the selected objects into one "in" filter on their "boid" values, not their row ids.
     * For example, two selected files with boid 10 and 20 add attFileId in [10, 20]. A null
     * collection adds nothing.
     */
    private static void convertQfLiter(DynamicObjectCollection filterDyCollection, String attFileId, List<QFilter> qFilterList) {
        if (filterDyCollection == null) {
            return;
        }
        List<Object> fileBoIds = filterDyCollection.stream().map(dyn -> dyn.get("boid")).collect(Collectors.toList());
        qFilterList.add(new QFilter(attFileId, "in", fileBoIds));
    }

    /**
     * @see AttFileBusiness
     *
     * @param formPlugin 调用此方法的主js
     * @param event 超链接点击事件
     * @param serviceHelper 当前单据的serviceHelper
     * @param view IFormView
     */
    public static void genShowPageByLinkClick(IFormPlugin formPlugin, HyperLinkClickEvent event, HRBaseServiceHelper serviceHelper, IFormView view) {
        // Picks the page to open from the clicked column. Clicks on any other column do nothing.
        String fieldName = event.getFieldName();
        DynamicObject rowData = event.getRowData();
        // Read for every click, but only the attendance-item branch uses it.
        Long rowId = rowData.getLong("id");
        switch (fieldName) {
            case "attfiletextname":
                AccmtRecordService.genShowAttFilePage(formPlugin, event, view);
                break;
            case "attitemname":
                AccmtRecordService.genShowAttItemPage(rowId, view, serviceHelper);
                break;
            default:
                break;
        }
    }

    /**
     * 操作列计算过程按钮点击事件
     *
     * @param operateKey 操作列按钮key
     * @param view IFormView
     * @param serviceHelper 当前单据的serviceHelper
     */
    public static void genShowPageByOpareteColumn(String operateKey, IFormView view, HRBaseServiceHelper serviceHelper) {
        // The button keys match those set in operationColumn and sumOperationColumn. Every branch
        // reads the row that cacheCurrentData stored. Unknown keys are ignored.
        switch (operateKey) {
            case "showhistory":
                AccmtRecordService.genShowAttRecordHisPage((Long) getCurrentDataFromCache(view).get("id"), view, serviceHelper);
                break;
            case "showcalculate":
                AccmtRecordService.genShowViewCalculateStepPage((Long) getCurrentDataFromCache(view).get("id"), view, serviceHelper);
                break;
            case "showdetails":
                genShowRecordDetails(view, getCurrentDataFromCache(view));
                break;
            case "showsumhistory":
                genShowRecordSumHis(view, getCurrentDataFromCache(view));
                break;
            default:
                break;
        }

    }

    /**
     * Stores the fields the operation-button handlers need under "currentRowData" in the page
     * cache. The attendance-file id is stored under "employeeid.id" because that is the key
     * genShowRecordSumHis and genShowRecordDetails read. A later call replaces the earlier row.
     */
    public static void cacheCurrentData(IFormView view, DynamicObject rowData) {
        Map<String, Object> currentRowData = Maps.newHashMapWithExpectedSize(4);
        currentRowData.put("employeeid.id", rowData.getLong("attfile.id"));
        currentRowData.put("attperiod.id", rowData.getLong("attperiod.id"));
        currentRowData.put("attitemname.id", rowData.getLong("attitemname.id"));
        currentRowData.put("id", rowData.getLong("id"));
        currentRowData.put("con_org", rowData.get("orgid.id"));
        new WTCPageCache(view).put("currentRowData", currentRowData);
    }

    /**
     * Returns an empty map rather than null when nothing was cached, so callers can call get
     * without a null check on the map.
     */
    private static Map<String, Object> getCurrentDataFromCache(IFormView view) {
        Map<String, Object> currentRowData = new WTCPageCache(view).get("currentRowData", Map.class);
        if (null == currentRowData) {
            return Collections.emptyMap();
        }
        return currentRowData;
    }

    /**
     * Opens the summary-history list as an 800×600 modal dialog. It shows only entries for the
     * cached row's attendance file and attendance item.
     */
    private static void genShowRecordSumHis(IFormView view, Map<String, Object> rowData) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("wtte_attrecordlist");
        parameter.setBillFormId("wtte_atttotaldetailhis");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("800");
        styleCss.setHeight("600");
        parameter.getOpenStyle().setInlineStyleCss(styleCss);
        List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(2);
        // The "employeeid.id" value here is the attendance-file id that cacheCurrentData stored
        // under that key.
        qFilters.add(new QFilter("attmain.attfileid", "=", rowData.get("employeeid.id")));
        qFilters.add(new QFilter("attitemvid.id", "=", rowData.get("attitemname.id")));
        parameter.getListFilterParameter().setQFilters(qFilters);
        view.showForm(parameter);
    }

    /**
     * Shows the stored calculation steps for one record. It loads the row, requires source item
     * ids, and requires exactly one stored record in "wtte_datajson" for the same employee, date
     * and version. Only then does it open the step page in a new tab.
     */
    private static void genShowViewCalculateStepPage(Long rowId, IFormView view, HRBaseServiceHelper serviceHelper) {
        DynamicObject dynamicObject = serviceHelper.queryOne("employeeid,attfilevid.textname,attitemid,attitemvid,versionid,sourceattitemids,owndate,valuelong", rowId);
        // A null row means the record no longer exists; the user is told to query again.
        if (checkNullNotice(dynamicObject, view)) {
            return;
        }
        String sourceAttItemIds = dynamicObject.getString("sourceattitemids");
        // An empty value or the single value "0" means the item keeps no calculation steps, so
        // nothing is opened.
        if (WTCStringUtils.isEmpty(sourceAttItemIds) || WTCStringUtils.equals(sourceAttItemIds, "0")) {
            String message = ResManager.loadKDString("当前考勤项目不支持存储核算步骤，无法查看。", "AttRecordService_12", WTC_WTTE_BUSINESS, new Object[]{});
            view.showTipNotification(message);
            return;
        }
        String[] split = sourceAttItemIds.split(",");
        // All three values (employee, owning date and version) must match. The checks below branch
        // on how many records come back.
        DynamicObject[] stepRecords = hrServiceHelper.query(new QFilter[]{new QFilter("employeeid", "=", dynamicObject.getLong("employeeid.id")),
                new QFilter("owndate", "=", dynamicObject.getDate("owndate")),
                new QFilter("version", "=", dynamicObject.getString("versionid"))});
        // No record means step storage was not on for the calculation task.
        if (stepRecords.length == 0) {
            String message = ResManager.loadKDString("未在考勤核算任务中开启“存储核算步骤”，无法查看核算步骤。", "AttRecordService_1", WTC_WTTE_BUSINESS, new Object[]{});
            view.showTipNotification(message);
            return;
        }
        // More than one record for the same version is treated as an error, not a choice, because
        // the step page needs one source.
        if (stepRecords.length > 1) {
            String message = ResManager.loadKDString("存在重复核算版本，请检查计算任务报告。", "AttRecordService_2", WTC_WTTE_BUSINESS, new Object[]{});
            view.showErrorNotification(message);
            return;
        }
        Map<String, Object> params = new HashMap<>(16);
        // Empty pieces are dropped. For example, "12,,34" splits to ["12", "", "34"] and is passed
        // as ["12", "34"].
        params.put("parentIds", Arrays.stream(split).filter(HRStringUtils::isNotEmpty).collect(Collectors.toList()));
        params.put("employeeid", dynamicObject.getLong("employeeid.id"));
        params.put("attitemid", dynamicObject.getLong("attitemid.id"));
        params.put("attitemvid", dynamicObject.getLong("attitemvid.id"));
        params.put("owndate", dynamicObject.getDate("owndate"));
        params.put("versionid", dynamicObject.getString("versionid"));
        params.put("valuelong", dynamicObject.getBigDecimal("valuelong"));
        // "accmt" tells the shared step page it was opened from the account record report.
        params.put("pageType", "accmt");
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtte_viewcalculatestep");
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setCustomParams(params);
        String personname = dynamicObject.getString("attfilevid.textname");
        String message = ResManager.loadKDString("核算步骤-", "AttRecordService_3", WTC_WTTE_BUSINESS, new Object[]{});
        // The caption is the localized prefix followed by the person's name from the
        // attendance-file version.
        formShowParameter.setCaption(message + personname);
        view.showForm(formShowParameter);
    }

    /**
     * Opens the account-record history list as a multi-select modal. The employee, owning date and
     * attendance item are handed over as custom parameters instead of list filters.
     */
    private static void genShowAttRecordHisPage(Long rowId, IFormView view, HRBaseServiceHelper serviceHelper) {
        DynamicObject dynamicObject = serviceHelper.queryOne("employeeid,owndate,attitemtype,attitemid", rowId);
        if (checkNullNotice(dynamicObject, view)) {
            return;
        }
        Map<String, Object> params = new HashMap<>(16);
        Object emloyeeId = dynamicObject.getDynamicObject("employeeid") == null ? 0 : dynamicObject.getDynamicObject("employeeid").getPkValue();
        params.put("employeeid", emloyeeId);
        params.put("owndate", dynamicObject.getDate("owndate"));
        params.put("pageType", "accmt");
        Object attItemId = dynamicObject.getDynamicObject("attitemid") == null ? 0 : dynamicObject.getDynamicObject("attitemid").getPkValue();
        params.put("attitemid", attItemId);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("wtte_attrecordlist");
        parameter.setBillFormId("wtte_accmtrecordhis");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("800");
        styleCss.setHeight("600");
        parameter.getOpenStyle().setInlineStyleCss(styleCss);
        parameter.setMultiSelect(true);
        parameter.setCustomParams(params);
        view.showForm(parameter);
    }

    /**
     * Opens the attendance-item form, read only, in a new main tab. The item comes from the record
     * row with the given id.
     */
    private static void genShowAttItemPage(Long rowId, IFormView view, HRBaseServiceHelper serviceHelper) {
        DynamicObject attItem = serviceHelper.queryOne("attitemid", new QFilter[]{new QFilter("id", "=", rowId)});
        if (checkNullNotice(attItem, view)) {
            return;
        }
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("wtbd_attitem");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setStatus(OperationStatus.VIEW);
        Object attItemId = attItem.getDynamicObject("attitemid").getPkValue();
        // The page id joins the current page id and the item id, so each item opened from this
        // view gets its own page id.
        parameter.setPageId(view.getPageId() + "-" + attItemId);
        parameter.setPkId(attItemId);
        parameter.setCustomParam("checkRightAppId", "wtp");
        view.showForm(parameter);
    }

    /**
     * Opens the attendance-file detail form for the file version in the clicked row.
     */
    public static void genShowAttFilePage(IFormPlugin formplugin, HyperLinkClickEvent event, IFormView view) {
        DynamicObject rowData = event.getRowData();
        long attFileVid;
        // The version id is under "attfilevid" for "wtte_dailydetailslist" rows and under
        // "attfilevid_id" for every other row type.
        if ("wtte_dailydetailslist".equals(rowData.getDataEntityType().getName())) {
            attFileVid = rowData.getLong("attfilevid");
        } else {
            attFileVid = rowData.getLong("attfilevid_id");
        }
        List<DynamicObject> dynamicObjects = AttFileQueryServiceImpl.getInstance()
                .queryAttFileByIds(AttFileQueryParam.usuallyProperties, Collections.singletonList(attFileVid));
        // If the query returns nothing, the click does nothing. An error is shown only when the
        // list holds a null first entry.
        if (WTCCollections.isNotEmpty(dynamicObjects)) {
            DynamicObject dynamicObject = dynamicObjects.get(0);
            if (dynamicObject == null) {
                view.showErrorNotification(ResManager.loadKDString("未找到对应的汇总记录人员的历史档案。", "AttRecordService_4", WTC_WTTE_BUSINESS, new Object[]{}));
            } else {
                Object attFileId = dynamicObject.getLong("id");
                AttFileBusiness.showAttFileDetailForm(view, formplugin, null, attFileId);
            }
        }
    }

    /**
     * Opens the record report in a new tab, pre-filtered by the period, person and organization
     * from the cached row.
     */
    private static void genShowRecordDetails(IFormView view, Map<String, Object> rowData) {
        ReportShowParameter reportShowParameter = new ReportShowParameter();
        // 设置要打开的报表标识
        reportShowParameter.setFormId("wtte_recordreport");
        // 组织一个FilterInfo提供给报表做过滤数据用
        FilterInfo filterInfo = new FilterInfo();
        filterInfo.addFilterItem("con_attperiod", rowData.get("attperiod.id"));
        filterInfo.addFilterItem("con_attperson", rowData.get("employeeid.id"));
        filterInfo.addFilterItem("con_org", rowData.get("con_org"));
        try {
            // The report filters attendance items by "boid", so the item's row id is mapped to its
            // boid first. If the lookup fails, including when no row matches, the failure is
            // logged as a warning and the report opens without an item filter.
            DynamicObject dy = new HRBaseServiceHelper("wtbd_attitem").queryOriginalOne("boid", new QFilter("id", "=", rowData.get("attitemname.id")));
            long boId = dy.getLong("boid");
            filterInfo.addFilterItem("con_attitem", boId);
        } catch (Exception e) {
            LOG.warn(e.getMessage(), e);
        }
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(filterInfo);
        reportShowParameter.setQueryParam(queryParam);
        reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // 打开报表页面
        view.showForm(reportShowParameter);
    }

    /**
     * Puts the row's attendance-file id into "attperinf", the filter key read by the daily and
     * period-sum filter builders below.
     */
    public static void setAttFileF7Data(DynamicObject rowData, FilterInfo filterInfo) {
        filterInfo.addFilterItem("attperinf", rowData.getLong("attfileid"));
    }

    /**
     * Adjusts one report column by its field key. The seq argument must be rColumn's index in
     * columns, because a changed column is written back to that index.
     */
    public static void setColumnFreezeAndHide(ReportColumn rColumn, List<AbstractReportColumn> columns, int seq) {
        String key = rColumn.getFieldKey();
        switch (key) {
            case "attfiletextname":
            case "attfileempnumber":
            // These identifying and date columns stay frozen on the left while the rest of the
            // report scrolls horizontally.
            case "attperiod":
            case "ascriptionyear":
            case "ascriptionmonth":
            case "owndate":
            case "attfilenum":
            case "accmtdimension":
            case "accmtstartdate":
                rColumn.setFreeze(true);
                columns.set(seq, rColumn);
                break;
            case "calculatedate":
                // Shows the calculation time as a date-time with seconds, not as a plain date.
                rColumn.setFieldType("date");
                DateFormatObject dateFormatObject = new DateFormatObject();
                dateFormatObject.setDateFormat("yyyy-MM-dd HH:mm:ss");
                FormatObject formatObject = new FormatObject();
                formatObject.setDateFormat(dateFormatObject);
                rColumn.setUserFormat(formatObject);
                break;
            // Uses the same app parameters as sumOperationColumn and operationColumn, so the
            // column is hidden exactly when its button is left out.
            case "showsumhistory":
                // 如果汇总保存历史，不控制显示
                if (!isSaveSumHis("checkboxfield1")) {
                    rColumn.setHide(true);
                    columns.set(seq, rColumn);
                }
                break;
            case "showhistory":
                if (!isSaveSumHis("accmtrecordcheckbox")) {
                    rColumn.setHide(true);
                    columns.set(seq, rColumn);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads a boolean parameter of the "wtte" app for the current user's organization from the
     * parameter cache. The key decides which setting is read. A missing value counts as false.
     */
    public static boolean isSaveSumHis(String key) {
        long orgId = RequestContext.get().getOrgId();
        // 在当前租户下查找当前应用
        String appId = AppMetadataCache.getAppInfo("wtte").getId();
        // 根据应用id、组织id加载参数
        AppParam appParam = new AppParam(appId, orgId);
        Boolean isSaveSumHis = (Boolean) SystemParamServiceHelper.loadAppParameterFromCache(appParam, key);
        return isSaveSumHis == null ? false : isSaveSumHis;
    }

    /**
     * Sets the buttons of the "operationcolumnap" column on the record report. The column is cast
     * before its key is checked, so callers may pass only operation columns. The "showhistory"
     * button depends on the per-account history parameter; "showcalculate" is always added.
     */
    public static void operationColumn(AbstractReportColumn column) {
        if (((ReportOperationColumn) column).getFieldKey().equals("operationcolumnap")) {
            ReportOperationColumn operationColumn = (ReportOperationColumn) column;
            List<OperationColItem> colItems = Lists.newArrayList();
            // 系统参数中 是否按账户存储历史
            if (isSaveSumHis("accmtrecordcheckbox")) {
                OperationColItem showHistory = new OperationColItem();
                showHistory.setOperationName(new LocaleString(ResManager.loadKDString("查看历史",
                        "AttRecordService_9", WTC_WTTE_BUSINESS, new Object[]{})));
                showHistory.setOperationKey("showhistory");
                showHistory.setId("showhistory");
                colItems.add(showHistory);
            }

            OperationColItem showCalculate = new OperationColItem();
            showCalculate.setOperationName(new LocaleString(ResManager.loadKDString("核算步骤",
                    "AttRecordService_10", WTC_WTTE_BUSINESS, new Object[]{})));
            showCalculate.setOperationKey("showcalculate");
            showCalculate.setId("showcalculate");
            colItems.add(showCalculate);

            if (CollectionUtils.isEmpty(colItems)) {
                operationColumn.setHide(true);
            } else {
                operationColumn.setOperationColItems(colItems);
            }
        }
    }

    /**
     * Summary-report version of operationColumn. "showdetails" is always present, and
     * "showsumhistory" is added only when the summary-history parameter is on. Both keys are
     * handled by genShowPageByOpareteColumn.
     */
    public static void sumOperationColumn(AbstractReportColumn column) {
        if (((ReportOperationColumn) column).getFieldKey().equals("operationcolumnap")) {
            ReportOperationColumn operationColumn = (ReportOperationColumn) column;
            List<OperationColItem> colItems = Lists.newArrayList();
            OperationColItem showDetails = new OperationColItem();
            showDetails.setOperationName(new LocaleString(ResManager.loadKDString("明细项目",
                    "AttRecordService_11", WTC_WTTE_BUSINESS, new Object[]{})));
            showDetails.setOperationKey("showdetails");
            showDetails.setId("showdetails");
            colItems.add(showDetails);
            // 系统参数中 是否保存汇总历史
            if (isSaveSumHis("checkboxfield1")) {
                OperationColItem showHistory = new OperationColItem();
                showHistory.setOperationName(new LocaleString(ResManager.loadKDString("查看历史",
                        "AttRecordService_9", WTC_WTTE_BUSINESS, new Object[]{})));
                showHistory.setOperationKey("showsumhistory");
                showHistory.setId("showsumhistory");
                colItems.add(showHistory);
            }
            if (CollectionUtils.isEmpty(colItems)) {
                operationColumn.setHide(true);
            } else {
                operationColumn.setOperationColItems(colItems);
            }
        }
    }

    /**
     * Returns true, after showing a "data updated, query again" error, when the looked-up record
     * is missing. Callers return right after a true result.
     */
    private static boolean checkNullNotice(Object dyn, IFormView view) {
        if (dyn == null) {
            view.showErrorNotification(ResManager.loadKDString("数据已更新，请重新查询数据。",
                    "AttRecordService_0", WTC_WTTE_BUSINESS, new Object[]{}));
            return true;
        }
        return false;
    }

    /**
     * Builds the base filters for the record report (sum false) or the summary report (sum true)
     * from its filter panel. The period always filters by period id. Date bounds apply to the
     * owning date only for detail records; summary records are instead limited to the periods that
     * overlap the date range. Organization, person, group and data-permission filters follow, then
     * the panel's common filter.
     */
    public static List<QFilter> getBaseFilter(boolean sum, ReportQueryParam reportQueryParam, String entityNumber) {
        FilterInfo filter = reportQueryParam.getFilter();
        List<QFilter> qFilterList = Lists.newArrayListWithCapacity(7);
        // 考勤期间
        DynamicObject periodDy = filter.getDynamicObject("con_attperiod");
        if (periodDy != null) {
            // The period bounds narrow detail rows further. For example, a period of day 1 to day
            // 31 adds owndate >= day 1 and owndate <= day 31.
            AttRecordUtils.addQFilter(periodDy.getLong("id"), "perattperiodid", qFilterList);
            // 不是汇总的查询才需要加考勤期间的有效期到当前数据
            if (!sum) {
                Date periodBeginDate = periodDy.getDate("begindate");
                if (null != periodBeginDate) {
                    qFilterList.add(new QFilter("owndate", ">=", periodBeginDate));
                }
                Date periodEndDate = periodDy.getDate("enddate");
                if (null != periodEndDate) {
                    qFilterList.add(new QFilter("owndate", "<=", periodEndDate));
                }
            }
        }
        //归属开始日期<本期录入的项目的归属结束日期且归属结束日期>本期录入的项目的归属起始日期的考勤期间
        Date beginDate = filter.getDate("con_begindate");
        Date endDate = filter.getDate("con_enddate");
        // For detail queries, each date bound is applied on its own, so a filter with only a start
        // date has no upper limit.
        if (!sum) {
            if (beginDate != null) {
                qFilterList.add(new QFilter("owndate", ">=", beginDate));
            }
            if (endDate != null) {
                qFilterList.add(new QFilter("owndate", "<=", endDate));
            }
        }
        // Summary queries need both dates. With only one set, no period-range filter is added.
        if (sum && beginDate != null && endDate != null) {
            addAttPeriodFilter(beginDate, endDate, filter.getDynamicObject("con_org"), qFilterList);
        }
        // 组织
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filter, DynamicObject.class, "con_org"), "orgid", qFilterList);
        // 管理归属组织
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filter, DynamicObjectCollection.class, "con_adminorg"), "attfilevid.adminorg", qFilterList);
        // 档案人员
        convertQfLiter(AttRecordUtils.filterDyCollection(filter, DynamicObjectCollection.class, "con_attperson"), "attfileid", qFilterList);
        // 核算归属组织
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filter, DynamicObjectCollection.class, "con_affiliateadminorg"), "attfilevid.affiliateadminorg", qFilterList);
        // 员工组
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filter, DynamicObjectCollection.class, "con_empgroup"), "attfilevid.empgroup", qFilterList);
        // 数据权限
        long currUserId = RequestContext.get().getCurrUserId();
        // Adds the current user's data-permission rule for this entity, keyed on "orgid". When no
        // rule comes back, nothing is added.
        QFilter dataQFilter = WTCDataPermissionServiceImpl.getInstance()
                .getDataRule(currUserId, "wtte", entityNumber, "orgid", "47150e89000000ac", Collections.emptyMap());
        if (null != dataQFilter) {
            qFilterList.add(dataQFilter);
        }
        // The common filter saved for the matching query entity is chosen by the sum flag.
        String commFilterEntityName = sum ? "wtte_attrecordsum_query" : "wtte_attrecord_query";
        QFilter commFilter = filter.getCommFilter().get(commFilterEntityName);
        if (null != commFilter) {
            qFilterList.add(commFilter);
        }
        // List.remove(Object) drops the first null entry, if there is one.
        qFilterList.remove(null);
        return qFilterList;
    }

    /**
     * Builds the filters for account rows whose account period overlaps the panel's date range,
     * plus organization, person, attendance item, data permission and the summary common filter.
     */
    public static List<QFilter> getPeriodFilter(ReportQueryParam reportQueryParam, String entityNumber) {
        FilterInfo filter = reportQueryParam.getFilter();
        List<QFilter> qFilterList = Lists.newArrayListWithCapacity(7);
        // 账户
        qFilterList.add(new QFilter("datasource", "=", '0'));
        // 账户期间与查询条件的日期范围有交集
        Date beginDate = filter.getDate("con_begindate");
        Date endDate = filter.getDate("con_enddate");
        // Overlap test on two bounds. For example, an account for days 5–20 and a query for days
        // 15–30 give 20 >= 15 and 5 <= 30, so the account is included. A missing date drops its
        // bound.
        if (beginDate != null) {
            qFilterList.add(new QFilter("accmtenddate", ">=", beginDate));
        }
        if (endDate != null) {
            qFilterList.add(new QFilter("accmtstartdate", "<=", endDate));
        }
        // 组织
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filter, DynamicObject.class, "con_org"), "orgid", qFilterList);
        // 档案人员
        convertQfLiter(AttRecordUtils.filterDyCollection(filter, DynamicObjectCollection.class, "con_attperson"), "attfileid", qFilterList);
        // 考勤项
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filter, DynamicObjectCollection.class, "con_attitem"), "attitemid", qFilterList);
        // 数据权限
        long currUserId = RequestContext.get().getCurrUserId();
        QFilter dataQFilter = WTCDataPermissionServiceImpl.getInstance()
                .getDataRule(currUserId, "wtte", entityNumber, "orgid", "47150e89000000ac", Collections.emptyMap());
        if (null != dataQFilter) {
            qFilterList.add(dataQFilter);
        }
        QFilter commFilter = filter.getCommFilter().get("wtte_attrecordsum_query");
        if (null != commFilter) {
            qFilterList.add(commFilter);
        }
        qFilterList.remove(null);
        return qFilterList;
    }

    /**
     * 根据条件中的开始日期 结束日期 和组织 查询 考勤期间集合，并加入过滤条件。
     * 查询不到考勤期间时，加入不匹配任何数据的条件；考勤期间数量超过参数上限时截取。
     * @param beginDate 开始日期
     * @param endDate 结束日期
     * @param orgDynamicObject 组织
     * @param qFilterList 需要过滤的条件
     */
    private static void addAttPeriodFilter(Date beginDate, Date endDate, DynamicObject orgDynamicObject, List<QFilter> qFilterList) {
        // orgDynamicObject must not be null, because its id is read at once.
        List<Long> attPeriodList = getAttPeriodsByDateRangeAndOrg(beginDate, endDate, orgDynamicObject.getLong("id"));
        if (CollectionUtils.isEmpty(attPeriodList)) {
            // The period id -1 is used so that no row matches when no period overlaps the range.
            qFilterList.add(new QFilter("perattperiodid", "=", -1L));
        } else {
            // The cap is read from a parameter and defaults to 100. With 150 periods, only the
            // first 100 in the returned order are kept.
            final int ATTPERIOD_MAX_COUNT = WTCAppContextHelper.getWTCParamWithProjectCompat().getInteger("kd.wtc.wtte.RF.attPeriod.maxCount", 100);
            if (attPeriodList.size() > ATTPERIOD_MAX_COUNT) {
                attPeriodList = WTCCollections.subList(attPeriodList, 0, ATTPERIOD_MAX_COUNT);
            }
            qFilterList.add(new QFilter("perattperiodid", "in", attPeriodList));
        }
    }

    /**
     * 根据时间范围和组织查询到历史考勤期间分录
     *
     * @param startDate 开始时间
     * @param endDate 结束时间
     * @param orgId 组织Id
     * @return 时间范围内该组织下的历史考勤期间分录ID集合
     */
    private static List<Long> getAttPeriodsByDateRangeAndOrg(Date startDate, Date endDate, Long orgId) {
        // Loads the organization's attendance-period headers, then keeps the entries under them
        // that overlap the range (begins on or before endDate and ends on or after startDate). It
        // returns the entry ids.
        List<Long> attPeriodIds = AttPeriodDetailService.getInstance().getAttPeriodIdsByOrgId(orgId);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_attperiodentry");
        DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray("id", new QFilter[]{new QFilter("begindate", "<=", endDate),
                new QFilter("enddate", ">=", startDate),
                new QFilter("masterid", "in", attPeriodIds)});
        return Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    /**
     * Adds the detail conditions from the panel: the attendance item, the item type, and a
     * condition on the record value.
     */
    public static List<QFilter> getDetailFilter(ReportQueryParam reportQueryParam) {
        FilterInfo filter = reportQueryParam.getFilter();
        List<QFilter> qFilterList = Lists.newArrayListWithCapacity(7);
        // 考勤项
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filter, DynamicObjectCollection.class, "con_attitem"), "attitemid", qFilterList);
        // 考勤项类型
        String orginItem = filter.getString("con_orginitem");
        // Panel choice "1" maps to item type "0" and "2" maps to type "1". Any other choice leaves
        // the type open.
        if ("1".equals(orginItem)) {
            qFilterList.add(new QFilter("attitemtype", "=", "0"));
        } else if ("2".equals(orginItem)) {
            qFilterList.add(new QFilter("attitemtype", "=", "1"));
        }
        // 值
        String value = filter.getString("con_value");
        // Value choices are "1" for non-zero, "2" for zero and "3" for a range. Each bound of the
        // range is optional. For example, a minimum of "1.5" and an empty maximum add only
        // valuelong >= 1.5.
        if ("1".equals(value)) {
            qFilterList.add(new QFilter("valuelong", "!=", 0));
        } else if ("2".equals(value)) {
            qFilterList.add(new QFilter("valuelong", "=", 0));
        } else if ("3".equals(value)) {
            String minValue = filter.getString("con_minvalue");
            if (WTCStringUtils.isNotEmpty(minValue)) {
                // The text is parsed with BigDecimal, so a non-numeric entry throws
                // NumberFormatException.
                qFilterList.add(new QFilter("valuelong", ">=", new BigDecimal(minValue)));
            }
            String maxValue = filter.getString("con_maxvalue");
            if (WTCStringUtils.isNotEmpty(maxValue)) {
                qFilterList.add(new QFilter("valuelong", "<=", new BigDecimal(maxValue)));
            }
        }
        qFilterList.remove(null);
        return qFilterList;
    }

    /**
     * 明细取数逻辑
     *
     * @param queryParam 查询条件
     * @param extPlugin 插件代理
     */
    public static List<QFilter> attDayRecordDetailQFilters(ReportQueryParam queryParam, WTCPluginProxy<AttRecordDailyRptExtPlugin> extPlugin) {
        // Builds the owning-date filters for daily detail rows. Both the period's bounds and the
        // explicit start and end dates are added when present. Registered extension plugins then
        // get the list.
        List<QFilter> qFilters = new ArrayList<>();
        FilterInfo filterInfo = queryParam.getFilter();
        // 考勤期间
        DynamicObject periodDy = filterInfo.getDynamicObject("attperiodentry");
        if (null != periodDy) {
            qFilters.add(new QFilter("owndate", ">=", periodDy.getDate("begindate")));
            qFilters.add(new QFilter("owndate", "<=", periodDy.getDate("enddate")));
        }
        Date ownStartDate = filterInfo.getDate("owndatestart");
        if (null != ownStartDate) {
            qFilters.add(new QFilter("owndate", ">=", ownStartDate));
        }
        Date ownEndDate = filterInfo.getDate("owndateend");
        if (null != ownEndDate) {
            qFilters.add(new QFilter("owndate", "<=", ownEndDate));
        }
        // 扩展插件过滤条件
        if (kd.bos.util.CollectionUtils.isNotEmpty(extPlugin.getPlugins())) {
            qFilters = getExtDetailQFilters(extPlugin, qFilters, queryParam);
        }
        return qFilters;
    }


    /**
     * 基础取数逻辑
     *
     * @param queryParam 查询条件
     * @param extPlugin 插件代理
     */
    public static List<QFilter> attDayRecordBaseQFilters(ReportQueryParam queryParam, WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin) {
        // Builds the base filters for the daily report. They cover the period (its date bounds and
        // its id), explicit owning dates, organization, person ("attperinf"), the common filter of
        // "wtte_attrecord_query" and the data rule for "wtte_attrecordbase". Registered plugins
        // then get the list.
        List<QFilter> qFilters = new ArrayList<>();
        FilterInfo filterInfo = queryParam.getFilter();

        // 考勤期间
        DynamicObject periodDy = filterInfo.getDynamicObject("attperiodentry");
        if (null != periodDy) {
            qFilters.add(new QFilter("owndate", ">=", periodDy.getDate("begindate")));
            qFilters.add(new QFilter("owndate", "<=", periodDy.getDate("enddate")));
            qFilters.add(new QFilter("perattperiodid", "=", periodDy.getPkValue()));
        }
        Date ownStartDate = filterInfo.getDate("owndatestart");
        if (null != ownStartDate) {
            qFilters.add(new QFilter("owndate", ">=", ownStartDate));
        }
        Date ownEndDate = filterInfo.getDate("owndateend");
        if (null != ownEndDate) {
            qFilters.add(new QFilter("owndate", "<=", ownEndDate));
        }
        // 组织
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filterInfo, DynamicObject.class, "con_org"), "orgid", qFilters);
        // 管理归属组织
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filterInfo, DynamicObjectCollection.class, "con_adminorg"), "attfilevid.adminorg", qFilters);
        // 核算归属组织
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filterInfo, DynamicObjectCollection.class, "con_affiliateadminorg"), "attfilevid.affiliateadminorg", qFilters);
        // 员工组
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filterInfo, DynamicObjectCollection.class, "con_empgroup"), "attfilevid.empgroup", qFilters);
        // 档案人员
        convertQfLiter(AttRecordUtils.filterDyCollection(filterInfo, DynamicObjectCollection.class, "attperinf"), "attfileid", qFilters);
        // 常规过滤条件
        QFilter commFilter = filterInfo.getCommFilter().get("wtte_attrecord_query");
        if (null != commFilter) {
            qFilters.add(commFilter);
        }
        // 数据权限
        long currUserId = RequestContext.get().getCurrUserId();
        QFilter dataQFilter = WTCDataPermissionServiceImpl.getInstance()
                .getDataRule(currUserId, "wtte", "wtte_attrecordbase", "orgid", "47150e89000000ac", Collections.emptyMap());
        if (null != dataQFilter) {
            qFilters.add(dataQFilter);
        }
        if (kd.bos.util.CollectionUtils.isNotEmpty(extPlugin.getPlugins())) {
            qFilters = getExtBaseQFilters(extPlugin, qFilters, queryParam);
        }
        return qFilters;
    }

    /**
     * 考勤期间汇总基础报表默认过滤条件
     *
     * @param queryParam 查询条件
     * @param extPlugin 插件代理
     */
    public static List<QFilter> attPeriodSumBaseQFilters(ReportQueryParam queryParam, WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin) {
        // Builds the base filters for the period-summary report. The chosen period filters by id.
        // A full date range adds the ids of the overlapping periods through addAttPeriodFilter,
        // which needs "con_org" set. Organization, person, common-filter and "wtte_atttotalbase"
        // data-rule filters follow, then any registered plugins.
        List<QFilter> qFilters = new ArrayList<>();
        FilterInfo filterInfo = queryParam.getFilter();
        // 考勤期间
        DynamicObject periodDy = filterInfo.getDynamicObject("attperiodentry");
        if (null != periodDy) {
            qFilters.add(new QFilter("perattperiodid", "=", periodDy.getPkValue()));
        }
        Date beginDate = filterInfo.getDate("owndatestart");
        Date endDate = filterInfo.getDate("owndateend");
        if (beginDate != null && endDate != null) {
            addAttPeriodFilter(beginDate, endDate, filterInfo.getDynamicObject("con_org"), qFilters);
        }
        // 组织
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filterInfo, DynamicObject.class, "con_org"), "orgid", qFilters);
        // 管理归属组织
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filterInfo, DynamicObjectCollection.class, "con_adminorg"), "attfilevid.adminorg", qFilters);
        // 核算归属组织
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filterInfo, DynamicObjectCollection.class, "con_affiliateadminorg"), "attfilevid.affiliateadminorg", qFilters);
        // 员工组
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filterInfo, DynamicObjectCollection.class, "con_empgroup"), "attfilevid.empgroup", qFilters);
        // 档案人员
        convertQfLiter(AttRecordUtils.filterDyCollection(filterInfo, DynamicObjectCollection.class, "attperinf"), "attfileid", qFilters);
        // 常规过滤条件
        QFilter commFilter = filterInfo.getCommFilter().get("wtte_attrecordsum_query");
        if (null != commFilter) {
            qFilters.add(commFilter);
        }
        // 数据权限
        long currUserId = RequestContext.get().getCurrUserId();
        QFilter dataQFilter = WTCDataPermissionServiceImpl.getInstance()
                .getDataRule(currUserId, "wtte", "wtte_atttotalbase", "orgid", "47150e89000000ac", Collections.emptyMap());
        if (null != dataQFilter) {
            qFilters.add(dataQFilter);
        }
        if (kd.bos.util.CollectionUtils.isNotEmpty(extPlugin.getPlugins())) {
            qFilters = getExtBaseQFilters(extPlugin, qFilters, queryParam);
        }
        return qFilters;
    }


    /**
     * 考勤期间汇总明细
     *
     * @param queryParam 查询条件
     * @param extPlugin 插件代理
     */
    public static List<QFilter> attPeriodSumDetailQFilters(ReportQueryParam queryParam, WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin) {
        // Builds the detail filters for the period-summary report. It uses only the chosen period
        // and the periods overlapping a full date range, then gives the list to any registered
        // plugins.
        List<QFilter> qFilters = new ArrayList<>();
        FilterInfo filterInfo = queryParam.getFilter();
        // 考勤期间
        DynamicObject periodDy = filterInfo.getDynamicObject("attperiodentry");
        if (null != periodDy) {
            qFilters.add(new QFilter("perattperiodid", "=", periodDy.getPkValue()));
        }
        Date beginDate = filterInfo.getDate("owndatestart");
        Date endDate = filterInfo.getDate("owndateend");
        if (beginDate != null && endDate != null) {
            addAttPeriodFilter(beginDate, endDate, filterInfo.getDynamicObject("con_org"), qFilters);
        }
        // 扩展插件过滤条件
        if (kd.bos.util.CollectionUtils.isNotEmpty(extPlugin.getPlugins())) {
            qFilters = getExtDetailQFilters(extPlugin, qFilters, queryParam);
        }
        return qFilters;
    }


    /**
     * 执行插件中的明细取数方法
     *
     * @param extPlugin  代理
     * @param detailFilter  基础过滤条件
     * @param reportQueryParam 报表过滤条件
     * @return 过滤条件
     */
    public static List<QFilter> getExtDetailQFilters(WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin, List<QFilter> detailFilter,
                                                     ReportQueryParam reportQueryParam) {
        // Puts the filter list and query parameters into event args and lets the registered
        // plugins handle onGetDetailQFilters. It returns the same list reference it was given.
        OnGetDetailQFiltersEventArgs detailEventArgs = new OnGetDetailQFiltersEventArgs(detailFilter, reportQueryParam);
        extPlugin.invokeReplace(plugin -> plugin.onGetDetailQFilters(detailEventArgs));
        detailEventArgs.getDefaultDetailQFilterList();
        return detailFilter;
    }


    /**
     * Base-filter version of getExtDetailQFilters. Plugins handle onGetBaseQFilters, and the list
     * reference passed in is returned.
     */
    public static List<QFilter> getExtBaseQFilters(WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin, List<QFilter> qFilters,
                                                   ReportQueryParam reportQueryParam) {
        OnGetBaseQFiltersEventArgs baseEventArgs = new OnGetBaseQFiltersEventArgs(qFilters, reportQueryParam);
        extPlugin.invokeReplace(plugin -> plugin.onGetBaseQFilters(baseEventArgs));
        baseEventArgs.getDefaultBaseQFilterList();
        return qFilters;
    }



    /**
     * 执行插件中的基础取数的排序方法
     *
     * @param extPlugin  代理
     * @param defBaseSort  系统排序
     * @return 排序
     */
    public static String getExtBaseSort(WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin, String defBaseSort) {
        // Lets plugins handle onGetBaseSort. It returns the sort string the event args hold
        // afterwards, which is the default when no plugin changes it.
        OnGetBaseSortEventArgs onGetBaseSortEventArgs = new OnGetBaseSortEventArgs(defBaseSort);
        extPlugin.invokeReplace(plugin -> plugin.onGetBaseSort(onGetBaseSortEventArgs));
        return onGetBaseSortEventArgs.getDefBaseSort();
    }


    /**
     * 执行插件中的明细取数的排序方法
     *
     * @param extPlugin  代理
     * @param defDetailSort  系统排序
     * @return 排序
     */
    public static String getExtDetailSort(WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin, String defDetailSort) {
        // Same as getExtBaseSort, but for the detail sort through onGetDetailSort.
        OnGetDetailSortEventArgs onGetDetailSortEventArgs = new OnGetDetailSortEventArgs(defDetailSort);
        extPlugin.invokeReplace(plugin -> plugin.onGetDetailSort(onGetDetailSortEventArgs));
        return onGetDetailSortEventArgs.getDefDetailSort();
    }

}
