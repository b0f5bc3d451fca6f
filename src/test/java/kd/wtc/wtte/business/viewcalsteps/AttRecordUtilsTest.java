package kd.wtc.wtte.business.viewcalsteps;

import static kd.wtc.wtte.business.viewcalsteps.ReportFixture.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.form.StandInFormView;
import kd.bos.report.ReportShowParameter;

class AttRecordUtilsTest {

    /**
     * Runs after each test so a month limit set by one test does not carry into the next, which
     * would then read the old value.
     */
    @AfterEach
    void parameters() {
        System.clearProperty("kd.wtc.wtte.attreport.queryRangeMonth");
    }

    @Test
    void anEmptyUnitOrDateShowsItsTipAndFails() {
        // Each refused check adds its tip to this view's getTipNotifications list, which the
        // assertion below reads in call order.
        StandInFormView.ReportView view = new StandInFormView.ReportView("utils-report", new ReportShowParameter(), null);
        assertFalse(AttRecordUtils.checkOrg((DynamicObject) null, view));
        assertFalse(AttRecordUtils.checkOrg(new DynamicObjectCollection(), view));
        assertFalse(AttRecordUtils.checkOwnDate(date("2026-11-01"), null, view));
        // A null unit and an empty collection give the same tip, so it appears twice before the
        // date tip.
        assertEquals(List.of("请填写“归属单位”。", "请填写“归属单位”。", "请填写“归属日期”。"), view.getTipNotifications());
        // without a view to show the tip on, the checks pass
        assertTrue(AttRecordUtils.checkOrg((DynamicObject) null, null));
        assertTrue(AttRecordUtils.checkOwnDate(null, null, null));
    }

    @Test
    void aSpanOverTheMonthLimitIsRefusedAndItsChangedDateCleared() {
        // A minimal filter panel with only the two date fields that checkQwndate is asked to
        // compare.
        DynamicObjectType type = new DynamicObjectType("wtte_recordreportfilter");
        type.addProperty(new DynamicSimpleProperty("begin", "fbegin", Date.class));
        type.addProperty(new DynamicSimpleProperty("end", "fend", Date.class));
        DynamicObject panel = new DynamicObject(type);
        StandInFormView view = new StandInFormView("range-page", "wtte_recordreport", panel);
        System.setProperty("kd.wtc.wtte.attreport.queryRangeMonth", "3");
        panel.set("begin", date("2026-01-15"));
        panel.set("end", date("2026-04-14"));
        // From 2026-01-15 to 2026-04-14 is one day short of three months, so it passes and adds no
        // tip; only one tip is in the list at the later assertion.
        assertTrue(AttRecordUtils.checkQwndate("begin", "end", view, "end"));

        panel.set("end", date("2026-04-15"));
        // Moving the end one day to 2026-04-15 reaches the same day of the month three months on,
        // which is refused.
        assertFalse(AttRecordUtils.checkQwndate("begin", "end", view, "end"));
        // The fourth argument names the field just changed, and that field is the one emptied on
        // refusal.
        assertNull(panel.get("end"));
        assertEquals(List.of("查询日期跨度不能超过3个月。"), view.getTipNotifications());

        // a limit of zero or less means one month
        System.setProperty("kd.wtc.wtte.attreport.queryRangeMonth", "0");
        // With the limit taken as one month, 2026-01-15 to 2026-02-15 is refused, just as the
        // three-month case was at the same day of the month.
        panel.set("end", date("2026-02-15"));
        assertFalse(AttRecordUtils.checkQwndate("begin", "end", view, "end"));
        // Index 1, because the tip from the earlier refusal is still first in the same view's
        // list.
        assertEquals("查询日期跨度不能超过1个月。", view.getTipNotifications().get(1));
    }
}
