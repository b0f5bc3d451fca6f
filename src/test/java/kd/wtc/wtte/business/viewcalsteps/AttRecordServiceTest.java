package kd.wtc.wtte.business.viewcalsteps;

import static kd.wtc.wtte.business.viewcalsteps.ReportFixture.date;
import static kd.wtc.wtte.business.viewcalsteps.ReportFixture.ids;
import static kd.wtc.wtte.business.viewcalsteps.ReportFixture.many;
import static kd.wtc.wtte.business.viewcalsteps.ReportFixture.one;
import static kd.wtc.wtte.business.viewcalsteps.ReportFixture.query;
import static kd.wtc.wtte.business.viewcalsteps.ReportFixture.set;
import static kd.wtc.wtte.business.viewcalsteps.ReportFixture.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.StandInFormView;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportOperationColumn;
import kd.bos.report.ReportShowParameter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordRptExtPlugin;
import kd.sdk.wtc.wtte.business.attrecord.report.OnGetBaseQFiltersEventArgs;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;

class AttRecordServiceTest {

    /**
     * A proxy with no plugins, so the service's own filter list is used as built.
     */
    private final WTCPluginProxy<AttRecordRptExtPlugin> noPlugin = new WTCPluginProxy<>();
    private StandInFormView view;

    @BeforeEach
    void data() {
        ReportFixture.reset();
        view = new StandInFormView("record-report", "wtte_recordsumreport", null);
    }

    @AfterEach
    void parameters() {
        // Both properties are JVM-wide and switch the two history buttons. Clearing them keeps the
        // buttons off for later tests.
        System.clearProperty("wtte.checkboxfield");
        System.clearProperty("wtte.checkboxfield1");
    }

    /**
     * Gives a query panel with org 10001 and a date range. Tests add further items to the returned
     * FilterInfo.
     */
    private static FilterInfo panel(String begin, String end) {
        FilterInfo filter = new FilterInfo();
        filter.addFilterItem("con_org", one("bos_org", 10001));
        filter.addFilterItem("con_begindate", date(begin));
        filter.addFilterItem("con_enddate", date(end));
        return filter;
    }

    @Test
    void recordFiltersSelectTheRecordsOfThePeriodDatesOrgAndPersons() {
        FilterInfo filter = panel("2026-11-01", "2026-11-10");
        filter.addFilterItem("con_attperiod", one("wtp_attperiodentry", 10021));
        // Items added to filter later are seen through param, because the next assertions reuse
        // param and expect new results.
        ReportQueryParam param = query(filter);
        // Anna and Ben on Nov 5; Anna's other records are late in the month, in another org or period
        assertEquals(set(10101L, 10103L), ids("wtte_attrecordbase",
            AttRecordService.getBaseFilter(false, param, "wtte_attrecordbase", noPlugin)));
        // Adding file 10031 keeps only its record 10101.
        filter.addFilterItem("con_attperson", many("wtp_attfilebase", 10031L));
        assertEquals(set(10101L), ids("wtte_attrecordbase",
            AttRecordService.getBaseFilter(false, param, "wtte_attrecordbase", noPlugin)));

        filter.addFilterItem("con_attitem", many("wtbd_attitem", 10061L));
        filter.addFilterItem("con_value", "3");
        filter.addFilterItem("con_minvalue", "2");
        // Item 10061 with value choice "3" and minimum "2" keeps details 10201 and 10204.
        assertEquals(set(10201L, 10204L), ids("wtte_attrecorddetail",
            AttRecordService.getDetailFilter(false, param, noPlugin)));

        // the admin org is the one of the record's file version: Ben's
        FilterInfo byOrg = panel("2026-11-01", "2026-11-10");
        byOrg.addFilterItem("con_adminorg", many("haos_adminorghr", 10042L));
        // Admin org 10042 selects only 10103 within the same dates.
        assertEquals(set(10103L), ids("wtte_attrecordbase",
            AttRecordService.getBaseFilter(false, query(byOrg), "wtte_attrecordbase", noPlugin)));
    }

    @Test
    void summaryFiltersTakeTheOrgsPeriodsThatOverlapTheDates() {
        FilterInfo filter = panel("2026-11-15", "2026-12-10");
        ReportQueryParam param = query(filter);
        // The dates 11-15..12-10 overlap three of the org's periods, and the summary filter keeps
        // the totals of all three.
        assertEquals(set(10301L, 10302L, 10303L), ids("wtte_atttotalbase",
            AttRecordService.getBaseFilter(true, param, "wtte_atttotalbase", noPlugin)));

        // no period of the org overlaps: nothing, rather than every period
        assertEquals(set(), ids("wtte_atttotalbase", AttRecordService.getBaseFilter(true,
            query(panel("2027-03-01", "2027-03-31")), "wtte_atttotalbase", noPlugin)));
    }

    @Test
    void dailyAndPeriodFiltersOfTheDailyReports() {
        FilterInfo filter = new FilterInfo();
        // The daily and period reports read their own keys (attperiodentry, owndatestart,
        // owndateend, attperinf) rather than the con_ keys of the panel.
        filter.addFilterItem("attperiodentry", one("wtp_attperiodentry", 10021));
        filter.addFilterItem("owndatestart", date("2026-11-05"));
        filter.addFilterItem("owndateend", date("2026-11-06"));
        filter.addFilterItem("con_org", one("bos_org", 10001));
        ReportQueryParam param = query(filter);
        assertEquals(set(10101L, 10103L), ids("wtte_attrecordbase",
            AttRecordService.attDayRecordBaseQFilters(param, noPlugin)));
        // A fresh proxy also has no plugins and leaves the detail filter unchanged.
        assertEquals(set(10201L, 10202L, 10204L), ids("wtte_attrecorddetail",
            AttRecordService.attDayRecordDetailQFilters(param, new WTCPluginProxy<>())));
        // attperinf file 10032 narrows the daily records to 10103.
        filter.addFilterItem("attperinf", many("wtp_attfilebase", 10032L));
        assertEquals(set(10103L), ids("wtte_attrecordbase", AttRecordService.attDayRecordBaseQFilters(param, noPlugin)));

        FilterInfo period = new FilterInfo();
        period.addFilterItem("attperiodentry", one("wtp_attperiodentry", 10021));
        period.addFilterItem("con_org", one("bos_org", 10001));
        // Period 10021 alone selects totals 10301 and 10302. 10303 falls outside it.
        assertEquals(set(10301L, 10302L), ids("wtte_atttotalbase",
            AttRecordService.attPeriodSumBaseQFilters(query(period), noPlugin)));
    }

    @Test
    void itemSourceAndValueChoicesOfTheDetailFilter() {
        FilterInfo filter = panel("2026-11-01", "2026-11-30");
        ReportQueryParam param = query(filter);
        // Origin choice "2" keeps only 10202.
        filter.addFilterItem("con_orginitem", "2");
        assertEquals(set(10202L), ids("wtte_attrecorddetail", AttRecordService.getDetailFilter(false, param, noPlugin)));
        // Re-adding a key replaces its earlier value. Origin "1" with value choice "1" keeps the
        // other three details, and value choice "2" then keeps none.
        filter.addFilterItem("con_orginitem", "1");
        filter.addFilterItem("con_value", "1");
        assertEquals(set(10201L, 10203L, 10204L), ids("wtte_attrecorddetail",
            AttRecordService.getDetailFilter(false, param, noPlugin)));
        filter.addFilterItem("con_value", "2");
        assertEquals(set(), ids("wtte_attrecorddetail", AttRecordService.getDetailFilter(false, param, noPlugin)));
        // "all" (0) and blank choices add no condition, any other value an equality
        List<QFilter> filters = new ArrayList<>();
        AttRecordUtils.addQFilter("0", "attitemtype", filters);
        AttRecordUtils.addQFilter(" ", "attitemtype", filters);
        AttRecordUtils.addQFilter("1", "attitemtype", filters);
        assertEquals(1, filters.size());
        assertEquals("1", filters.get(0).getValue());
    }

    @Test
    void aPluginsNonEmptyListReplacesTheFiltersAndAnEmptyOneLeavesThem() {
        // A mutable own list, so identity can be checked after the hook runs.
        List<QFilter> own = new ArrayList<>(List.of(new QFilter("orgid", "=", 10001L)));
        List<QFilter> replacement = List.of(new QFilter("orgid", "=", 10002L));
        WTCPluginProxy<AttRecordRptExtPlugin> proxy = new WTCPluginProxy<>();
        // A plugin that sets an empty list makes the service return the original list instance.
        proxy.getPlugins().add(new AttRecordRptExtPlugin() {
            @Override
            public void onGetBaseQFilters(OnGetBaseQFiltersEventArgs args) {
                args.setDefaultBaseQFilterList(new ArrayList<>());
            }
        });
        assertSame(own, AttRecordService.getExtBaseQFilters(proxy, own, new ReportQueryParam()));
        // With a second plugin that sets a non-empty list, that list itself is returned in place
        // of the service's own.
        proxy.getPlugins().add(new AttRecordRptExtPlugin() {
            @Override
            public void onGetBaseQFilters(OnGetBaseQFiltersEventArgs args) {
                args.setDefaultBaseQFilterList(replacement);
            }
        });
        assertSame(replacement, AttRecordService.getExtBaseQFilters(proxy, own, new ReportQueryParam()));
    }

    /**
     * Builds a row whose type has one Long property per name. Names and values must alternate,
     * because the second loop reads the value at i + 1.
     */
    private static DynamicObject reportRow(String entity, Object... namesAndValues) {
        DynamicObjectType type = new DynamicObjectType(entity);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            type.addProperty(new DynamicSimpleProperty((String) namesAndValues[i], (String) namesAndValues[i], Long.class));
        }
        DynamicObject row = new DynamicObject(type);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            row.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return row;
    }

    @Test
    void operationColumnOpensTheDetailReportAndHistoryOfTheCachedRow() {
        // The cached summary row holds period 10021, file 10031, item 10061 and org 10001.
        AttRecordService.cacheCurrentData(view, reportRow("wtte_recordsumreport", "id", 10301L, "attfile", 10031L,
            "attperiod", 10021L, "attitemname", 10061L, "orgid", 10001L));

        // The detail report carries the row's period, file and org. Its item filter is 10060
        // rather than the row's 10061, so the item is not copied from the row.
        AttRecordService.genShowPageByOpareteColumn("showdetails", view, null);
        ReportShowParameter report = (ReportShowParameter) view.getShownForms().get(0);
        assertEquals("wtte_recordreport", report.getFormId());
        FilterInfo filter = report.getQueryParam().getFilter();
        assertEquals(10021L, filter.getValue("con_attperiod"));
        assertEquals(10031L, filter.getValue("con_attperson"));
        assertEquals(10001L, filter.getValue("con_org"));
        assertEquals(10060L, filter.getValue("con_attitem"));

        // The sum history list filters, in order, on file, period and item of the cached row.
        AttRecordService.genShowPageByOpareteColumn("showsumhistory", view, null);
        ListShowParameter list = (ListShowParameter) view.getShownForms().get(1);
        assertEquals("wtte_atttotaldetailhis", list.getBillFormId());
        assertEquals(Arrays.asList(10031L, 10021L, 10061L), list.getListFilterParameter().getQFilters().stream()
            .map(QFilter::getValue).collect(Collectors.toList()));
    }

    @Test
    void hyperlinksOpenTheAttendanceFileAndTheShift() {
        DynamicObject row = reportRow("wtte_attperiodtotallist", "id", 10302L, "attfilevid", 10032L, "shift", 10071L);
        // textname opens the file version 10032. shift opens shift 10071 with the view's page id
        // joined by "-" to the shift id. owndate opens nothing, so two forms are shown.
        AttRecordService.genShowPageByLinkClick(null, new HyperLinkClickEvent(this, "textname", row), null, view);
        AttRecordService.genShowPageByLinkClick(null, new HyperLinkClickEvent(this, "shift", row), null, view);
        AttRecordService.genShowPageByLinkClick(null, new HyperLinkClickEvent(this, "owndate", row), null, view);

        assertEquals(2, view.getShownForms().size());
        BillShowParameter file = (BillShowParameter) view.getShownForms().get(0);
        assertEquals("wtp_attfilebase", file.getFormId());
        assertEquals(10032L, file.getPkId());
        BillShowParameter shift = (BillShowParameter) view.getShownForms().get(1);
        assertEquals("wtbd_shift", shift.getFormId());
        assertEquals("record-report-10071", shift.getPageId());
    }

    @Test
    void itemHistoryAndStepLinksOpenTheirPagesOnADailyAndAPeriodRow() {
        // Gives record 10101 and total 10301 employee 10051 and versions V1 and V2 so that they
        // match the step rows inserted below.
        sql("UPDATE t_wtte_attrecordbase SET femployeeid = 10051, fversionid = 'V1' WHERE fid = 10101");
        sql("UPDATE t_wtte_atttotalbase SET femployeeid = 10051, fversionid = 'V2' WHERE fid = 10301");
        sql("UPDATE t_wtte_attrecorddetail SET fsourceattitemids = '10062' WHERE fid = 10201");
        sql("INSERT INTO t_wtte_atttotaldetail (fid, fmid, fattitemid, fattitemtype, fowndate, fsourceattitemids) "
            + "VALUES (10251, 10301, 10061, '0', ?, '10062')", date("2026-11-30"));
        sql("INSERT INTO t_wtte_datajson (fid, femployeeid, fowndate, fversion) VALUES (10601, 10051, ?, 'V1'), "
            + "(10602, 10051, ?, 'V2')", date("2026-11-05"), date("2026-11-30"));
        // Runs the same four actions on a daily detail row and a period detail row: item link,
        // cache, history and steps. Each row therefore adds three forms.
        for (String[] entityAndId : new String[][]{{"wtte_attrecorddetail", "10201"}, {"wtte_atttotaldetail", "10251"}}) {
            HRBaseServiceHelper details = new HRBaseServiceHelper(entityAndId[0]);
            DynamicObject row = reportRow("wtte_recordreport", "id", Long.valueOf(entityAndId[1]), "attfile", 10031L,
                "attperiod", 10021L, "attitemname", 10061L, "orgid", 10001L);
            AttRecordService.genShowPageByLinkClick(null, new HyperLinkClickEvent(this, "attitemname", row), details, view);
            AttRecordService.cacheCurrentData(view, row);
            AttRecordService.genShowPageByOpareteColumn("showhistory", view, details);
            AttRecordService.genShowPageByOpareteColumn("showcalculate", view, details);
        }
        List<FormShowParameter> shown = view.getShownForms();
        assertEquals(List.of("wtbd_attitem", "wtte_attrecordlist", "wtte_viewcalculatestep", "wtbd_attitem",
            "wtte_attrecordlist", "wtte_viewcalculatestep"), shown.stream().map(FormShowParameter::getFormId)
            .collect(Collectors.toList()));
        // i takes the values 0 and 3, the first form of each group of three (item bill, history
        // list, steps page).
        for (int i = 0; i < 6; i += 3) {
            assertEquals(10061L, ((BillShowParameter) shown.get(i)).getPkId());
            assertEquals("wtte_attrecorddetailhis", ((ListShowParameter) shown.get(i + 1)).getBillFormId());
            for (FormShowParameter page : shown.subList(i + 1, i + 3)) {
                assertEquals(10051L, page.getCustomParams().get("employeeid"));
                assertEquals(10061L, page.getCustomParams().get("attitemid"));
            }
            // Source ids '10062' become the parentIds of the step page.
            assertEquals(List.of("10062"), shown.get(i + 2).getCustomParams().get("parentIds"));
        }
        // The period row's history page is given the detail's own date, 2026-11-30.
        assertEquals(date("2026-11-30"), shown.get(4).getCustomParams().get("owndate"));
    }

    private static List<String> keys(ReportOperationColumn column) {
        return column.getOperationColItems().stream().map(OperationColItem::getOperationKey).collect(Collectors.toList());
    }

    @Test
    void columnsFollowTheHistoryParameters() {
        ReportOperationColumn operation = new ReportOperationColumn();
        operation.setFieldKey("operationcolumnap");
        // With both properties off, the record column offers only steps, and the summary column
        // only details. Calling the summary method on the same operation replaces the list.
        AttRecordService.operationColumn(operation);
        assertEquals(List.of("showcalculate"), keys(operation));
        AttRecordService.sumOperationColumn(operation);
        assertEquals(List.of("showdetails"), keys(operation));

        List<AbstractReportColumn> columns = new ArrayList<>();
        for (String key : new String[]{"textname", "showhistory", "calculatedate"}) {
            ReportColumn column = new ReportColumn();
            column.setFieldKey(key);
            columns.add(column);
        }
        // Each column is set up with the full list and its own index. textname is frozen,
        // showhistory is hidden while the property is off, and calculatedate is given the field
        // type "date".
        for (int i = 0; i < columns.size(); i++) {
            AttRecordService.setColumnFreezeAndHide((ReportColumn) columns.get(i), columns, i);
        }
        assertTrue(((ReportColumn) columns.get(0)).isFreeze());
        assertTrue(columns.get(1).isHide());
        assertEquals("date", ((ReportColumn) columns.get(2)).getFieldType());

        System.setProperty("wtte.checkboxfield", "true");
        System.setProperty("wtte.checkboxfield1", "true");
        AttRecordService.operationColumn(operation);
        assertEquals(List.of("showhistory", "showcalculate"), keys(operation));
        AttRecordService.sumOperationColumn(operation);
        assertEquals(List.of("showdetails", "showsumhistory"), keys(operation));
        ReportColumn history = new ReportColumn();
        history.setFieldKey("showhistory");
        // With the property on, the history column stays visible, and the first column's user
        // format remains null.
        AttRecordService.setColumnFreezeAndHide(history, columns, 1);
        assertFalse(history.isHide());
        assertNull(((ReportColumn) columns.get(0)).getUserFormat());
    }
}
