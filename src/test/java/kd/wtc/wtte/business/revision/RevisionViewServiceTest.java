/*
 * Exercises the revision view service on bills built by RevisionFixture. The fixture is reset
 * before each test, so the 96xx ids it uses start from a known state. Each test wraps a bill in a
 * form view and drives one path of the service: the item picker filter, the checks run when a row
 * field changes, the batch-add page and its close callback, and the result form for failed rows.
 * Assertions read back what the view collected (error and tip notifications, forms shown, keys
 * updated) together with the bill's own entry rows.
 */
package kd.wtc.wtte.business.revision;

import static kd.wtc.wtte.business.revision.RevisionFixture.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.datamodel.StandInDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StandInFormView;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;

class RevisionViewServiceTest {

    /**
     * Entity number used as the bill type in most tests; the batch page is also expected to
     * receive it as its customHREntityNumber parameter.
     */
    private static final String TRIM = "wtte_daydetailtrim";
    private final RevisionViewService service = RevisionViewService.getInstance();

    @BeforeEach
    void data() {
        // Resets the fixture before each test so that the SQL updates and saved bills of one test
        // cannot change what the next test reads.
        RevisionFixture.reset();
    }

    private static StandInFormView view(String page, DynamicObject bill) {
        // The page id gets a System.nanoTime suffix so that two views built with the same prefix
        // still get distinct ids; the entity name comes from the bill's own type.
        return new StandInFormView(page + System.nanoTime(), bill.getDataEntityType().getName(), bill);
    }

    @Test
    void theItemPickerIsLimitedToItemsValidOverTheRowsDates() {
        // Sets that column of item 9642 to 2026-07-02, the second day of the first row's range, so
        // the item is not valid over the whole range and the picker must leave it out.
        RevisionFixture.sql("UPDATE t_wtbd_attitem SET ffirstbsed = ? WHERE fid = ?", date("2026-07-02"), 9642);
        DynamicObject bill = RevisionFixture.bill(TRIM, 9652, "TR-2", "A");
        RevisionFixture.row(bill, 9621, "2026-07-01", "2026-07-03");
        // A second row with no dates; it is made current later to reach the empty-date branch of
        // the picker.
        RevisionFixture.row(bill, 9621, null, null);
        StandInFormView view = view("f7", bill);
        MulBasedataEdit attItem = view.addControl(new MulBasedataEdit("attitem"));
        // Registering once must add exactly one before-F7 listener to the attitem control.
        service.registerListener(view, (kd.bos.form.field.events.BeforeF7SelectListener) e -> { });
        assertEquals(1, attItem.getBeforeF7SelectListeners().size());

        BeforeF7SelectEvent event = new BeforeF7SelectEvent(attItem, null, null);
        // Row 0 is current here, so the service adds its item filters to the event's custom
        // filters.
        service.beforeF7Select(event, view);
        List<QFilter> filters = new ArrayList<>(event.getCustomQFilters());
        // Narrows the query to the fixture's 9600–9699 id band, so items outside the test data
        // cannot enter the offered set.
        filters.add(new QFilter("id", ">=", 9600L).and(new QFilter("id", "<=", 9699L)));
        Set<Long> offered = Arrays.stream(new HRBaseServiceHelper("wtbd_attitem")
                .queryOriginalArray("id", filters.toArray(new QFilter[0])))
            .map(item -> item.getLong("id")).collect(Collectors.toSet());
        // not the type-3, original or unstored items, nor the one in force only from the second day
        assertEquals(Set.of(9641L, 9643L, 9647L), offered);

        ((StandInDataModel) view.getModel()).setEntryCurrentRowIndex("entryentity", 1);
        // With row 1 current there are no dates, so the picker is cancelled and raises the
        // dateEmpty error instead of filtering.
        BeforeF7SelectEvent noDates = new BeforeF7SelectEvent(attItem, null, null);
        service.beforeF7Select(noDates, view);
        assertTrue(noDates.isCancel());
        // The list holds exactly one error, which also shows that the first picker call raised
        // none.
        assertEquals(List.of(RevisionKDStringHelper.dateEmpty()), view.getErrorNotifications());
    }

    @Test
    void anEditedRowIsChecked() {
        DynamicObject bill = RevisionFixture.bill(TRIM, 9653, "TR-3", "A");
        DynamicObject row = RevisionFixture.row(bill, 9621, "2026-07-01", "2026-07-01", 9641, 9642);
        StandInFormView view = view("edit", bill);
        // The row was created without a value, so a change to the value field reports the notZero
        // error.
        service.propertyChanged(view, "value");
        assertEquals(List.of(RevisionKDStringHelper.notZero()), view.getErrorNotifications());
        // An attitem change fills the row's itemunit from its items; 9641 and 9642 both give hour.
        service.propertyChanged(view, "attitem");
        assertEquals("hour", row.getString("itemunit"));
        // Adding 9643, whose unit differs from the other two, must produce the notSameAttItemUnit
        // message as a tip, not as an error.
        row.getDynamicObjectCollection("attitem").addNew().set("fbasedataid", 9643L);
        service.propertyChanged(view, "attitem");
        assertEquals(List.of(RevisionKDStringHelper.notSameAttItemUnit()), view.getTipNotifications());

        DynamicObject move = RevisionFixture.bill("wtte_daydetailmove", 9654, "MV-1", "A");
        DynamicObject moveRow = move.getDynamicObjectCollection("entryentity").addNew();
        moveRow.set("attitem", 9641L);
        moveRow.set("attitemto", 9641L);
        StandInFormView moveView = view("move", move);
        // Both item fields hold 9641 here, so this first change raises sameItem; the second
        // change, to 9643, raises notSameUnit. The errors are asserted in that order.
        service.propertyChanged(moveView, "attitemto");
        moveRow.set("attitemto", 9643L);
        service.propertyChanged(moveView, "attitemto");
        assertEquals(List.of(RevisionKDStringHelper.sameItem(), RevisionKDStringHelper.notSameUnit()),
            moveView.getErrorNotifications());
        // The unit stays hour, as for source item 9641, even after a target item with another unit
        // is chosen.
        assertEquals("hour", moveRow.getString("itemunit"));
    }

    @Test
    void theBatchPageOpensAndItsCallbackAddsOneRowPerFileAndItem() {
        DynamicObject bill = RevisionFixture.bill(TRIM, 9655, "TR-5", "A");
        RevisionFixture.row(bill, 9631, "2026-06-01", "2026-06-01", 9643);
        StandInFormView view = view("batch", bill);
        // The org is not yet set, so the page is not opened and only attOrgEmpty is reported.
        service.openBatchPage(view, null);
        assertEquals(List.of(RevisionKDStringHelper.attOrgEmpty()), view.getErrorNotifications());
        view.getModel().setValue("org", 100L);
        service.openBatchPage(view, null);
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("wtte_batchdaydetailtrim", shown.getFormId());
        // The batch page is shown modally, and the bill's entity number is passed along so the
        // page knows which bill type it serves.
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals(TRIM, shown.getCustomParam("customHREntityNumber"));

        // Puts the startdate/enddate range control on the view before the callback runs.
        view.addControl(new DateRangeEdit("daterangefield", "startdate", "enddate"));
        List<DynamicObject> files = Arrays.asList(new HRBaseServiceHelper("wtp_attfilebase")
            .loadDynamicObjectArray(new Object[]{9621L, 9631L}));
        // Builds a type holding only the four fields that the callback reads from each returned
        // item row.
        DynamicObjectType itemType = new DynamicObjectType("batchitem");
        for (String field : new String[]{"attitem", "value", "type", "itemunit"}) {
            itemType.addProperty(new DynamicSimpleProperty(field, field, Object.class));
        }
        DynamicObjectCollection items = new DynamicObjectCollection(itemType, null);
        DynamicObject add = items.addNew();
        add.set("attitem", Collections.singletonList(9641L));
        add.set("value", new BigDecimal("2"));
        add.set("type", "add");
        add.set("itemunit", "hour");
        DynamicObject reduce = items.addNew();
        reduce.set("attitem", Arrays.asList(9643L));
        reduce.set("value", new BigDecimal("1"));
        reduce.set("type", "reduce");
        reduce.set("itemunit", "day");
        // The map holds what the batch page returns: the chosen files, the item rows and the date
        // range.
        Map<String, Object> returned = new HashMap<>();
        returned.put("attfile", files);
        returned.put("attItemInfoEntry", items);
        returned.put("startdate", date("2026-07-01"));
        returned.put("enddate", date("2026-07-02"));
        service.closedCallBackOfBatchNew(view, returned);

        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entryentity");
        // One existing row plus 2 files × 2 items gives 5 rows; the new rows are appended after
        // the existing one.
        assertEquals(5, rows.size());
        List<String> added = rows.subList(1, 5).stream().map(row -> row.getLong("attfilebase.id") + " "
                + row.getDynamicObjectCollection("attitem").get(0).getLong("fbasedataid") + " " + row.getBigDecimal("value").stripTrailingZeros()
                .toPlainString() + " " + row.getString("itemunit") + " " + row.getDate("enddate").equals(
                date("2026-07-02")))
            .collect(Collectors.toList());
        // Rows are added per file, then per item. The reduce item's value 1 is stored as -1, each
        // unit comes from its item row, and each end date is the returned 2026-07-02.
        assertEquals(List.of("9621 9641 2 hour true", "9621 9643 -1 day true", "9631 9641 2 hour true",
            "9631 9643 -1 day true"), added);
        // After the callback the entry is refreshed exactly once.
        assertEquals(List.of("entryentity"), view.getUpdatedKeys());
    }

    @Test
    void theResultFormListsTheFailedRows() {
        DynamicObject bill = RevisionFixture.bill(TRIM, 9656, "TR-6", "A");
        DynamicObject row = RevisionFixture.row(bill, 9621, "2026-07-01", "2026-07-02", 9641, 9642);
        row.set("value", new BigDecimal("3"));
        row.set("itemunit", "hour");
        row.set("failreason", "frozen");
        // The bill is saved and reloaded so that the failed row carries the stored file and person
        // references that showResult reads.
        RevisionFixture.save(bill);
        DynamicObject failed = new HRBaseServiceHelper(TRIM).loadDynamicObject(9656L)
            .getDynamicObjectCollection("entryentity").get(0);
        StandInFormView view = view("result", bill);
        // The total of 4 is passed apart from the failed list, so sumnum and failnum (1) can
        // differ.
        service.showResult(view, List.of(failed), 4, TRIM);

        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("wtte_revisionresult", shown.getFormId());
        assertEquals(4, (int) shown.getCustomParam("sumnum"));
        assertEquals(1, (int) shown.getCustomParam("failnum"));
        List<Map<String, Object>> data = shown.getCustomParam("faildata");
        Map<String, Object> line = data.get(0);
        assertEquals("AF-1 Name AF-1 E-1 frozen", line.get("number") + " " + line.get("name") + " "
            + line.get("attpersonnumber") + " " + line.get("failreason"));
        // Item names are joined with the ideographic comma U+3001, in the order of the row's
        // items.
        assertEquals("Overtime\u3001Rest", line.get("itemname"));
        // The date range is the start and end dates, each in the user's format, joined by a
        // hyphen.
        assertEquals(WTCInteDateUtil.formatDateBySysTzAndUserFmt(date("2026-07-01")) + "-"
            + WTCInteDateUtil.formatDateBySysTzAndUserFmt(date("2026-07-02")), line.get("daterange"));
    }
}
