/*
 * Static helpers that quota ledger screens use to open related pages from a row: an attendance
 * file detail, a wtabm_vaapply bill or its change bill, and a filtered list of detail adjustments.
 * The class also freezes key report columns and sets up organization permission for
 * attendance-file F7 pickers. Each opener takes the current IFormView and reports a failed lookup
 * through its error notification instead of throwing. The class holds no state, and its private
 * constructor prevents instances.
 */
package kd.wtc.wtte.business.utils;

import java.util.Collections;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.business.web.file.AttFileBusiness;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtte.business.attrecord.AttReportComUtil;

/**
 * <p> Description:假勤台账通用业务控制或辅助类 </p>
 */
public class QTViewHelper {

    private QTViewHelper() {
    }

    /**
     * 跳转至人员信息
     *
     * @param formplugin 当前操作的插件
     * @param attFileVid 档案历史id
     * @param view       IView
     */
    public static void genShowAttFilePage(IFormPlugin formplugin, long attFileVid, IFormView view) {
        // Looks up the file by its version id. If the query returns an empty list, nothing opens
        // and no message appears; only a null first element triggers the notification.
        List<DynamicObject> dynamicObjects = AttFileQueryServiceImpl.getInstance().queryAttFileByIds(AttFileQueryParam.usuallyProperties, Collections.singletonList(attFileVid));
        if (WTCCollections.isNotEmpty(dynamicObjects)) {
            DynamicObject dynamicObject = dynamicObjects.get(0);
            if (dynamicObject == null) {
                view.showErrorNotification(ResManager.loadKDString("未找到对应的汇总记录人员的历史档案。", "AttRecordService_4", "wtc-wtte-business", new Object[0]));
            } else {
                // Opens the detail form with the id of the loaded record, not the version id that
                // was passed in.
                Object attFileId = dynamicObject.getLong("id");
                AttFileBusiness.showAttFileDetailForm(view, formplugin, null, attFileId);
            }
        }
    }

    /**
     * 跳转至业务单据
     *
     * @param billno 单据编号
     * @param view   IView
     */
    public static void genShowVaBillPage(String billno, IFormView view) {
        final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtabm_vaapply");
        // Reads the original record with this bill number. If there is none, the user sees a
        // message that includes the bill number, and nothing opens.
        final DynamicObject dynamicObject = serviceHelper.queryOriginalOne("originalid,id,ischange", new QFilter[]{new QFilter("billno", "=", billno)});
        if (dynamicObject == null) {
            view.showErrorNotification(ResManager.loadKDString("{0}单据已不存在。", "QTViewHelper_0", "wtc-wtte-business", new Object[]{billno}));
            return;
        }
        Long pkId = dynamicObject.getLong("id");
        // A change bill opens in wtabm_vaupdate. For an ordinary bill, the first change bill that
        // shares its originalid and has billstatus "C" is opened instead when one exists;
        // otherwise the ordinary bill itself opens.
        String pageId = dynamicObject.getBoolean("ischange") ? "wtabm_vaupdate" : "wtabm_vaapply";
        if (!dynamicObject.getBoolean("ischange")) {
            Long originalId = dynamicObject.getLong("originalid");
            final QFilter qFilter = new QFilter("originalid", "=", originalId);
            DynamicObjectCollection dynamicObjects = serviceHelper.queryOriginalCollection("id,ischange,billstatus", new QFilter[]{qFilter});
            DynamicObject changeBillDy = dynamicObjects.stream()
                    .filter(dy -> dy.getBoolean("ischange"))
                    .filter(dy -> dy.getString("billstatus").equals("C"))
                    .findFirst().orElse(null);
            if (changeBillDy != null) {
                pkId = changeBillDy.getLong("id");
                pageId = "wtabm_vaupdate";
            }
        }
        final BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setPkId(pkId);
        billShowParameter.setFormId(pageId);
        billShowParameter.setStatus(OperationStatus.VIEW);
        // Opens read-only in a new main tab through the wtam app.
        WtbsBusinessUtils.openTargetFormView(view, billShowParameter, "wtam");
    }

    /**
     * 跳转至明细调整
     *
     * @param adjustIds 调整单ids
     * @param orgId     权限组织
     * @param view      IView
     */
    public static void genShowDetailAdjustPage(List<Long> adjustIds, long orgId, IFormView view) {
        // Null or empty ids mean no page is opened.
        if (WTCCollections.isEmpty(adjustIds)) {
            return;
        }
        final ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtte_quotadetailmdfy");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(16);
        // The list shows exactly the given adjustment ids. jumpOrgId is passed only when the org
        // is non-zero.
        qFilters.add(new QFilter("id", "in", adjustIds));
        parameter.getListFilterParameter().setQFilters(qFilters);
        if (orgId != 0L) {
            parameter.setCustomParam("jumpOrgId", orgId);
        }
        view.showForm(parameter);
    }

    /**
     * Freezes only the attfilebo and number columns and writes the column back at index seq, so
     * seq must be its position in columns. Any other key leaves columns unchanged.
     */
    public static void setColumnFreezeAndHide(ReportColumn rColumn, List<AbstractReportColumn> columns, int seq) {
        String key = rColumn.getFieldKey();
        switch (key) {
            case "attfilebo":
            case "number":
                //冻结列
                rColumn.setFreeze(true);
                //更新columns列
                columns.set(seq, rColumn);
                break;
            default:
                break;
        }
    }

    public static QFilter getF7ViewAuthQFilter(String propKey) {
        return AttReportComUtil.getQTSummaryF7ViewAuthQFilter(propKey);
    }

    /**
     * 人事档案F7过滤树权限控制特殊处理
     */
    public static void setAuthAttFileTree(ListShowParameter listShowParameter) {
        // The app, entity and org-field parameters are set before setFileF7OrgPerm is applied for
        // the same entity and app.
        listShowParameter.setCustomParam("orgAppId", "wtte");
        listShowParameter.setCustomParam("orgEntityId", "wtp_qtlinedetail");
        listShowParameter.setCustomParam("orgField", "attfileid.affiliateadminorg");
        AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(listShowParameter, "wtp_qtlinedetail", "wtte");

    }

}
