/*
 * Static helpers behind the attendance record reports: they build the QFilter lists for the
 * record, summary, daily-detail and period-summary queries, tune report columns, and open linked
 * forms when a user clicks a hyperlink or an operation-column item. Filter builders turn the
 * report's FilterInfo into date, period, organization, person, permission and saved-scheme
 * conditions, then hand the list to extension plugins, which may replace it wholesale. The link
 * handlers either read the clicked row directly or read a row snapshot that cacheCurrentData
 * stores in the page cache under "currentRowData", so cacheCurrentData must run before
 * genShowPageByOpareteColumn. Record and total-detail lookups go through an archive route whenever
 * the report's query parameters name an archive key.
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
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.archive.ArchiveRoute;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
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
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.IReportView;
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
import kd.wtc.wtbs.business.auth.IWTCDataPermissionService;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.web.attperiod.AttPeriodDetailService;
import kd.wtc.wtbs.business.web.file.AttFileBusiness;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.jsondto.AttitemJsonDto;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtte.common.constants.IAttRecordReportConstants;
import kd.wtc.wtte.common.utils.AttRecordFilterGridUtils;

/**
 * description: 考勤记录查询service
 *
 */
public class AttRecordService implements IAttRecordReportConstants {
    /**
     * Logger used only by genShowRecordDetails, to record a failed item lookup without aborting
     * the page opening.
     */
    private static final Log LOG = LogFactory.getLog(AttRecordService.class);
    /**
     * 服务对象
     */
    private static HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("wtte_datajson");
    /**
     * Resource project passed to every ResManager.loadKDString call here, so all localized tips
     * and captions are looked up in the same resource set.
     */
    private static final String WTC_WTTE_BUSINESS = "wtc-wtte-business";

    /**
     * 无法实例化
     */
    private AttRecordService() {
        // Throwing instead of leaving the body empty makes even a reflective instantiation fail;
        // every member is static and meant to be called on the class.
        throw new IllegalStateException("Utility class");
    }

    /**
     * 封装档案编号过滤参数
     */
    private static void convertQfLiter(DynamicObjectCollection filterDyCollection,
                                       String attFileId, List<QFilter> qFilterList) {
        // A null collection means the user picked no attendance files, so no person condition is
        // added and the query is not narrowed.
        if (filterDyCollection == null) {
            return;
        }

        // Matches on each selected file's "boid" value rather than its row id, so the resulting
        // "in" condition compares attFileId against those boid values.
        List<Object> fileBoIds = filterDyCollection.stream().map((dyn) -> dyn.get("boid")).collect(Collectors.toList());

        qFilterList.add(new QFilter(attFileId, QCP.in, fileBoIds));
    }


    /**
     * 生成点击跳转事件
     *
     * @param formPlugin
     * @param event
     * @param serviceHelper
     * @param view
     */
    public static void genShowPageByLinkClick(IFormPlugin formPlugin,
                                              HyperLinkClickEvent event,
                                              HRBaseServiceHelper serviceHelper,
                                              IFormView view) {

        // Dispatches on the clicked column key; any column not listed falls through to default and
        // the click does nothing.
        String fieldName = event.getFieldName();
        DynamicObject rowData = event.getRowData();
        // Read for every click but used only by the attitemname branch, which looks the record up
        // again by this id.
        Long rowId = rowData.getLong("id");
        switch (fieldName) {
            // The name and employee columns lead to the same attendance file page.
            case "textname":
            case "employeeid":
                genShowAttFilePage(formPlugin, event, view);
                break;
            case "shift":
                genShowShiftPage(rowData.getLong("shift.id"), view);
                break;
            case "attitemname":
                genShowAttItemPage(rowId, view, serviceHelper);
                break;
            default:
                break;
        }

    }

    /**
     * 生成操作列跳转事件
     *
     * @param operateKey
     * @param view
     * @param serviceHelper
     */
    public static void genShowPageByOpareteColumn(String operateKey, IFormView view, HRBaseServiceHelper serviceHelper) {

        // Every branch works on the snapshot saved by cacheCurrentData; when nothing was cached,
        // getCurrentDataFromCache yields an empty map, so the "id" passed on is null.
        switch (operateKey) {
            case "showhistory":
                genShowAttRecordHisPage((Long) getCurrentDataFromCache(view).get("id"), view, serviceHelper);
                break;
            case "showcalculate":
                genShowViewCalculateStepPage((Long) getCurrentDataFromCache(view).get("id"), view, serviceHelper);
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
     * 查询时设置当前行选择数据到缓存
     *
     * @param view
     * @param rowData
     */
    public static void cacheCurrentData(IFormView view, DynamicObject rowData) {
        // Builds the snapshot read later by the operation-column handlers; the map keys are the
        // exact keys genShowRecordSumHis and genShowRecordDetails look up.
        Map<String, Object> currentRowData = Maps.newHashMapWithExpectedSize(4);
        // The attendance file id is stored under "employeeid.id", which both the history list and
        // the detail report then use as the person value.
        currentRowData.put("employeeid.id", rowData.getLong("attfile.id"));
        currentRowData.put("attperiod.id", rowData.getLong("attperiod.id"));
        currentRowData.put("attitemname.id", rowData.getLong("attitemname.id"));
        currentRowData.put("id", rowData.getLong("id"));
        // Stored under the filter key name itself so genShowRecordDetails can pass it straight
        // into a FilterInfo item of the same name.
        currentRowData.put("con_org", rowData.get("orgid.id"));

        // The archive combo value is captured only when archive querying is enabled, a combo key
        // is configured, and the current model really has that property; it is stored under the
        // combo key so the detail report can reuse it.
        Boolean enable = WTCAppContextHelper.getWTCParams()
                .getBoolean("kd.wtc.wtte.report.attArchiveQueryEnable", false);
        if (enable) {
            String comboKeyName = WTCAppContextHelper.getWTCParams()
                    .getString("kd.wtc.wtte.report.attArchiveComboKey", null);
            if (WTCStringUtils.isNotEmpty(comboKeyName)) {
                IDataModel model = view.getModel();
                if (model != null) {
                    if (model.getProperty(comboKeyName) != null) {
                        String value = (String) model.getValue(comboKeyName);
                        currentRowData.put(comboKeyName, value);
                    }
                }

            }
        }

        // Overwritten on each call, so the operation column always acts on the most recently
        // cached row.
        new WTCPageCache(view).put("currentRowData", currentRowData);
    }

    /**
     * 返回查询时存储的选择数据缓存
     *
     * @param view
     */
    private static Map<String, Object> getCurrentDataFromCache(IFormView view) {
        // Falls back to an empty map instead of null so every caller can call get directly;
        // missing keys then simply read as null.
        Map<String, Object> currentRowData = new WTCPageCache(view).get("currentRowData", Map.class);
        if (null == currentRowData) {
            return Collections.emptyMap();
        }
        return currentRowData;
    }

    /**
     * 考勤记录汇总项目历史点击
     *
     * @param view
     */
    private static void genShowRecordSumHis(IFormView view, Map<String, Object> rowData) {

        // Opens the summary-item history list as an 800 by 600 modal, filtered to the cached row's
        // file, period and item.
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("wtte_attrecordlist");
        parameter.setBillFormId("wtte_atttotaldetailhis");
        parameter.getOpenStyle().setShowType(ShowType.Modal);

        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("800");
        styleCss.setHeight("600");
        parameter.getOpenStyle().setInlineStyleCss(styleCss);

        List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(2);
        // All three conditions are equality tests on the cached ids, so a missing cache entry
        // turns into an equality test against null.
        qFilters.add(new QFilter("attmain.attfileid", QCP.equals, rowData.get("employeeid.id")));
        qFilters.add(new QFilter("perattperiodid.id", QCP.equals, rowData.get("attperiod.id")));
        qFilters.add(new QFilter("attitemvid.id", QCP.equals, rowData.get("attitemname.id")));
        parameter.getListFilterParameter().setQFilters(qFilters);

        view.showForm(parameter);

    }

    /**
     * 获取当前档案视图以及选定的归档方案查询查询条件
     *
     * @param view 视图对象
     * @return 归档方案对应查询条件
     */
    private static String getArchiveRouteFilterCondition(IFormView view) {
        // Only report views carry a ReportQueryParam; any other view, or a report without query
        // parameters, yields null, meaning no archive routing.
        if (view instanceof IReportView) {
            ReportQueryParam queryParam = ((IReportView) view).getQueryParam();
            if (queryParam == null) {
                return null;
            }
            return AttRecordFilterGridUtils.getAttArchiveKey(queryParam);
        } else {
            return null;
        }

    }

    /**
     * 查询单条数据，包含归档查询
     *
     * @param rowId  加入查询的id
     * @param view 当前视图，获取其归档方案选择
     * @param serviceHelper  服务对象
     * @param selects   查询字段
     * @return  单条查询实体
     */
    private static DynamicObject queryOneByArchiveWay(Long rowId, IFormView view, HRBaseServiceHelper serviceHelper, String selects) {
        DynamicObject dynamicObject;
        String routeKey = getArchiveRouteFilterCondition(view);
        // With no archive key the record is read from the normal store; routing is attempted only
        // when a key is present.
        if (WTCStringUtils.isNotEmpty(routeKey)) {
            String entityName = serviceHelper.getEntityName();  // 获取查询的实体
            String oriRouteKey = null;
            // Only these two entity names are mapped to the "wtc" route key; any other entity is
            // queried without routing even when an archive key is selected.
            if ("wtte_attrecorddetail".equals(entityName)) {
                oriRouteKey = "wtc";
            } else if ("wtte_atttotaldetail".equals(entityName)) {
                oriRouteKey = "wtc";
            }
            if (oriRouteKey != null) {    // 只对一些特定实体扩展归档查询，这里只处理查询
                // Try-with-resources closes the route right after the single queryOne, so the
                // mapping covers this lookup only and not later queries on the same thread.
                try (ArchiveRoute ar = ArchiveRoute.mapRoute(oriRouteKey, routeKey)) {  // 获取查询路由
                    dynamicObject = serviceHelper.queryOne(selects, rowId);
                }  // 关闭归档
            } else {
                dynamicObject = serviceHelper.queryOne(selects, rowId);
            }

        } else {
            dynamicObject = serviceHelper.queryOne(selects, rowId);
        }
        return dynamicObject;
    }

    /**
     * 考勤记录查看计算过程 用计算任务明细查
     *
     * @param view
     */
    private static void genShowViewCalculateStepPage(Long rowId, IFormView view,
                                                     HRBaseServiceHelper serviceHelper) {
        // Selects exactly the fields read below: the employee for the task lookup, the file
        // version's name for the caption, the item, the version, the source item ids and the
        // owning date.
        String selects = "attmain.employeeid,attmain.attfilevid,attitemid,attmain.versionid,sourceattitemids,owndate";
        DynamicObject dynamicObject = queryOneByArchiveWay(rowId, view, serviceHelper, selects);
        // A null result means the row no longer exists as queried, so the user is told to query
        // again and nothing is opened.
        if (checkNullNotice(dynamicObject, view)) {
            return;
        }
        //获取源考勤项目
        String sourceAttItemIds = dynamicObject.getString("sourceattitemids");
        // An empty value or "0" marks an item without stored calculation steps, so a tip is shown
        // instead of opening the step page.
        if (WTCStringUtils.isEmpty(sourceAttItemIds) || WTCStringUtils.equals(sourceAttItemIds, "0")) {
            String message = ResManager.loadKDString("当前考勤项目不支持存储核算步骤，无法查看。",
                    "AttRecordService_12", WTC_WTTE_BUSINESS, new Object[0]);
            view.showTipNotification(message);
            return;
        }
        // The stored ids are comma separated; for "11,,12" the split gives "11", "", "12" and the
        // isNotEmpty filter keeps only "11" and "12".
        String[] split = sourceAttItemIds.split(",");
        Map<String, Object> params = new HashMap<>(16);
        // 源考勤项目
        params.put("parentIds", Arrays.stream(split).filter(HRStringUtils::isNotEmpty).collect(Collectors.toList()));
        // 考勤人员id
        params.put("employeeid", dynamicObject.getLong("attmain.employeeid.id"));
        // 当前考勤项目
        params.put("attitemid", dynamicObject.getLong("attitemid.id"));
        // 属于日期
        params.put("owndate", dynamicObject.getDate("owndate"));
        // 版本id
        params.put("versionid", dynamicObject.getString("attmain.versionid"));
        // Passes the same archive key (possibly null) that was used to read the record, so the
        // step page receives the route along with the other parameters.
        params.put("wtc_archiveRoute", getArchiveRouteFilterCondition(view));
        //根据参数去计算任务查找计算任务
        DynamicObject[] stepRecords = hrServiceHelper.query(
                new QFilter[]{
                        new QFilter("employeeid", QCP.equals, dynamicObject.getLong("attmain.employeeid.id")),
                        new QFilter("owndate", QCP.equals, dynamicObject.getDate("owndate")),
                        new QFilter("version", QCP.equals, dynamicObject.getString("attmain.versionid"))
                });
        // The wtte_datajson lookup must find exactly one row for employee, date and version: none
        // means calculation steps were not stored, more than one means duplicate calculation
        // versions, and each case stops with its own notification.
        if (stepRecords.length == 0) {
            String message = ResManager.loadKDString("未在考勤核算任务中开启“存储核算步骤”，无法查看核算步骤。",
                    "AttRecordService_1", WTC_WTTE_BUSINESS, new Object[0]);
            view.showTipNotification(message);
            return;
        } else if (stepRecords.length > 1) {
            String message = ResManager.loadKDString("存在重复核算版本，请检查计算任务报告。",
                    "AttRecordService_2", WTC_WTTE_BUSINESS, new Object[0]);
            view.showErrorNotification(message);
            return;
        }

        // Opens the step page in a new main tab in view-only state, carrying the parameters
        // gathered above.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtte_viewcalculatestep");
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setCustomParams(params);

        // 姓名
        String personname = dynamicObject.getString("attmain.attfilevid.textname");
        String message = ResManager.loadKDString("核算步骤-",
                "AttRecordService_3", WTC_WTTE_BUSINESS, new Object[0]);
        // Caption is the localized prefix followed by the person's name taken from the file
        // version.
        formShowParameter.setCaption(message + personname);
        view.showForm(formShowParameter);
    }


    /**
     * 考勤记录查看历史 用历史数据查
     *
     * @param view
     */
    private static void genShowAttRecordHisPage(Long rowId, IFormView view,
                                                HRBaseServiceHelper serviceHelper) {
        String selects = "attmain.employeeid,owndate,attitemtype,attitemid";
        DynamicObject dynamicObject = queryOneByArchiveWay(rowId, view, serviceHelper, selects);
        if (checkNullNotice(dynamicObject, view)) {
            return;
        }
        Map<String, Object> params = new HashMap<>(16);
        // 考勤人员id

        Object employeeid = dynamicObject.getDynamicObject("attmain.employeeid") == null ? 0 : dynamicObject.getDynamicObject("attmain.employeeid").getPkValue();
        params.put("employeeid", employeeid);

        // 属于日期
        params.put("owndate", dynamicObject.getDate("owndate"));
        // 当前考勤项目
        Object attItemId = dynamicObject.getDynamicObject("attitemid") == null ? 0 : dynamicObject.getDynamicObject("attitemid").getPkValue();
        params.put("attitemid", attItemId);
        // 考勤数据类型
        params.put("attitemtype", dynamicObject.getString("attitemtype"));

        // Opens the record history list as an 800 by 600 modal with multi-select on; the filtering
        // values travel as custom parameters rather than list filters.
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("wtte_attrecordlist");
        parameter.setBillFormId("wtte_attrecorddetailhis");
        parameter.getOpenStyle().setShowType(ShowType.Modal);

        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("800");
        styleCss.setHeight("600");
        parameter.getOpenStyle().setInlineStyleCss(styleCss);
        parameter.setMultiSelect(true);
        parameter.setCustomParams(params);

        view.showForm(parameter);
    }

    private static void genShowAttItemPage(Long rowId, IFormView view,
                                           HRBaseServiceHelper serviceHelper) {
        // Reads the item reference by an id filter on the given helper directly; unlike the step
        // and history pages this lookup is not wrapped in archive routing.
        DynamicObject attItem = serviceHelper.queryOne("attitemid", new QFilter[]{new QFilter("id", QCP.equals, rowId)});
        if (checkNullNotice(attItem, view)) {
            return;
        }
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("wtbd_attitem");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setStatus(OperationStatus.VIEW);
        Object attItemId = attItem.getDynamicObject("attitemid").getPkValue();
        // The page id combines the current page id with the item id, so each item opened from this
        // view gets its own page id.
        parameter.setPageId(view.getPageId() + "-" + attItemId);
        parameter.setPkId(attItemId);
        // The target form receives "wtp" under checkRightAppId; the shift page below passes the
        // same value.
        parameter.setCustomParam("checkRightAppId", "wtp");
        view.showForm(parameter);
    }

    /**
     * Opens the shift record in view state in a new main tab, keyed like the item page by current
     * page id plus shift id.
     */
    private static void genShowShiftPage(Long pkId, IFormView view) {
        if (checkNullNotice(pkId, view)) {
            return;
        }
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("wtbd_shift");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setPageId(view.getPageId() + "-" + pkId);
        parameter.setPkId(pkId);
        parameter.setCustomParam("checkRightAppId", "wtp");
        view.showForm(parameter);
    }

    public static void genShowAttFilePage(IFormPlugin formplugin, HyperLinkClickEvent event, IFormView view) {
        DynamicObject rowData = event.getRowData();
        long attFileVid;
        // Rows from the daily detail list and the period total list hold the file version id under
        // "attfilevid"; rows from any other entity hold it under "attfilevid_id".
        if ("wtte_dailydetailslist".equals(rowData.getDataEntityType().getName()) ||
                "wtte_attperiodtotallist".equals(rowData.getDataEntityType().getName())) {
            attFileVid = rowData.getLong("attfilevid");
        } else {
            attFileVid = rowData.getLong("attfilevid_id");
        }
        // Looks up a single file version; when the result list is empty nothing is shown at all,
        // and only a null first element produces the error notification.
        List<DynamicObject> dynamicObjects = AttFileQueryServiceImpl.getInstance()
                .queryAttFileByIds(AttFileQueryParam.usuallyProperties, Collections.singletonList(attFileVid));
        if (WTCCollections.isNotEmpty(dynamicObjects)) {
            DynamicObject dynamicObject = dynamicObjects.get(0);
            if (dynamicObject == null) {
                view.showErrorNotification(ResManager.loadKDString("未找到对应的汇总记录人员的历史档案。",
                        "AttRecordService_4", WTC_WTTE_BUSINESS, new Object[0]));
            } else {
                // The detail form is opened by the id of the file row returned from the query, not
                // by the version id read from the clicked row.
                Object attFileId = dynamicObject.getLong("id");
                AttFileBusiness.showAttFileDetailForm(view, formplugin, null, attFileId);
            }
        }
    }

    /**
     * 生成考勤记录报表的明细跳转
     *
     * @param view
     * @param rowData
     */
    private static void genShowRecordDetails(IFormView view, Map<String, Object> rowData) {
        // Opens the record report prefilled with the cached row's period, person and organization,
        // so the user lands on that person's detail items.
        ReportShowParameter reportShowParameter = new ReportShowParameter();
        reportShowParameter.setFormId("wtte_recordreport");
        FilterInfo filterInfo = new FilterInfo();
        filterInfo.addFilterItem("con_attperiod", rowData.get("attperiod.id"));
        filterInfo.addFilterItem("con_attperson", rowData.get("employeeid.id"));
        filterInfo.addFilterItem("con_org", rowData.get("con_org"));
        try {
            // The cached item id is turned into the item's boid before filtering; any failure
            // here, including no matching item, is logged and the report still opens without an
            // item filter.
            HRBaseServiceHelper hrbase = new HRBaseServiceHelper("wtbd_attitem");
            DynamicObject dy = hrbase.queryOriginalOne("boid", new QFilter("id", QCP.equals, rowData.get("attitemname.id")));
            long boId = dy.getLong("boid");
            filterInfo.addFilterItem("con_attitem", boId);
        } catch (Exception e) {
            LOG.warn(e.getMessage(), e);
        }
        // The archive combo value is added whenever a combo key is configured, even if the cached
        // row holds no value for it, in which case the filter item is null.
        String comboKeyName = WTCAppContextHelper.getWTCParams()
                .getString("kd.wtc.wtte.report.attArchiveComboKey", null);
        if (WTCStringUtils.isNotEmpty(comboKeyName)) {
            filterInfo.addFilterItem(comboKeyName, rowData.get(comboKeyName));
        }
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(filterInfo);
        reportShowParameter.setQueryParam(queryParam);
        reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(reportShowParameter);
    }

    /**
     * 生成显示的考勤项目字符串
     *
     * @param attItemJsonDtoList
     * @return
     */
    public static String genAttItemStr(List<AttitemJsonDto> attItemJsonDtoList) {
        // Produces one text line per DTO whose item id matches a queried item; DTOs with no
        // matching item add nothing to the output.
        StringBuilder sBuilder = new StringBuilder();
        // All item names are fetched in one batched query up front instead of one query per DTO.
        DynamicObject[] attItemDys = queryAttItemName(attItemJsonDtoList);

        for (AttitemJsonDto attItemJsonDto : attItemJsonDtoList) {
            // Prefers the decimal seconds, truncated by intValue, so 90.7 becomes 90; only when it
            // is null does the integer seconds value apply.
            int tempSeconds = attItemJsonDto.getSecondDecimal() != null ? attItemJsonDto.getSecondDecimal().intValue() : attItemJsonDto.getSeconds();
            String dateStr = WTCDateUtils.secondToTime(tempSeconds, "h:m:s");
            // Each DTO scans the whole queried array and matches by primary key equality with
            // getAttitemId.
            Arrays.stream(attItemDys).filter(attItemDy ->
                    attItemDy.getPkValue().equals(attItemJsonDto.getAttitemId())
            ).forEach(attItemDy -> bulitStr(sBuilder, attItemDy, dateStr, attItemJsonDto));
        }
        return sBuilder.toString();
    }

    /**
     * Each line holds code, name, duration and days joined by a separator, then a full-width
     * semicolon and a newline; days are rounded half-up to six places and trailing zeros dropped,
     * so 0.5000001 prints as 0.5 and 1.0000004 prints as 1.
     */
    private static void bulitStr(StringBuilder sBuilder, DynamicObject dynamicObject, String dateStr, AttitemJsonDto attItemJsonDto) {
        sBuilder.append(ResManager.loadKDString("编码：", // 编码
                "AttRecordService_5", WTC_WTTE_BUSINESS, new Object[0]))
                .append(attItemJsonDto.getNumber()).append("\u002C".toCharArray())
                .append(ResManager.loadKDString("项目名称：", // 项目名称
                        "AttRecordService_6", WTC_WTTE_BUSINESS, new Object[0]))
                .append(dynamicObject.getString("name")).append("\u002C".toCharArray())
                .append(ResManager.loadKDString("时长：", // 时长
                        "AttRecordService_7", WTC_WTTE_BUSINESS, new Object[0]))
                .append(dateStr).append("\u002C".toCharArray())
                .append(ResManager.loadKDString("天数：", // 天数
                        "AttRecordService_8", WTC_WTTE_BUSINESS, new Object[0]))
                .append(attItemJsonDto.getDay().setScale(6, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()).append('；'
                )
                .append('\n');
    }

    private static DynamicObject[] queryAttItemName(List<AttitemJsonDto> attItemJsonDtoList) {
        // Every DTO's item id is converted with Long.valueOf; a value that is not a number stops
        // the whole string with an exception.
        List<Long> attItemIds = Lists.newArrayListWithCapacity(attItemJsonDtoList.size());
        attItemJsonDtoList.forEach(attitemJsonDto -> {
            attItemIds.add(Long.valueOf(attitemJsonDto.getAttitemId()));
        });
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_attitem");
        // Only the name field is selected; the primary key still comes back with each object,
        // which genAttItemStr matches against.
        return helper.query("name", new QFilter[]{
                new QFilter("id", QCP.in, attItemIds)
        });
    }

    /**
     * Opens the daily detail report for the clicked row's file and period, taking the daily detail
     * scheme from the current form's con_showplan, with frozen and lock both set to "0".
     */
    public static void genShowDailyRecord(HyperLinkClickEvent event, IFormView view) {
        DynamicObject rowData = event.getRowData();
        ReportShowParameter reportShowParameter = new ReportShowParameter();
        reportShowParameter.setFormId("wtte_dailydetailslist");
        FilterInfo filterInfo = new FilterInfo();
        setAttFileF7Data(rowData, filterInfo);
        filterInfo.addFilterItem("attperiodentry", rowData.get("perattperiodid"));
        filterInfo.addFilterItem("con_showplan", view.getModel().getDataEntity().getLong("con_showplan.dailydetscheme.id"));
        filterInfo.addFilterItem("frozen", "0");
        filterInfo.addFilterItem("lock", "0");
        filterInfo.addFilterItem("con_org", rowData.get("orgid.id"));
        // Adds the current view's archive selection so the daily report queries the same store as
        // the report the user came from.
        AttRecordFilterGridUtils.concatArchiveCondition(view, filterInfo);
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(filterInfo);
        reportShowParameter.setQueryParam(queryParam);
        reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(reportShowParameter);
    }

    public static void setAttFileF7Data(DynamicObject rowData, FilterInfo filterInfo) {
        // Stores the file id under "attperinf", the key that attDayRecordBaseQFilters and
        // attPeriodSumBaseQFilters read their person condition from.
        filterInfo.addFilterItem("attperinf", rowData.getLong("attfileid"));
    }

    /**
     * Opens the summary report with the caller's FilterInfo unchanged, in a new main tab.
     */
    public static void genShowRecordSum(IFormView view, FilterInfo filterInfo) {

        ReportShowParameter reportShowParameter = new ReportShowParameter();
        reportShowParameter.setFormId("wtte_recordsumreport");
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(filterInfo);
        reportShowParameter.setQueryParam(queryParam);
        reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(reportShowParameter);
    }

    /**
     * Same as genShowRecordSum but targets the record report.
     */
    public static void genShowRecord(IFormView view, FilterInfo filterInfo) {

        ReportShowParameter reportShowParameter = new ReportShowParameter();
        reportShowParameter.setFormId("wtte_recordreport");
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(filterInfo);
        reportShowParameter.setQueryParam(queryParam);
        reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(reportShowParameter);
    }

    /**
     * 设置列冻结清单展示隐藏
     *
     * @param rColumn
     * @param columns
     * @param seq
     */
    public static void setColumnFreezeAndHide(ReportColumn rColumn,
                                              List<AbstractReportColumn> columns,
                                              int seq) {
        // Writes changes back with columns.set(seq, ...), so seq must be the index of rColumn
        // within columns; unlisted keys are left untouched.
        String key = rColumn.getFieldKey();
        switch (key) {
            case "textname":
            case "empnumber":
            case "attperiod":
            case "ascriptionyear":
            case "ascriptionmonth":
            case "owndate":
            case "attfilenum":
                // Person, period and date columns are frozen so they stay visible while the user
                // scrolls across item columns.
                rColumn.setFreeze(true);
                columns.set(seq, rColumn);
                break;
            case "showhistory":
                //未开启保存历史时不展示
                if (!isSaveSumHis("checkboxfield")) {
                    rColumn.setHide(true);
                    columns.set(seq, rColumn);

                }
                break;
            case "showsumhistory":
                if (!isSaveSumHis("checkboxfield1")) {
                    rColumn.setHide(true);
                    columns.set(seq, rColumn);
                }
                break;
            case "calculatedate":
                // The calculation time is shown as a date with hours, minutes and seconds rather
                // than as the raw value.
                rColumn.setFieldType("date");
                DateFormatObject dateFormatObject = new DateFormatObject();
                dateFormatObject.setDateFormat("yyyy-MM-dd HH:mm:ss");
                FormatObject formatObject = new FormatObject();
                formatObject.setDateFormat(dateFormatObject);
                rColumn.setUserFormat(formatObject);

                break;
            default:
                break;
        }
    }

    /**
     * 汇总项目查询考勤参数信息
     *
     * @param key
     * @return 考勤参数信息
     */
    public static boolean isSaveSumHis(String key) {
        // The parameter is read for the current request's organization within the wtte
        // application, so results can differ between organizations.
        long orgId = RequestContext.get().getOrgId();
        String appId = AppMetadataCache.getAppInfo("wtte").getId();
        AppParam appParam = new AppParam(appId, orgId);
        Object isSaveSumHis = SystemParamServiceHelper.loadAppParameterFromCache(appParam, key);
        // A missing parameter counts as false; a stored value that is not a Boolean would fail the
        // cast.
        return isSaveSumHis == null ? false : (Boolean) isSaveSumHis;
    }

    /**
     * 设置考勤记录报表的操作列
     *
     * @param column
     */
    public static void operationColumn(AbstractReportColumn column) {
        // The column is cast before the key is checked, so callers must pass only operation
        // columns or a ClassCastException follows.
        if (((ReportOperationColumn) column).getFieldKey().equals("operationcolumnap")) {
            ReportOperationColumn operationColumn = (ReportOperationColumn) column;
            List<OperationColItem> colItems = Lists.newArrayList();
            // The history item appears only when record history saving is on, while the
            // calculation-step item is always added after it.
            if (isSaveSumHis("checkboxfield")) {
                OperationColItem showHistory = new OperationColItem();
                showHistory.setOperationName(new LocaleString(ResManager.loadKDString("查看历史",
                        "AttRecordService_9", WTC_WTTE_BUSINESS, new Object[0])));
                showHistory.setOperationKey("showhistory");
                showHistory.setId("showhistory");
                colItems.add(showHistory);
            }
            OperationColItem showCalculate = new OperationColItem();
            showCalculate.setOperationName(new LocaleString(ResManager.loadKDString("核算步骤",
                    "AttRecordService_10", WTC_WTTE_BUSINESS, new Object[0])));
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
     * 设置考勤汇总报表的操作列
     *
     * @param column
     */
    public static void sumOperationColumn(AbstractReportColumn column) {
        if (((ReportOperationColumn) column).getFieldKey().equals("operationcolumnap")) {
            ReportOperationColumn operationColumn = (ReportOperationColumn) column;
            List<OperationColItem> colItems = Lists.newArrayList();
            // The detail item is always offered first; summary history is added only when
            // "checkboxfield1" is on.
            OperationColItem showDetails = new OperationColItem();
            showDetails.setOperationName(new LocaleString(ResManager.loadKDString("明细项目",
                    "AttRecordService_11", WTC_WTTE_BUSINESS, new Object[0])));
            showDetails.setOperationKey("showdetails");
            showDetails.setId("showdetails");
            colItems.add(showDetails);

            if (isSaveSumHis("checkboxfield1")) {
                OperationColItem showHistory = new OperationColItem();
                showHistory.setOperationName(new LocaleString(ResManager.loadKDString("查看历史",
                        "AttRecordService_9", WTC_WTTE_BUSINESS, new Object[0])));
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
     * Returns true after showing the stale-data notice so callers can stop with a single early
     * return.
     */
    private static boolean checkNullNotice(Object dyn, IFormView view) {
        if (dyn == null) {
            view.showErrorNotification(ResManager.loadKDString("数据已更新，请重新查询数据。",
                    "AttRecordService_0", WTC_WTTE_BUSINESS, new Object[0]));
            return true;
        }
        return false;
    }

    /**
     * 获取基础过滤条件
     *
     * @param sum              是否汇总表
     * @param reportQueryParam 参数对象
     * @param entityNumber     实体编号
     * @param extPlugin        扩展插件对象
     * @return 查询语句
     */
    public static List<QFilter> getBaseFilter(boolean sum, ReportQueryParam reportQueryParam, String entityNumber
            , WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin) {
        // Conditions are appended in a fixed order: period, dates, period range for summaries,
        // organizations, person, groups, data permission and the saved scheme, before plugins get
        // the final say.
        FilterInfo filter = reportQueryParam.getFilter();
        //考勤期间
        List<QFilter> qFilterList = Lists.newArrayListWithCapacity(7);
        // For record queries the selected period also bounds owndate by its begin and end dates;
        // for summaries only the period id condition applies.
        DynamicObject periodDy = filter.getDynamicObject("con_attperiod");
        if (periodDy != null) {
            AttRecordUtils.addQFilter(periodDy.getLong("id"), "perattperiodid", qFilterList);
            if (!sum) {
                // 考勤期间开始日期
                Date periodBeginDate = periodDy.getDate("begindate");
                if (null != periodBeginDate) {
                    qFilterList.add(new QFilter("owndate", QCP.large_equals, periodBeginDate));
                }
                // 考勤期间结束日期
                Date periodEndDate = periodDy.getDate("enddate");
                if (null != periodEndDate) {
                    qFilterList.add(new QFilter("owndate", QCP.less_equals, periodEndDate));
                }
            }
        }

        //考勤日期
        Date beginDate = filter.getDate("con_begindate");
        Date endDate = filter.getDate("con_enddate");
        // Explicit begin and end dates filter owndate only for record queries; a summary needs
        // both dates and turns them into the set of periods that overlap the range.
        if (!sum) {
            if (beginDate != null) {
                qFilterList.add(new QFilter("owndate", QCP.large_equals, beginDate));
            }

            if (endDate != null) {
                qFilterList.add(new QFilter("owndate", QCP.less_equals, endDate));
            }
        }
        // 考勤期间
        if (sum && beginDate != null && endDate != null) {
            // Uses the selected organization's id to find its periods, so a summary query with
            // both dates needs con_org filled.
            addAttPeriodFilter(beginDate, endDate, filter.getDynamicObject("con_org"), qFilterList);
        }

        //考勤组织
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filter, DynamicObject.class, "con_org"), "orgid", qFilterList);

        //行政组织
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filter, DynamicObjectCollection.class, "con_adminorg"), "attfilevid.adminorg", qFilterList);

        //考勤人员
        convertQfLiter(AttRecordUtils.filterDyCollection(filter, DynamicObjectCollection.class, "con_attperson"), "attfileid", qFilterList);

        //挂靠行政组织
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filter, DynamicObjectCollection.class, "con_affiliateadminorg"), "attfilevid.affiliateadminorg", qFilterList);

        //任职经历组
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filter, DynamicObjectCollection.class, "con_empgroup"), "attfilevid.empgroup", qFilterList);

        //权限控制
        long currUserId = RequestContext.get().getCurrUserId();
        // The data rule for the current user on the given entity is keyed on orgid; a null rule
        // adds no condition.
        IWTCDataPermissionService permissionService = WTCDataPermissionServiceImpl.getInstance();
        QFilter dataQFilter = permissionService.getDataRule(currUserId, "wtte", entityNumber, "orgid", "47150e89000000ac", Collections.emptyMap());
        if (null != dataQFilter) {
            qFilterList.add(dataQFilter);
        }
        // Summary and record queries read their saved filter scheme from different entity names in
        // the common filter map.
        String commFilterEntityName = sum ? "wtte_attrecordsum_query" : "wtte_attrecord_query";
        // 过滤方案
        QFilter commFilter = filter.getCommFilter().get(commFilterEntityName);
        if (null != commFilter) {
            qFilterList.add(commFilter);
        }

        // List.remove(Object) drops only the first null entry, if any, before the list reaches
        // plugins.
        qFilterList.remove(null);

        // Plugins are consulted only when at least one is registered; otherwise the built list is
        // returned as is.
        if (kd.bos.util.CollectionUtils.isNotEmpty(extPlugin.getPlugins())) {
            qFilterList = getExtBaseQFilters(extPlugin, qFilterList, reportQueryParam);
        }
        return qFilterList;
    }

    /**
     * 添加考勤期间过滤条件
     *
     * @param beginDate         开始日期
     * @param endDate           结束日期
     * @param orgDynamicObject  组织
     * @param qFilterList       过滤条件集合
     */
    private static void addAttPeriodFilter(Date beginDate, Date endDate, DynamicObject orgDynamicObject
            , List<QFilter> qFilterList) {
        // Finds every period of the organization overlapping the date range and restricts
        // perattperiodid to them.
        List<Long> attPeriodList = getAttPeriodsByDateRangeAndOrg(beginDate, endDate, orgDynamicObject.getLong("id"));
        if (CollectionUtils.isEmpty(attPeriodList)) {
            // With no overlapping period, the condition uses -1 instead of being left out, so the
            // query is held to that id rather than widened to all periods.
            qFilterList.add(new QFilter("perattperiodid", QCP.equals, -1L));
        } else {
            // The number of period ids is capped by a configurable count defaulting to 100; with
            // 130 matches only the first 100 enter the "in" condition.
            int ATTPERIOD_MAX_COUNT = WTCAppContextHelper.getWTCParamWithProjectCompat()
                    .getInteger("kd.wtc.wtte.RF.attPeriod.maxCount", 100);
            if (attPeriodList.size() > ATTPERIOD_MAX_COUNT) {
                attPeriodList = WTCCollections.subList(attPeriodList, 0, ATTPERIOD_MAX_COUNT);
            }
            qFilterList.add(new QFilter("perattperiodid", QCP.in, attPeriodList));
        }
    }

    /***
     * 根据日期区间和组织获取考勤期间ids
     *
     * @param beginDate 查询开始日期
     * @param endDate   查询结束日期
     * @param orgId     组织id
     * @return
     */
    private static List<Long> getAttPeriodsByDateRangeAndOrg(Date beginDate, Date endDate, Long orgId) {
        //查询当前组织对应方案id
        List<Long> attPeriodIds = AttPeriodDetailService.getInstance().getAttPeriodIdsByOrgId(orgId);

        // Collects the period schemes assigned to the organization, then queries their period
        // entries through masterid.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_attperiodentry");

        // Two ranges overlap when the entry begins on or before the query end and ends on or after
        // the query start; a period from day 25 to day 24 of the next month overlaps a query from
        // day 1 to day 10.
        DynamicObject[] dynamicObjects = serviceHelper
                .queryOriginalArray("id",
                        new QFilter("begindate", QCP.less_equals, endDate),
                        new QFilter("enddate", QCP.large_equals, beginDate),
                        new QFilter("masterid", QCP.in, attPeriodIds));

        return Arrays.stream(dynamicObjects)
                .map(dy -> {
                    return dy.getLong("id");
                }).collect(Collectors.toList());
    }

    /**
     * 获取明细过滤条件
     *
     * @param sum              是否汇总表
     * @param reportQueryParam 参数对象
     * @param extPlugin        扩展插件对象
     * @return 查询语句
     */
    public static List<QFilter> getDetailFilter(boolean sum, ReportQueryParam reportQueryParam
            , WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin) {
        // Mirrors getBaseFilter for date and period handling but adds item, main record, item
        // source and value conditions instead of organization and permission ones.
        FilterInfo filter = reportQueryParam.getFilter();
        List<QFilter> qFilterList = Lists.newArrayListWithCapacity(10);

        //考勤期间
        DynamicObject periodDy = filter.getDynamicObject("con_attperiod");
        if (periodDy != null) {
            if (!sum) {
                Date periodEndDate = periodDy.getDate("enddate");
                // 考勤期间结束日期
                if (null != periodEndDate) {
                    qFilterList.add(new QFilter("owndate", QCP.less_equals, periodEndDate));
                }
                // 考勤期间开始日期
                Date periodBeginDate = periodDy.getDate("begindate");
                if (null != periodBeginDate) {
                    qFilterList.add(new QFilter("owndate", QCP.large_equals, periodBeginDate));
                }
            } else {
                // Summary detail rows are matched on the period id rather than on owndate bounds.
                AttRecordUtils.addQFilter(periodDy.getLong("id"), "perattperiodid", qFilterList);
            }
        }

        //考勤日期
        Date endDate = filter.getDate("con_enddate");
        Date beginDate = filter.getDate("con_begindate");
        if (!sum) {
            if (endDate != null) {
                qFilterList.add(new QFilter("owndate", QCP.less_equals, endDate));
            }

            if (beginDate != null) {
                qFilterList.add(new QFilter("owndate", QCP.large_equals, beginDate));
            }
        }

        // 考勤期间
        if (sum && beginDate != null && endDate != null) {
            addAttPeriodFilter(beginDate, endDate, filter.getDynamicObject("con_org"), qFilterList);
        }

        //考勤项目
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filter, DynamicObjectCollection.class, "con_attitem"), "attitemid", qFilterList);

        //考勤主档
        DynamicObject baseDy = filter.getDynamicObject("con_attmain");
        if (baseDy != null) {
            AttRecordUtils.addQFilter(baseDy.getLong("id"), "attmain", qFilterList);
        }

        //考勤项目来源
        String orginItem = filter.getString("con_orginitem");
        // Source "1" maps to item type "0" and source "2" to item type "1"; any other value adds
        // no type condition.
        if ("1".equals(orginItem)) {
            qFilterList.add(new QFilter("attitemtype", QCP.equals, "0"));
        } else if ("2".equals(orginItem)) {
            qFilterList.add(new QFilter("attitemtype", QCP.equals, "1"));
        }

        //值
        String value = filter.getString("con_value");
        // Value mode "1" keeps non-zero values, "2" zero values, and "3" a range whose empty
        // bounds are skipped; a min of "1.5" with no max gives only valuelong >= 1.5, and a
        // non-numeric bound makes new BigDecimal throw.
        if ("1".equals(value)) {
            qFilterList.add(new QFilter("valuelong", QCP.not_equals, 0));
        } else if ("2".equals(value)) {
            qFilterList.add(new QFilter("valuelong", QCP.equals, 0));
        } else if ("3".equals(value)) {
            String minValue = filter.getString("con_minvalue");
            if (WTCStringUtils.isNotEmpty(minValue)) {
                qFilterList.add(new QFilter("valuelong", QCP.large_equals, new BigDecimal(minValue)));
            }

            String maxValue = filter.getString("con_maxvalue");
            if (WTCStringUtils.isNotEmpty(maxValue)) {
                qFilterList.add(new QFilter("valuelong", QCP.less_equals, new BigDecimal(maxValue)));
            }
        }
        qFilterList.remove(null);

        if (kd.bos.util.CollectionUtils.isNotEmpty(extPlugin.getPlugins())) {
            qFilterList = getExtDetailQFilters(extPlugin, qFilterList, reportQueryParam);
        }
        return qFilterList;
    }

    /**
     * 获取字段重定义的名称
     *
     * @param fields 所有重定义过的字段
     * @param filed 字段
     * @return 字段重定义的名称
     */
    public static String getAliasStr(Set<String> fields, String filed) {
        // Names in the set are returned unchanged, "attmain" maps to "fmid", and anything else
        // gets an "f" prefix, so "name" becomes "fname".
        if (fields.contains(filed)) {
            return filed;
        }
        if ("attmain".equals(filed)) {
            return "fmid";
        }
        return "f" + filed;
    }

    /**
     * 考勤日明细查询过滤条件
     *
     * @param queryParam 查询参数
     * @return 过滤条件集合
     */
    public static List<QFilter> attDayRecordDetailQFilters(ReportQueryParam queryParam
            , WTCPluginProxy<AttRecordDailyRptExtPlugin> extPlugin) {
        // Bounds owndate by the selected period and by the explicit start and end dates; both
        // kinds are combined, so the effective range is their intersection.
        List<QFilter> qFilters = new ArrayList<>();
        FilterInfo filterInfo = queryParam.getFilter();

        // 考勤期间
        DynamicObject periodDy = filterInfo.getDynamicObject("attperiodentry");
        if (null != periodDy) {
            qFilters.add(new QFilter("owndate", QCP.large_equals, periodDy.getDate("begindate")));
            qFilters.add(new QFilter("owndate", QCP.less_equals, periodDy.getDate("enddate")));
        }

        Date ownStartDate = filterInfo.getDate("owndatestart");
        if (null != ownStartDate) {
            qFilters.add(new QFilter("owndate", QCP.large_equals, ownStartDate));
        }

        Date ownEndDate = filterInfo.getDate("owndateend");
        if (null != ownEndDate) {
            qFilters.add(new QFilter("owndate", QCP.less_equals, ownEndDate));
        }

        if (kd.bos.util.CollectionUtils.isNotEmpty(extPlugin.getPlugins())) {
            qFilters = getExtDetailQFilters(extPlugin, qFilters, queryParam);
        }

        return qFilters;
    }

    /**
     * 考勤日记录查询基础过滤条件
     *
     * @param queryParam 查询参数
     * @return 过滤条件集合
     */
    public static List<QFilter> attDayRecordBaseQFilters(ReportQueryParam queryParam
            , WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin) {
        // Same date handling as the daily detail filter but also pins perattperiodid to the
        // selected period, then adds organization, group, person, saved scheme and permission
        // conditions.
        List<QFilter> qFilters = new ArrayList<>();
        FilterInfo filterInfo = queryParam.getFilter();

        DynamicObject periodDy = filterInfo.getDynamicObject("attperiodentry");
        if (null != periodDy) {
            qFilters.add(new QFilter("owndate", QCP.large_equals, periodDy.getDate("begindate")));
            qFilters.add(new QFilter("owndate", QCP.less_equals, periodDy.getDate("enddate")));
            qFilters.add(new QFilter("perattperiodid", QCP.equals, periodDy.getPkValue()));
        }

        Date ownStartDate = filterInfo.getDate("owndatestart");
        if (null != ownStartDate) {
            qFilters.add(new QFilter("owndate", QCP.large_equals, ownStartDate));
        }

        Date ownEndDate = filterInfo.getDate("owndateend");
        if (null != ownEndDate) {
            qFilters.add(new QFilter("owndate", QCP.less_equals, ownEndDate));
        }

        //考勤组织
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filterInfo, DynamicObject.class, "con_org"),
                "orgid", qFilters);

        //行政组织
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filterInfo, DynamicObjectCollection.class, "con_adminorg"),
                "attfilevid.adminorg", qFilters);

        //挂靠行政组织
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filterInfo, DynamicObjectCollection.class, "con_affiliateadminorg"),
                "attfilevid.affiliateadminorg", qFilters);

        //任职经历组
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filterInfo, DynamicObjectCollection.class, "con_empgroup"),
                "attfilevid.empgroup", qFilters);

        //考勤人员
        convertQfLiter(AttRecordUtils.filterDyCollection(filterInfo, DynamicObjectCollection.class, "attperinf"), "attfileid", qFilters);

        // Daily records share the record query's saved filter scheme entity.
        QFilter commFilter = filterInfo.getCommFilter().get("wtte_attrecord_query");
        if (null != commFilter) {
            qFilters.add(commFilter);
        }

        //权限控制
        long currUserId = RequestContext.get().getCurrUserId();
        // Permission is evaluated on the daily base entity; the summary builder below uses the
        // total base entity.
        QFilter dataQFilter = WTCDataPermissionServiceImpl.getInstance().
                getDataRule(currUserId, "wtte", "wtte_attrecordbase", "orgid", "47150e89000000ac", Collections.emptyMap());
        if (null != dataQFilter) {
            qFilters.add(dataQFilter);

        }

        if (kd.bos.util.CollectionUtils.isNotEmpty(extPlugin.getPlugins())) {
            qFilters = getExtBaseQFilters(extPlugin, qFilters, queryParam);
        }

        return qFilters;
    }

    /**
     * 考勤期间汇总动态表单过滤条件
     *
     * @param queryParam 查询参数
     * @return 过滤条件集合
     */
    public static List<QFilter> attPeriodSumBaseQFilters(ReportQueryParam queryParam,
                                                         WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin) {
        // Period summaries filter on period ids only, either the selected period or the periods
        // overlapping the start and end dates, never on owndate.
        List<QFilter> qFilters = new ArrayList<>();

        FilterInfo filterInfo = queryParam.getFilter();

        DynamicObject periodDy = filterInfo.getDynamicObject("attperiodentry");
        if (null != periodDy) {
            qFilters.add(new QFilter("perattperiodid", QCP.equals, periodDy.getPkValue()));
        }

        Date beginDate = filterInfo.getDate("owndatestart");
        Date endDate = filterInfo.getDate("owndateend");
        // Both dates are needed to build the period range, and con_org must then be set because
        // its id is read.
        if (beginDate != null && endDate != null) {
            addAttPeriodFilter(beginDate, endDate, filterInfo.getDynamicObject("con_org"), qFilters);
        }

        //考勤组织
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filterInfo, DynamicObject.class, "con_org"),
                "orgid", qFilters);

        //行政组织
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filterInfo, DynamicObjectCollection.class, "con_adminorg"),
                "attfilevid.adminorg", qFilters);

        //挂靠行政组织
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filterInfo, DynamicObjectCollection.class, "con_affiliateadminorg"),
                "attfilevid.affiliateadminorg", qFilters);

        //任职经历组
        AttRecordUtils.addQFilter(AttRecordUtils.filterDyCollection(filterInfo, DynamicObjectCollection.class, "con_empgroup"),
                "attfilevid.empgroup", qFilters);

        //考勤人员
        convertQfLiter(AttRecordUtils.filterDyCollection(filterInfo, DynamicObjectCollection.class, "attperinf"), "attfileid", qFilters);

        // Uses the summary saved filter scheme, matching getBaseFilter when sum is true.
        QFilter commFilter = filterInfo.getCommFilter().get("wtte_attrecordsum_query");
        if (null != commFilter) {
            qFilters.add(commFilter);
        }
        //权限控制
        long currUserId = RequestContext.get().getCurrUserId();
        QFilter dataQFilter = WTCDataPermissionServiceImpl.getInstance().
                getDataRule(currUserId, "wtte", "wtte_atttotalbase", "orgid", "47150e89000000ac", Collections.emptyMap());
        if (null != dataQFilter) {
            qFilters.add(dataQFilter);

        }

        if (kd.bos.util.CollectionUtils.isNotEmpty(extPlugin.getPlugins())) {
            qFilters = getExtBaseQFilters(extPlugin, qFilters, queryParam);
        }

        return qFilters;
    }


    /**
     * 考勤期间汇总动态表单-明细查询过滤条件
     *
     * @param queryParam 查询参数
     * @return 过滤条件集合
     */
    public static List<QFilter> attPeriodSumDetailQFilters(ReportQueryParam queryParam,
                                                           WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin) {
        // The detail side carries only the period conditions; person, organization and permission
        // conditions are left to the base filter.
        List<QFilter> qFilters = new ArrayList<>();
        FilterInfo filterInfo = queryParam.getFilter();
        DynamicObject periodDy = filterInfo.getDynamicObject("attperiodentry");
        if (null != periodDy) {
            qFilters.add(new QFilter("perattperiodid", QCP.equals, periodDy.getPkValue()));
        }

        Date beginDate = filterInfo.getDate("owndatestart");
        Date endDate = filterInfo.getDate("owndateend");
        if (beginDate != null && endDate != null) {
            addAttPeriodFilter(beginDate, endDate, filterInfo.getDynamicObject("con_org"), qFilters);
        }


        if (kd.bos.util.CollectionUtils.isNotEmpty(extPlugin.getPlugins())) {
            qFilters = getExtDetailQFilters(extPlugin, qFilters, queryParam);
        }

        return qFilters;
    }

    /***
     * 通过扩展插件获取自定义QFilters
     *
     * @param extPlugin
     * @param detailFilter
     * @param reportQueryParam
     * @return
     */
    public static List<QFilter> getExtDetailQFilters(WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin,
                                                     List<QFilter> detailFilter, ReportQueryParam reportQueryParam) {
        // The event wraps the current list; a plugin may set a replacement list, and a null or
        // empty replacement leaves the original list in place.
        OnGetDetailQFiltersEventArgs onGetDetailQFiltersEventArgs = new OnGetDetailQFiltersEventArgs(detailFilter, reportQueryParam);
        extPlugin.invokeReplace(plugin -> plugin.onGetDetailQFilters(onGetDetailQFiltersEventArgs));
        List<QFilter> customDefaultQFilterList = onGetDetailQFiltersEventArgs.getDefaultDetailQFilterList();
        if (kd.bos.util.CollectionUtils.isNotEmpty(customDefaultQFilterList)) {
            detailFilter = customDefaultQFilterList;
        }
        return detailFilter;
    }

    /***
     * 通过扩展插件获取自定义QFilters
     *
     * @param extPlugin
     * @param qFilters
     * @param reportQueryParam
     * @return
     */
    public static List<QFilter> getExtBaseQFilters(WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin,
                                                   List<QFilter> qFilters, ReportQueryParam reportQueryParam) {
        // Same replacement rule as the detail variant: a non-empty list set by the plugins fully
        // replaces the built conditions.
        OnGetBaseQFiltersEventArgs onGetBaseQFiltersEventArgs = new OnGetBaseQFiltersEventArgs(qFilters, reportQueryParam);
        extPlugin.invokeReplace(plugin -> plugin.onGetBaseQFilters(onGetBaseQFiltersEventArgs));
        List<QFilter> customBaseQFilterList = onGetBaseQFiltersEventArgs.getDefaultBaseQFilterList();
        if (kd.bos.util.CollectionUtils.isNotEmpty(customBaseQFilterList)) {
            qFilters = customBaseQFilterList;
        }
        return qFilters;
    }

    /***
     * 通过扩展插件获取自定义排序
     *
     * @param extPlugin
     * @param defBaseSort
     * @return
     */
    public static String getExtBaseSort(WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin, String defBaseSort) {

        // Unlike the filter hooks, the sort string is returned from the event as it stands, with
        // no fallback to the default when a plugin sets it empty.
        OnGetBaseSortEventArgs onGetBaseSortEventArgs = new OnGetBaseSortEventArgs(defBaseSort);
        extPlugin.invokeReplace(plugin -> plugin.onGetBaseSort(onGetBaseSortEventArgs));
        return onGetBaseSortEventArgs.getDefBaseSort();
    }

    /***
     * 通过扩展插件获取自定义排序
     *
     * @param extPlugin
     * @param defDetailSort
     * @return
     */
    public static String getExtDetailSort(WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin, String defDetailSort) {
        // Same as getExtBaseSort, for the detail query's sort string.
        OnGetDetailSortEventArgs onGetDetailSortEventArgs = new OnGetDetailSortEventArgs(defDetailSort);
        extPlugin.invokeReplace(plugin -> plugin.onGetDetailSort(onGetDetailSortEventArgs));
        return onGetDetailSortEventArgs.getDefDetailSort();
    }

    public static String addQuotes(String filed) {
        // A value already starting and ending with a single quote is returned as is, so "'abc'"
        // stays unchanged while "abc" becomes "'abc'"; an empty string becomes two quotes.
        if (filed.startsWith("'") && filed.endsWith("'")) {
            return filed;
        }
        return "\'" + filed + "\'";
    }
}
