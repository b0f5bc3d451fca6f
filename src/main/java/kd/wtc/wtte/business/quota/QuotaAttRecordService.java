/*
 * Opens follow-up pages for one quota detail row, which the caller must first store in the page
 * cache with cacheCurrentData. A row action leads either to a modal list of accounting records
 * filtered by the row's dimensions and the form's year, or to a new-tab calculation-step page.
 * Both paths first reject rows whose source is DT-002, DT-007 or DT-008 with a tip. Before the
 * step page opens, the row is reloaded from the detail or history entity and matched against
 * stored wtte_quotadatajson records, so the page opens only when step data exists for that
 * employee, type, period and version.
 */
package kd.wtc.wtte.business.quota;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtte.common.enums.QuotaDetailEnum;

public class QuotaAttRecordService {
    /**
     * Custom parameter key for the step page; it is put into the parameters only when fromHis is
     * true, so false is never sent.
     */
    public  static final String key_fromHis = "key_fromHis";

    private static final HRBaseServiceHelper QUOTA_DETAIL_SERVICE_HELPER = new HRBaseServiceHelper("wtte_quotadetail");
    /**
     * Holds the stored step data, looked up by employee, quota type, period number and version in
     * genShowViewCalculateStepPage.
     */
    private static HRBaseServiceHelper quotaServiceHelper = new HRBaseServiceHelper("wtte_quotadatajson");
    private static final String WTC_WTTE_BUSINESS = "wtc-wtte-business";

    /**
     * Dispatches a row action: viewhis opens the record list and viewstep opens the step page from
     * the current detail entity, while any other key does nothing. The source is read from the
     * cached row, so cacheCurrentData must have run for this view.
     */
    public static void genShowPageByOpareteColumn(String operateKey, IFormView view, QuotaDetailEnum quotaDetailEnum){
        Map<String, Object> rowCacheMap = getCurrentDataFromCache(view);
        String soure = (String) rowCacheMap.get("source");
        switch (operateKey) {
            case "viewhis":
                // Rows from these sources have no accounting history, so a tip is shown and no
                // page opens.
                if(HRStringUtils.equals(soure,"DT-002")){
                    view.showTipNotification(ResManager.loadKDString("手动新增数据，无核算历史。",  "QuotaAttRecordService_3", WTC_WTTE_BUSINESS));
                    return;
                }else if(HRStringUtils.equals(soure,"DT-007")||HRStringUtils.equals(soure,"DT-008")){
                    view.showTipNotification(ResManager.loadKDString("初始化明细数据无核算历史。","QuotaAttRecordService_5",WTC_WTTE_BUSINESS));
                    return;
                }
                genShowRecordSumHis(view, getCurrentDataFromCache(view),quotaDetailEnum.getHisPage());
                break;
            case "viewstep":
                showViewCalStepPage(false,view,quotaDetailEnum,soure);
                break;
            default:
                break;

        }
    }

    /**
     * Follows the same step-page path as the viewstep action, but reloads the row from
     * wtte_quotadetahis instead of wtte_quotadetail.
     */
    public static void showViewCalStepPageFromHisTableOuter(IFormView view, QuotaDetailEnum quotaDetailEnum){
        Map<String, Object> rowCacheMap = getCurrentDataFromCache(view);
        String soure = (String) rowCacheMap.get("source");
        showViewCalStepPage(true,view,quotaDetailEnum,soure);
    }


    private static void showViewCalStepPage(boolean fromHis, IFormView view, QuotaDetailEnum quotaDetailEnum, String soure){
        if(HRStringUtils.equals(soure,"DT-002")){
            view.showTipNotification(ResManager.loadKDString("手动新增数据，无核算步骤。",  "QuotaAttRecordService_4", WTC_WTTE_BUSINESS));
            return;
        }else if(HRStringUtils.equals(soure,"DT-007")||HRStringUtils.equals(soure,"DT-008")){
            view.showTipNotification(ResManager.loadKDString("初始化明细数据无核算步骤。","QuotaAttRecordService_6",WTC_WTTE_BUSINESS));
            return;
        }
        genShowViewCalculateStepPage(fromHis,(Long)getCurrentDataFromCache(view).get("id"),view,quotaDetailEnum.getType());

    }


    private static void genShowViewCalculateStepPage(boolean fromHIS,Long rowId,IFormView view,String type){
        // fromHIS must match where the cached id came from; a history id passed with false is not
        // found and ends in the null notice.
        HRBaseServiceHelper quotaDetailDao = fromHIS?new HRBaseServiceHelper("wtte_quotadetahis"):
                new HRBaseServiceHelper("wtte_quotadetail");
        DynamicObject quotaDetail = quotaDetailDao.queryOne("attfileid.employee.id,attfileid.id,type,attitemvid.id,periodnum,qttypeid.id,version,attfileid.textname,sourceattitemids",rowId);
        // A null result means the row no longer matches the list that was loaded, so an error
        // notification is shown instead of the page.
        if(checkNullNotice(quotaDetail,view)) {
            return;
        }
        Map<String, Object> params = new HashMap<>(16);
        if(fromHIS){
            params.put(key_fromHis,fromHIS);
        }
        params.put("id",rowId);
        params.put("type",type);
        DynamicObject[] stepDataDys = quotaServiceHelper.query("id,attfileid.id",
                new QFilter[]{new QFilter("employeeid", "=", quotaDetail.getLong("attfileid.employee.id")),new QFilter("qttypeid", "=", quotaDetail.getLong("qttypeid.id")),
                        new QFilter("periodnum", "=", quotaDetail.getLong("periodnum")),new QFilter("version", "=", quotaDetail.getString("version"))
                });
        //未查到时按人员和版本查询类型、期间为0的数据
        if(stepDataDys.length==0){
            QFilter personQFilter = new QFilter("employeeid", "=", quotaDetail.getLong("attfileid.employee.id"));
            QFilter deductChainTypeFilter = new QFilter("qttypeid", "=", 0L);
            QFilter deductChainPeriodNumFilter = new QFilter("periodnum", "=", 0L);
            QFilter versionQFilter = new QFilter("version", "=",  quotaDetail.getString("version"));
            stepDataDys = quotaServiceHelper.loadDynamicObjectArray(
                    new QFilter[]{personQFilter,deductChainTypeFilter,deductChainPeriodNumFilter,versionQFilter});
        }

        // Keeps records on attendance file 0, which match any row, or on the row's own file. For
        // example, a row on file 12 keeps records on file 0 or 12 and drops one on file 15.
        List<DynamicObject> dys=  Arrays.stream(stepDataDys).filter(dy -> dy.getLong("attfileid.id")==0 ||quotaDetail.getLong("attfileid.id")==dy.getLong("attfileid.id")).collect(Collectors.toList());
        // Having no usable step data means step storage was not enabled in the accounting task, so
        // a tip is shown instead of the page.
        if(dys.size()==0){
            String message =  ResManager.loadKDString("未在定额核算任务中开启“存储核算步骤”，无法查看核算步骤。","QuotaAttRecordService_2",WTC_WTTE_BUSINESS);
            view.showTipNotification(message);
            return;
        }
        FormShowParameter formShowParameter = new FormShowParameter();
        // Gives each row its own page id under this view; for example, view page P and row 42 give
        // P-42.
        formShowParameter.setPageId(view.getPageId() + "-" + rowId);
        formShowParameter.setFormId("wtte_quocalculatestep");
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setCustomParams(params);
        String personname =  quotaDetail.getString("attfileid.textname");
        String message =  ResManager.loadKDString("定额核算步骤-","QuotaAttRecordService_1",WTC_WTTE_BUSINESS);
        formShowParameter.setCaption(message+personname);
        view.showForm(formShowParameter);
    }
    /**
     * 获取缓存中的数据
     */
    private static Map<String, Object> getCurrentDataFromCache(IFormView view) {
        // Reads the map that cacheCurrentData stores under the same key, so the two methods must
        // keep currentRowData in step.
        return new WTCPageCache(view).get("currentRowData", Map.class);
    }

    /**
     * 查看核算记录
     */
    private static void genShowRecordSumHis(IFormView view, Map<String, Object> rowCacheMap, String billFormId){
        // Builds a modal list of accounting records, 800 by 600. Its bill form comes from the
        // enum's history page, and every filter value comes from the cached row.
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("wtte_quotarecordlist");
        parameter.setBillFormId(billFormId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("800");
        styleCss.setHeight("600");
        parameter.setShowTitle(false);
        String type = (String) rowCacheMap.get("type");
        parameter.getOpenStyle().setInlineStyleCss(styleCss);
        List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(16);
        qFilters.add(new QFilter("attfileid", "=", rowCacheMap.get("attfileid")));
        qFilters.add(new QFilter("periodcircleid", "=", rowCacheMap.get("periodcircleid")));

        // The cached type may hold several comma-joined values; for example, "1,3" becomes an in
        // filter on 1 and 3. An empty or null type adds no type filter.
        if (!StringUtils.isEmpty(type)) {
            String[] types = type.split(",");
            qFilters.add(new QFilter("type", "in", types));
        }
        qFilters.add(new QFilter("periodnum", "=", rowCacheMap.get("periodnum")));
        qFilters.add(new QFilter("qttypeid", "=", rowCacheMap.get("qttypeid")));
        qFilters.add(new QFilter("source", "=", rowCacheMap.get("source")));
        // The year comes from the current form's data entity, not from the cached row, and it
        // bounds the date filters below.
        Date year = view.getModel().getDataEntity().getDate("year");
        String queryType = (String) rowCacheMap.get("querytype");
        // Query type 1 keeps records whose generation period overlaps the year, and type 2 keeps
        // those whose use period overlaps it. Overlap means the period starts on or before the
        // year's last day and ends on or after its first day. Any other value adds no date filter.
        if(HRStringUtils.equals(queryType,"1")){
            qFilters.add(new QFilter("genstartdate", "<=",  WTCDateUtils.getEndDayOfYear(year)));
            qFilters.add(new QFilter("genenddate", ">=",  WTCDateUtils.getBeginDayOfYear(year)));
        }else if(HRStringUtils.equals(queryType,"2")){
            qFilters.add(new QFilter("usestartdate", "<=",  WTCDateUtils.getEndDayOfYear(year)));
            qFilters.add(new QFilter("useenddate", ">=",  WTCDateUtils.getBeginDayOfYear(year)));
        }

        parameter.getListFilterParameter().setQFilters(qFilters);
        view.showForm(parameter);
    }
    /**
     * Must run before any page method for the same view; a later call replaces the earlier row.
     */
    public static void cacheCurrentData(IFormView view, Map<String, Object> map) {
        new WTCPageCache(view).put("currentRowData", map);
    }

    /**
     * Returns true after showing an error notification when the object is null, so callers only
     * need to return.
     */
    private static boolean checkNullNotice(Object dyn, IFormView view){
        if(dyn == null){
            view.showErrorNotification(ResManager.loadKDString("数据已更新，请重新查询数据。", "AttRecordService_0", WTC_WTTE_BUSINESS));
            return true;
        }
        return false;
    }

}
