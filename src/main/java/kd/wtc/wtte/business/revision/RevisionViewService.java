/*
 * Shared singleton logic behind the revision entry forms (trim, reset and move, each in a
 * day-detail and a period variant), which branch on the view's entity id. Form plugins call
 * registerListener so that beforeF7Select can limit attendance-item pickers to the current row's
 * date range. propertyChanged then checks each edited row. openBatchPage opens the matching batch
 * form, and the callback passes its return map to closedCallBackOfBatchNew, which adds one entry
 * row per file–item pair. showResult lists failed rows in a modal result form.
 */
package kd.wtc.wtte.business.revision;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtte.common.constants.RevisionCommonConstants;

public class RevisionViewService implements RevisionCommonConstants {

    /**
     * Batch form ids of the two move variants, which are also the BATCH_PAGE_MAP targets for the
     * single move pages.
     */
    public static final Set<String> MOVE_ITEM_SET = ImmutableSetUtil.of("wtte_batchdaydetailmove",
        "wtte_batchperiodmove");
    /**
     * Only these pages check that a changed value is nonzero, and only these negate values whose
     * type is reduce when batch rows are added.
     */
    private static final Set<String> TRIM_SET = ImmutableSetUtil.of("wtte_daydetailtrim",
        "wtte_periodtrim");
    /**
     * Single move pages: here attitem and attitemto are single basedata fields, while on every
     * other page attitem is a multi-select field, so listener wiring and unit checks branch on
     * this set.
     */
    private static final Set<String> MOVE_PAGE_SET = ImmutableSetUtil.of("wtte_daydetailmove",
        "wtte_periodmove");
    private static final Set<String> PERIOD_SET =
        ImmutableSetUtil.of("wtte_periodtrim", "wtte_periodmove", "wtte_periodreset");
    /**
     * Pairs each single page with its batch form for openBatchPage; an entity id not listed yields
     * a null form id.
     */
    private static final Map<String, String> BATCH_PAGE_MAP = ImmutableMapUtil.of(
        "wtte_daydetailtrim", "wtte_batchdaydetailtrim",
        "wtte_daydetailreset", "wtte_batchdaydetailreset",
        "wtte_daydetailmove", "wtte_batchdaydetailmove",
        "wtte_periodtrim", "wtte_batchperiodtrim",
        "wtte_periodmove", "wtte_batchperiodmove",
        "wtte_periodreset", "wtte_batchperiodreset");

    /**
     * Holder-class idiom: the nested class is initialised on the first call, so the instance is
     * created lazily and the JVM's class initialisation makes it happen once.
     */
    public static RevisionViewService getInstance() {
        return RevisionViewService.Instance.instance;
    }

    private static class Instance {
        private static RevisionViewService instance = new RevisionViewService();
    }


    public boolean isPeriod(String pageNumber) {
        return PERIOD_SET.contains(pageNumber);
    }

    /**
     * A non-empty SELECT_ORG_ID custom param must be a numeric string, or parseLong throws; when
     * it is empty the org comes from the user's permitted org for pageId in the wtte app.
     */
    public void setOrg(IFormView view, String pageId) {
        String selectOrgId = (String)view.getFormShowParameter().getCustomParam("SELECT_ORG_ID");
        long orgId;
        if (HRStringUtils.isNotEmpty(selectOrgId)) {
            orgId = Long.parseLong(selectOrgId);
        } else {
            orgId = HRAuthService.getInstance().getUserHasPerOrgId(pageId, "wtte");
        }
        view.getModel().setValue("org", orgId);
    }

    /**
     * The cast must match the page's control type, hence the MOVE_PAGE_SET branch; controls absent
     * from the form are skipped rather than failing.
     */
    public void registerListener(IFormView view, BeforeF7SelectListener listener) {
        String entityId = view.getEntityId();
        if (MOVE_PAGE_SET.contains(entityId)) {
            BasedataEdit attItem = (BasedataEdit)view.getControl("attitem");
            if (attItem != null) {
                attItem.addBeforeF7SelectListener(listener);
            }
            BasedataEdit attItemTo = (BasedataEdit)view.getControl("attitemto");
            if (attItemTo != null) {
                attItemTo.addBeforeF7SelectListener(listener);
            }
        } else {
            MulBasedataEdit attItem = (MulBasedataEdit)view.getControl("attitem");
            if (attItem != null) {
                attItem.addBeforeF7SelectListener(listener);
            }
        }
    }

    /**
     * Both item pickers need the current row's start and end dates; if either is missing the
     * picker is cancelled with an error, because the filter is built from those dates.
     */
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent, IFormView view) {
        String key = ((BasedataEdit)beforeF7SelectEvent.getSource()).getKey();
        if (HRStringUtils.equals("attitem", key) || HRStringUtils.equals("attitemto", key)) {
            DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("entryentity");
            int entryCurrentRowIndex = view.getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObject row = entryEntity.get(entryCurrentRowIndex);
            Date startDate = row.getDate("startdate");
            Date endDate = row.getDate("enddate");
            if (startDate == null || endDate == null) {
                view.showErrorNotification(RevisionKDStringHelper.dateEmpty());
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            String entityId = view.getEntityId();
            // Only the three daydetail pages count as day detail; every other entity id, including
            // the period pages, gets the other item-type exclusion.
            boolean isDayDetail = false;
            if (HRStringUtils.equals("wtte_daydetailtrim", entityId)
                || HRStringUtils.equals("wtte_daydetailreset", entityId)
                || HRStringUtils.equals("wtte_daydetailmove", entityId)) {
                isDayDetail = true;
            }
            beforeF7SelectEvent.addCustomQFilter(getItemQFilter(startDate, endDate, isDayDetail));
        }
    }

    /**
     * Combines an item-type exclusion with the isorginattitem and issave conditions. An item must
     * be valid across the whole range: for a range from day 5 to day 20 it needs firstbsed <= day
     * 5 and bsled >= day 20. A null date drops its bound.
     */
    public QFilter getItemQFilter(Date startDate, Date endDate, boolean isDayDetail) {
        QFilter itemFilter = null;
        if (isDayDetail) {
            itemFilter = new QFilter("itemtype", "!=", "3");
        } else {
            itemFilter = new QFilter("itemtype", "!=", "1");
        }
        itemFilter.and(new QFilter("isorginattitem", "=", "0"));
        itemFilter.and(new QFilter("issave", "=", "1"));
        if (startDate != null) {
            itemFilter.and(new QFilter("firstbsed", "<=", startDate));
        }
        if (endDate != null) {
            itemFilter.and(new QFilter("bsled", ">=", endDate));
        }
        return itemFilter;
    }

    /**
     * Handles two change keys only: a value edit on trim pages, and item edits, which go to the
     * move or multi-select handler according to MOVE_PAGE_SET.
     */
    public void propertyChanged(IFormView view, String changeKey) {
        String entityId = view.getEntityId();
        if (HRStringUtils.equals("value", changeKey)) {
            if (!TRIM_SET.contains(entityId)) {
                return;
            }
            DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("entryentity");
            int entryCurrentRowIndex = view.getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObject row = entryEntity.get(entryCurrentRowIndex);
            BigDecimal value = row.getBigDecimal("value");
            if (value == null) {
                return;
            }
            // A zero value only raises a notification; the value stays in the row.
            if (value.compareTo(BigDecimal.ZERO) == 0) {
                view.showErrorNotification(RevisionKDStringHelper.notZero());
            }
        } else if (HRStringUtils.equals("attitem", changeKey)
            || HRStringUtils.equals("attitemto", changeKey)) {
            DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("entryentity");
            int entryCurrentRowIndex = view.getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObject row = entryEntity.get(entryCurrentRowIndex);
            if (MOVE_PAGE_SET.contains(entityId)) {
                this.propertyChangedOfMove(row, view, changeKey);
            } else {
                this.propertyChanged(row, view, changeKey);
            }
        }
    }

    /**
     * Copies the source item's unit into itemunit. Once both items are chosen, a unit mismatch and
     * a matching boid (the same item on both sides) each show an error, possibly both; neither
     * clears the fields.
     */
    private void propertyChangedOfMove(DynamicObject row, IFormView view, String changeKey) {
        if (HRStringUtils.equals("attitem", changeKey) || HRStringUtils.equals("attitemto", changeKey)) {
            DynamicObject attItem = row.getDynamicObject("attitem");
            if (!HRObjectUtils.isEmpty(attItem)) {
                view.getModel().setValue("itemunit", attItem.getString("unit"));
            }
            DynamicObject attItemTo = row.getDynamicObject("attitemto");
            if (!HRObjectUtils.isEmpty(attItem) && !HRObjectUtils.isEmpty(attItemTo)) {
                String unit = attItem.getString("unit");
                String unitTo = attItemTo.getString("unit");
                if (!HRStringUtils.equals(unit, unitTo)) {
                    view.showErrorNotification(RevisionKDStringHelper.notSameUnit());
                }
                long toBoId = attItemTo.getLong("boid");
                long boId = attItem.getLong("boid");
                if (toBoId == boId) {
                    view.showErrorNotification(RevisionKDStringHelper.sameItem());
                }
            }
        }

    }

    /**
     * Non-move pages: only attitem is checked, so attitemto changes pass through silently.
     */
    private void propertyChanged(DynamicObject row, IFormView view, String changeKey) {
        if (HRStringUtils.equals("attitem", changeKey)) {
            DynamicObjectCollection attItem = row.getDynamicObjectCollection("attitem");
            if (attItem == null || attItem.isEmpty()) {
                return;
            }
            // Collects the distinct units of the selected items. Hour, hour gives a set of size 1
            // and itemunit becomes hour; hour, day gives size 2, a tip, and itemunit left as it
            // was.
            Set<String> unitSet = Sets.newHashSetWithExpectedSize(attItem.size());
            for (DynamicObject dy : attItem) {
                unitSet.add(dy.getString("fbasedataid.unit"));
            }
            if (unitSet.size() > 1) {
                view.showTipNotification(RevisionKDStringHelper.notSameAttItemUnit());
                return;
            }
            view.getModel().setValue("itemunit", WTCCollectionIndexUtil.getEleFromList(attItem, 0).isPresent()
                ? WTCCollectionIndexUtil.getEleFromList(attItem, 0).get().get("fbasedataid.unit")
                : null);
        }
    }

    /**
     * An org must be chosen before the batch page opens. The batch form opens modally, and its
     * return data reaches the caller through closeCallBack.
     */
    public void openBatchPage(IFormView view, CloseCallBack closeCallBack) {
        Object org = view.getModel().getValue("org");
        if (org == null) {
            view.showErrorNotification(RevisionKDStringHelper.attOrgEmpty());
            return;
        }

        String entityId = view.getEntityId();
        String formId = BATCH_PAGE_MAP.get(entityId);

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCloseCallBack(closeCallBack);

        // Tells the batch form which single page opened it, which permission item to apply, and
        // the property path used to filter its file picker.
        formShowParameter.setCustomParam("customHREntityNumber", entityId);
        formShowParameter.setCustomParam("customHRPermItemId", "47150e89000000ac");
        formShowParameter.setCustomParam("custom_parent_f7_prop", "attfilebase.affiliateadminorg");
        view.showForm(formShowParameter);
    }

    /**
     * returnData must be a map holding attfile (list), attItemInfoEntry, startdate and enddate.
     * One row is added for each combination: 3 files times 2 items appends 6 rows after the
     * existing ones, grouped by file.
     */
    public void closedCallBackOfBatchNew(IFormView view, Object returnData) {
        Map<String, Object> returnMap = (Map<String, Object>)returnData;
        List<DynamicObject> attFiles = (List<DynamicObject>)returnMap.get("attfile");
        DynamicObjectCollection attItemInfoEntry =
            (DynamicObjectCollection)returnMap.get("attItemInfoEntry");
        Date startDate = (Date)returnMap.get("startdate");
        Date endDate = (Date)returnMap.get("enddate");
        String entityId = view.getEntityId();

        //同时加多行
        int count = attItemInfoEntry.size() * attFiles.size();
        IDataModel model = view.getModel();
        // Values set between beginInit and endInit do not fire change events, so the
        // propertyChanged checks do not run on batch-added rows; updateView then refreshes the
        // grid.
        model.beginInit();
        DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
        int curNum = entryEntity.size();
        // All rows are created up front, and curNum walks from the old row count through the new
        // rows in the same file-then-item order as the loops.
        model.batchCreateNewEntryRow("entryentity", count);
        DateRangeEdit dateRangeEdit = (DateRangeEdit)view.getControl("daterangefield");
        // Start and end field keys come from the date range control, so the form must contain
        // daterangefield.
        String startDateFieldKey = dateRangeEdit.getStartDateFieldKey();
        String endDateFieldKey = dateRangeEdit.getEndDateFieldKey();
        for (DynamicObject attFileDy : attFiles) {
            for (DynamicObject attItemDy : attItemInfoEntry) {
                model.setValue("attfilebase", attFileDy.getLong("boid"), curNum);
                model.setValue("attitem", attItemDy.get("attitem"), curNum);
                if (MOVE_PAGE_SET.contains(entityId)) {
                    model.setValue("attitemto", attItemDy.get("attitemto"), curNum);
                }
                BigDecimal value = attItemDy.getBigDecimal("value");
                if (HRStringUtils.equals("wtte_daydetailtrim", entityId)
                    || HRStringUtils.equals("wtte_periodtrim", entityId)) {
                    String type = attItemDy.getString("type");
                    if (HRStringUtils.equals("reduce", type)) {
                        // On trim pages the batch form supplies a positive amount plus a type, and
                        // reduce is stored as a negative value.
                        value = value.negate();
                    }
                }
                model.setValue("value", value, curNum);
                model.setValue("itemunit", attItemDy.get("itemunit"), curNum);

                // Not every page has a single date field; when it exists it gets the range start
                // date.
                DateEdit dateEdit = (DateEdit)view.getControl("datefield");
                if (dateEdit != null) {
                    model.setValue("datefield", startDate, curNum);
                }

                model.setValue(startDateFieldKey, startDate, curNum);
                model.setValue(endDateFieldKey, endDate, curNum);
                curNum++;
            }
        }
        model.endInit();
        view.updateView("entryentity");
    }

    /**
     * Builds one display map per failed row and passes them to the result form, with sumNum as the
     * total and the list size as the failure count.
     */
    public void showResult(IFormView view, List<DynamicObject> failDyList, int sumNum, String page) {
        List<Map<String, Object>> failRows = Lists.newArrayListWithExpectedSize(failDyList.size());
        for (DynamicObject dy : failDyList) {
            Map<String, Object> failRow = Maps.newHashMapWithExpectedSize(8);
            DynamicObject attFileDy = dy.getDynamicObject("attfilebase");
            failRow.put("name", attFileDy.getString("name"));
            failRow.put("number", attFileDy.getString("number"));
            failRow.put("attpersonnumber", attFileDy.getString("employee.empnumber"));
            // The date range is both dates formatted with the system time zone and the user's date
            // format, joined by a hyphen.
            failRow.put("daterange", WTCInteDateUtil.formatDateBySysTzAndUserFmt(dy.getDate("startdate")) + "-"
                + WTCInteDateUtil.formatDateBySysTzAndUserFmt(dy.getDate("enddate")));
            // Move pages show separate source and target item names. Other pages hold several
            // items, whose names are joined into one string.
            if (HRStringUtils.equals("wtte_daydetailmove", page)
                || HRStringUtils.equals("wtte_periodmove", page)) {
                failRow.put("moveitemname", dy.getString("attitem.name"));
                failRow.put("moveitemtoname", dy.getString("attitemto.name"));
            } else {
                DynamicObjectCollection attItems = dy.getDynamicObjectCollection("attitem");
                List<String> itemNames = attItems.stream()
                    .map(attItem -> {
                        Object name = attItem.get("fbasedataid.name");
                        // Only localized name values are read; any other value becomes an empty
                        // string, so the joined text can contain empty parts.
                        if (name instanceof OrmLocaleValue) {
                            OrmLocaleValue olv = (OrmLocaleValue)name;
                            return olv.getLocaleValue();
                        }
                        return "";
                    })
                    .collect(Collectors.toList());
                failRow.put("itemname", String.join("\u3001", itemNames));
            }
            failRow.put("value", dy.get("value"));
            failRow.put("itemunit", dy.getString("itemunit"));
            failRow.put("failreason", dy.getString(FAIL_REASON));
            failRows.add(failRow);
        }
        FormShowParameter showParameter = new FormShowParameter();
        // The page id is passed along so the result form can tell which layout to show.
        showParameter.setFormId("wtte_revisionresult");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("sumnum", sumNum);
        showParameter.setCustomParam("failnum", failDyList.size());
        showParameter.setCustomParam("faildata", failRows);
        showParameter.setCustomParam("page", page);
        view.showForm(showParameter);
    }
}
