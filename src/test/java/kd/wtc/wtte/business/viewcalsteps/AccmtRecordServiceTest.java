package kd.wtc.wtte.business.viewcalsteps;

import static kd.wtc.wtte.business.viewcalsteps.ReportFixture.date;
import static kd.wtc.wtte.business.viewcalsteps.ReportFixture.ids;
import static kd.wtc.wtte.business.viewcalsteps.ReportFixture.many;
import static kd.wtc.wtte.business.viewcalsteps.ReportFixture.one;
import static kd.wtc.wtte.business.viewcalsteps.ReportFixture.query;
import static kd.wtc.wtte.business.viewcalsteps.ReportFixture.set;
import static kd.wtc.wtte.business.viewcalsteps.ReportFixture.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.report.FilterInfo;
import kd.bos.form.FormShowParameter;
import kd.bos.form.StandInFormView;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.report.ReportOperationColumn;
import kd.bos.report.ReportShowParameter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class AccmtRecordServiceTest {

    private final HRBaseServiceHelper records = new HRBaseServiceHelper("wtte_accmtrecord");
    private StandInFormView view;

    @BeforeEach
    void data() {
        ReportFixture.reset();
        // Clears employees in the fixture's id range before inserting the two used to look up step
        // data.
        sql("DELETE FROM t_hrpi_employee WHERE fid BETWEEN 10000 AND 10999");
        sql("INSERT INTO t_hrpi_employee (fid) VALUES (10051), (10052)");
        // Record 10401 lists source items "10061,,10062", with an empty element between the two
        // ids.
        record(10401, 10031, "2026-11-05", 10021, 10061, "0", "3", "10061,,10062");
        record(10402, 10032, "2026-11-06", 10021, 10062, "1", "0", "0");
        record(10403, 10031, "2026-12-03", 10022, 10061, "0", "1", "10061");
        // Periods 10501 and 10502 share the same November span but differ in source ('0' and '1').
        // Period 10503 covers December.
        sql("INSERT INTO t_wtte_accmtperiod (fid, fdatasource, faccmtstartdate, faccmtenddate, forgid, fattfileid, "
            + "fattitemid) VALUES (10501, '0', ?, ?, 10001, 10031, 10061), (10502, '1', ?, ?, 10001, 10031, 10061), "
            + "(10503, '0', ?, ?, 10001, 10031, 10061)", date("2026-11-01"), date("2026-11-15"),
            date("2026-11-01"), date("2026-11-15"), date("2026-12-01"), date("2026-12-31"));
        view = new StandInFormView("accmt-report", "wtte_accmtrecordrpt", null);
    }

    @AfterEach
    void parameters() {
        // A system property is JVM-wide, so clearing it keeps the history button off for the next
        // test.
        System.clearProperty("wtte.accmtrecordcheckbox");
    }

    /**
     * Stores a record with version 'V1'. The file version id equals the file id, the employee id
     * is the file id plus 20 and the item version equals the item id. File 10032, for example,
     * gives employee 10052.
     */
    private static void record(long id, long file, String day, long period, long item, String type, String value,
                               String sourceItems) {
        sql("INSERT INTO t_wtte_accmtrecord (fid, forgid, fattfileid, fattfilevidid, femployeeidid, fowndate, "
            + "fperattperiodid, fattitemidid, fattitemvidid, fattitemtype, fvaluelong, fversionid, fsourceattitemids) "
            + "VALUES (?, 10001, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'V1', ?)", id, file, file, file + 20, date(day), period,
            item, item, type, new BigDecimal(value), sourceItems);
    }

    @Test
    void baseDetailAndPeriodFiltersSelectTheMatchingAccounts() {
        FilterInfo filter = new FilterInfo();
        // Period 10021 and org 10001 match 10401 and 10402. 10403 belongs to period 10022.
        filter.addFilterItem("con_attperiod", one("wtp_attperiodentry", 10021));
        filter.addFilterItem("con_org", one("bos_org", 10001));
        assertEquals(set(10401L, 10402L), ids("wtte_accmtrecord",
            AccmtRecordService.getBaseFilter(false, query(filter), "wtte_accmtrecord")));
        // Admin org 10042 keeps only 10402, the record on file 10032.
        filter.addFilterItem("con_adminorg", many("haos_adminorghr", 10042L));
        assertEquals(set(10402L), ids("wtte_accmtrecord",
            AccmtRecordService.getBaseFilter(false, query(filter), "wtte_accmtrecord")));

        FilterInfo detail = new FilterInfo();
        detail.addFilterItem("con_attitem", many("wtbd_attitem", 10061L));
        detail.addFilterItem("con_value", "1");
        // The item filter 10061 drops 10402, whose item is 10062. Both of the remaining records
        // pass value choice "1".
        assertEquals(set(10401L, 10403L), ids("wtte_accmtrecord", AccmtRecordService.getDetailFilter(query(detail))));

        // accounts of the own source ('0') whose span overlaps the dates
        FilterInfo period = new FilterInfo();
        period.addFilterItem("con_begindate", date("2026-11-10"));
        period.addFilterItem("con_enddate", date("2026-11-20"));
        period.addFilterItem("con_org", one("bos_org", 10001));
        // Of the three periods, only 10501 is own-source and overlaps 11-10..11-20. 10502 has
        // source '1', and 10503 starts 12-01.
        assertEquals(set(10501L), ids("wtte_accmtperiod",
            AccmtRecordService.getPeriodFilter(query(period), "wtte_accmtperiod")));
    }

    /**
     * Builds a minimal report row with Long properties and caches it on the view, as a row picked
     * before an operation click would be.
     */
    private void cacheRow(long id) {
        DynamicObjectType type = new DynamicObjectType("wtte_accmtrecordrpt");
        for (String name : new String[]{"id", "attfile", "attperiod", "attitemname", "orgid"}) {
            type.addProperty(new DynamicSimpleProperty(name, name, Long.class));
        }
        DynamicObject row = new DynamicObject(type);
        row.set("id", id);
        row.set("attfile", 10031L);
        row.set("attperiod", 10021L);
        row.set("attitemname", 10061L);
        row.set("orgid", 10001L);
        // Each later operation call reads whatever row was cached last.
        AccmtRecordService.cacheCurrentData(view, row);
    }

    private static void steps(long id) {
        // A step row for employee 10051 on 2026-11-05 with version V1 matches record 10401 (file
        // 10031, employee 10051).
        sql("INSERT INTO t_wtte_datajson (fid, femployeeid, fowndate, fversion) VALUES (?, 10051, ?, 'V1')", id,
            date("2026-11-05"));
    }

    @Test
    void calculationStepsOpenForExactlyOneStoredVersion() {
        // With no step row stored, the call only shows a tip and opens nothing.
        cacheRow(10401);
        AccmtRecordService.genShowPageByOpareteColumn("showcalculate", view, records);
        assertEquals(List.of("未在考勤核算任务中开启“存储核算步骤”，无法查看核算步骤。"), view.getTipNotifications());

        steps(10601);
        // With exactly one matching version, the step page opens. parentIds come from
        // "10061,,10062" with the empty element dropped.
        AccmtRecordService.genShowPageByOpareteColumn("showcalculate", view, records);
        FormShowParameter page = view.getShownForms().get(0);
        assertEquals("wtte_viewcalculatestep", page.getFormId());
        assertEquals("核算步骤-Anna", page.getCaption());
        Map<String, Object> params = page.getCustomParams();
        assertEquals(List.of("10061", "10062"), params.get("parentIds"));
        assertEquals(10051L, params.get("employeeid"));
        assertEquals(10061L, params.get("attitemid"));
        assertEquals("accmt", params.get("pageType"));

        // A second stored row for the same employee, date and version gives the duplicate-version
        // error and opens no page.
        steps(10602);
        AccmtRecordService.genShowPageByOpareteColumn("showcalculate", view, records);
        assertEquals(List.of("存在重复核算版本，请检查计算任务报告。"), view.getErrorNotifications());

        cacheRow(10402);
        // Record 10402 has item type "1". It gets a tip that its item does not support stored
        // steps, so the form count stays at 1.
        AccmtRecordService.genShowPageByOpareteColumn("showcalculate", view, records);
        assertEquals("当前考勤项目不支持存储核算步骤，无法查看。", view.getTipNotifications().get(1));
        assertEquals(1, view.getShownForms().size());
    }

    @Test
    void historyOfAGoneRecordTellsToQueryAgainAndItemLinkOpensTheItem() {
        // Id 10999 has no record in the database, so the user is told to query again.
        cacheRow(10999);
        AccmtRecordService.genShowPageByOpareteColumn("showhistory", view, records);
        assertEquals(List.of("数据已更新，请重新查询数据。"), view.getErrorNotifications());

        cacheRow(10402);
        AccmtRecordService.genShowPageByOpareteColumn("showhistory", view, records);
        FormShowParameter history = view.getShownForms().get(0);
        // The history page takes the employee (10032 + 20 = 10052) and the item 10062 from stored
        // record 10402, not the cached 10061, so the record is reloaded by id.
        assertEquals(10052L, history.getCustomParams().get("employeeid"));
        assertEquals(10062L, history.getCustomParams().get("attitemid"));

        DynamicObject row = records.queryOne(10402L);
        // Clicking the item name of the loaded record opens item 10062 with app id "wtp" for the
        // permission check.
        AccmtRecordService.genShowPageByLinkClick(null, new HyperLinkClickEvent(this, "attitemname", row), records, view);
        BillShowParameter item = (BillShowParameter) view.getShownForms().get(1);
        assertEquals("wtbd_attitem", item.getFormId());
        assertEquals(10062L, item.getPkId());
        assertEquals("wtp", item.getCustomParam("checkRightAppId"));
    }

    @Test
    void detailsOpenTheRecordReportOfTheCachedRowsPeriodAndFile() {
        cacheRow(10401);
        AccmtRecordService.genShowPageByOpareteColumn("showdetails", view, records);
        // The detail report is opened with the cached row's period and file as its filters.
        FilterInfo filter = ((ReportShowParameter) view.getShownForms().get(0)).getQueryParam().getFilter();
        assertEquals(10021L, filter.getValue("con_attperiod"));
        assertEquals(10031L, filter.getValue("con_attperson"));
    }

    @Test
    void historyButtonFollowsTheAccountHistoryParameter() {
        ReportOperationColumn operation = new ReportOperationColumn();
        operation.setFieldKey("operationcolumnap");
        // Without the property, only the step button is added. The second call gives two items,
        // not three, so the item list is rebuilt on each call.
        AccmtRecordService.operationColumn(operation);
        assertEquals(List.of("showcalculate"), operation.getOperationColItems().stream()
            .map(OperationColItem::getOperationKey).collect(Collectors.toList()));
        System.setProperty("wtte.accmtrecordcheckbox", "true");
        AccmtRecordService.operationColumn(operation);
        assertEquals(List.of("showhistory", "showcalculate"), operation.getOperationColItems().stream()
            .map(OperationColItem::getOperationKey).collect(Collectors.toList()));
    }
}
