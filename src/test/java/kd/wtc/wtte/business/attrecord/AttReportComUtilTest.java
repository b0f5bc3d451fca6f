/*
 * Tests AttReportComUtil.beforeF7Select on a report filter panel. A click on the person field
 * cancels the default picker and opens a list of attendance files that carries the chosen ids and
 * a date filter taken from the panel's period and dates. Typed input leaves the default picker
 * alone. data() builds a minimal panel with a period and two dates, plus a multi-basedata
 * collection holding the one chosen file 10031.
 */
package kd.wtc.wtte.business.attrecord;

import static kd.wtc.wtte.business.viewcalsteps.ReportFixture.date;
import static kd.wtc.wtte.business.viewcalsteps.ReportFixture.one;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.form.StandInFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.wtc.wtte.business.viewcalsteps.ReportFixture;

class AttReportComUtilTest {

    private DynamicObject panel;
    private MulBasedataDynamicObjectCollection chosen;

    @BeforeEach
    void data() {
        ReportFixture.reset();
        // The panel type has only a period field and two date fields.
        DynamicObjectType type = new DynamicObjectType("wtte_recordreportfilter");
        type.addProperty(new DynamicProperty("con_attperiod", "fcon_attperiodid", DynamicObject.class,
            "wtp_attperiodentry", null));
        type.addProperty(new DynamicSimpleProperty("con_begindate", "fcon_begindate", Date.class));
        type.addProperty(new DynamicSimpleProperty("con_enddate", "fcon_enddate", Date.class));
        panel = new DynamicObject(type);
        // Collection rows hold fbasedataid, as the rows of a multi-basedata field do.
        DynamicObjectType rowType = new DynamicObjectType("wtte_recordreportfilter__attperson");
        rowType.addProperty(new DynamicSimpleProperty("fbasedataid", "fbasedataid", Long.class));
        chosen = new MulBasedataDynamicObjectCollection(rowType, panel);
        chosen.addNew().set("fbasedataid", 10031L);
    }

    /**
     * Runs the util with a click on the person field of a report view of the given form, checks
     * that the default picker was cancelled, and returns the first form the view was asked to
     * show.
     */
    private ListShowParameter pick(String formId) {
        ReportShowParameter parameter = new ReportShowParameter();
        parameter.setFormId(formId);
        StandInFormView.ReportView view = new StandInFormView.ReportView("f7-" + formId, parameter, panel);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this, "click", chosen);
        AttReportComUtil.beforeF7Select(event, view, AttReportComUtilTest.class, "con_attperson");
        assertTrue(event.isCancel());
        return (ListShowParameter) view.getShownForms().get(0);
    }

    /**
     * The values of the list filters in order: the upper bound on bsed comes first, then the lower
     * bound on bsled.
     */
    private static List<Object> bounds(ListShowParameter list) {
        return list.getListFilterParameter().getQFilters().stream().map(QFilter::getValue).collect(Collectors.toList());
    }

    @Test
    void picksFilesInForceInThePeriodAndDatesOverlap() {
        // Period 10021 covers November 2026, so with dates Nov 20 to Dec 15 the overlap is Nov 20
        // to Nov 30.
        panel.set("con_attperiod", one("wtp_attperiodentry", 10021));
        panel.set("con_begindate", date("2026-11-20"));
        panel.set("con_enddate", date("2026-12-15"));
        ListShowParameter list = pick("wtte_recordreport");
        assertEquals("wtp_attfilebase", list.getBillFormId());
        assertEquals(List.of(10031L), list.getCustomParam("selectedIds"));
        // bsed <= the overlap's last moment (Nov 30), bsled >= its start (Nov 20)
        List<Object> bounds = bounds(list);
        // 86,399,000 ms is 23:59:59, so the upper bound is the last second of Nov 30; the division
        // and multiplication by 1000 drop any milliseconds.
        assertEquals(date("2026-11-30").getTime() + 86_399_000L, ((Date) bounds.get(0)).getTime() / 1000 * 1000);
        assertEquals(date("2026-11-20"), bounds.get(1));

        // no overlap: no date limit; a summary report limits to its period
        panel.set("con_begindate", date("2027-01-01"));
        panel.set("con_enddate", date("2027-01-31"));
        assertEquals(List.of(), bounds(pick("wtte_recordreport")));
        // With dates in January 2027 the detail report gets no filter, but the summary report
        // still bounds bsled by its period's start, Nov 1.
        assertEquals(date("2026-11-01"), bounds(pick("wtte_recordsumreport")).get(1));
    }

    @Test
    void onlyAClickReplacesThePicker() {
        StandInFormView.ReportView view = new StandInFormView.ReportView("f7-typed", new ReportShowParameter(), panel);
        // The event type here is inputtext rather than click.
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this, "inputtext", chosen);
        AttReportComUtil.beforeF7Select(event, view, AttReportComUtilTest.class, "con_attperson");
        assertFalse(event.isCancel());
        assertTrue(view.getShownForms().isEmpty());
    }
}
