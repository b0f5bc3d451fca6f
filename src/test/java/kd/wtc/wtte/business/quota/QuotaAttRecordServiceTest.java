/*
 * Tests how QuotaAttRecordService answers the operation columns of a quota detail list: "viewhis"
 * opens the accounting history list and "viewstep" the calculation step page for the row cached on
 * the view. Setup resets QuotaFixture, writes detail row 8801 into both the detail and history
 * tables, and gives the view a page object whose year field the history filter reads. Each test
 * caches a row with cacheCurrentData before calling the service, then checks the forms shown on
 * the view or the tip notifications when no page opens.
 */
package kd.wtc.wtte.business.quota;

import static kd.wtc.wtte.business.quota.QuotaFixture.date;
import static kd.wtc.wtte.business.quota.QuotaFixture.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StandInFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtte.common.enums.QuotaDetailEnum;

class QuotaAttRecordServiceTest {

    private StandInFormView view;

    @BeforeEach
    void data() {
        QuotaFixture.reset();
        for (String table : new String[]{"t_wtte_quotadetail", "t_wtte_quotadetahis"}) {
            // Same id, file, type, period, quota type and version in both tables, so the row is
            // found whichever table a path reads.
            sql("INSERT INTO " + table + " (fid, fattfileidid, ftype, fperiodnum, fqttypeidid, fversion) "
                + "VALUES (?, ?, ?, ?, ?, ?)", 8801, 8001, "1", 3, 8301, "v1");
        }
        DynamicObjectType pageType = new DynamicObjectType("wtte_quotadetailpage");
        pageType.addProperty(new DynamicSimpleProperty("year", "fyear", Date.class));
        DynamicObject page = new DynamicObject(pageType);
        page.set("year", date("2026-05-01"));
        view = new StandInFormView("quota-page", "wtte_quotadetail", page);
    }

    private void cacheRow(String source) {
        // Mirrors a list row; source is the code that decides which tips apply, and type holds two
        // values joined by a comma.
        Map<String, Object> row = new HashMap<>();
        row.put("id", 8801L);
        row.put("source", source);
        row.put("attfileid", 8001L);
        row.put("periodcircleid", 8201L);
        row.put("type", "1,3");
        row.put("periodnum", 3);
        row.put("qttypeid", 8301L);
        row.put("querytype", "1");
        QuotaAttRecordService.cacheCurrentData(view, row);
    }

    private static void stepData(long fileId, long type, int period) {
        // Step rows are keyed by file, quota type and period; the id is 8821 plus the type's last
        // digit, so type 8301 gives 8822.
        sql("INSERT INTO t_wtte_quotadatajson (fid, fattfileidid, femployeeid, fqttypeid, fperiodnum, fversion) "
            + "VALUES (?, ?, ?, ?, ?, ?)", 8821 + type % 10, fileId, 8601, type, period, "v1");
    }

    @Test
    void viewhisOpensTheAccountingRecordsOfTheRowInTheFormsYear() {
        cacheRow("DT-000");
        QuotaAttRecordService.genShowPageByOpareteColumn("viewhis", view, QuotaDetailEnum.QUOTA_DETAIL);

        ListShowParameter list = (ListShowParameter) view.getShownForms().get(0);
        assertEquals("wtte_quotarecordlist", list.getFormId());
        assertEquals("wtte_quotadetahis", list.getBillFormId());
        assertEquals(ShowType.Modal, list.getOpenStyle().getShowType());
        List<QFilter> filters = list.getListFilterParameter().getQFilters();
        // The filters come in this fixed order, which the index reads below rely on.
        assertEquals(List.of("attfileid", "periodcircleid", "type", "periodnum", "qttypeid", "source", "genstartdate",
            "genenddate"), filters.stream().map(QFilter::getProperty).collect(Collectors.toList()));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The start-date filter takes the year's last day and the end-date filter its first day.
        assertEquals("2026-12-31", day.format((Date) filters.get(6).getValue()));
        assertEquals("2026-01-01", day.format((Date) filters.get(7).getValue()));
    }

    @Test
    void viewstepOpensTheStepPageWhenStepDataExists() {
        stepData(8001, 8301, 3);
        cacheRow("DT-000");
        QuotaAttRecordService.genShowPageByOpareteColumn("viewstep", view, QuotaDetailEnum.QUOTA_DETAIL);

        FormShowParameter step = view.getShownForms().get(0);
        assertEquals("wtte_quocalculatestep", step.getFormId());
        // The page id is the view's page id, a dash and the row id, so each row gets its own step
        // page id.
        assertEquals("quota-page-8801", step.getPageId());
        assertEquals(ShowType.MainNewTabPage, step.getOpenStyle().getShowType());
        assertEquals(OperationStatus.VIEW, step.getStatus());
        // The step page learns the row id and the form it came from only through these custom
        // params.
        assertEquals(Map.of("id", 8801L, "type", "wtte_quotadetail"), step.getCustomParams());
        assertEquals("定额核算步骤-Anna", step.getCaption());
    }

    @Test
    void fromTheHistoryTableTheDeductionChainStepsOfAnyFileCount() {
        // Step data exists for file 0 only, yet the history path with source DT-005 still opens
        // the step page, flagged with key_fromHis.
        stepData(0, 0, 0);
        cacheRow("DT-005");
        QuotaAttRecordService.showViewCalStepPageFromHisTableOuter(view, QuotaDetailEnum.QUOTA_DETAIL);

        FormShowParameter step = view.getShownForms().get(0);
        assertEquals(Boolean.TRUE, step.getCustomParams().get(QuotaAttRecordService.key_fromHis));
    }

    @Test
    void manualAndInitialRowsGetTipsAndNoStepDataOpensNoPage() {
        // DT-002 yields the manual-entry tips for both viewhis and viewstep, and DT-007 the
        // initial-data tip for viewhis.
        cacheRow("DT-002");
        QuotaAttRecordService.genShowPageByOpareteColumn("viewhis", view, QuotaDetailEnum.QUOTA_DETAIL);
        QuotaAttRecordService.genShowPageByOpareteColumn("viewstep", view, QuotaDetailEnum.QUOTA_DETAIL);
        cacheRow("DT-007");
        QuotaAttRecordService.genShowPageByOpareteColumn("viewhis", view, QuotaDetailEnum.QUOTA_DETAIL);
        // step data of another file only
        stepData(8101, 8301, 3);
        cacheRow("DT-000");
        QuotaAttRecordService.genShowPageByOpareteColumn("viewstep", view, QuotaDetailEnum.QUOTA_DETAIL);

        // Four calls, no form opened, and the four tips appear in call order.
        assertTrue(view.getShownForms().isEmpty());
        assertEquals(List.of("手动新增数据，无核算历史。", "手动新增数据，无核算步骤。", "初始化明细数据无核算历史。",
            "未在定额核算任务中开启“存储核算步骤”，无法查看核算步骤。"), view.getTipNotifications());
    }
}
