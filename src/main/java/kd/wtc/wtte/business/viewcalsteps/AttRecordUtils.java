/*
 * Helpers for report and query forms: they append QFilter conditions built from filter values,
 * read a typed value from a report FilterInfo, and check that the attribution unit and date range
 * are filled. When a check fails and a view is present, a tip is shown and false is returned.
 * Other helpers clear dependent model fields when the unit changes, and cap how many months a
 * queried date range may span, using a system parameter.
 */
package kd.wtc.wtte.business.viewcalsteps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.IReportView;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.annotation.SdkDeprecated;
import kd.wtc.wtbs.common.enums.AttrecordOperEnmus;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtte.common.enums.AttrecordPromptEnum;

/**
 * description: Small tools
 *
 */
public final class AttRecordUtils {
    /**
     * QFilter
     */
    public static void addQFilter(Object value, String key, List<QFilter> qFilters) {
        // Blank values and the value equal to AttrecordOperEnmus.ALL's number add no condition, so
        // "all" means no filter; any other value becomes key = value.
        if (StringUtils.isNotBlank(value) && !String.valueOf(value).equals(AttrecordOperEnmus.ALL.getNumber())) {
            qFilters.add(new QFilter(key, "=", value));
        }
    }

    /**
     * FilterInfo Get the value of the filter item for the key
     */
    public static <T>  T filterDyCollection(FilterInfo filterInfo, Class<T> clazz, String key) {
        T res = null;
        FilterItemInfo filterItemInfo = filterInfo.getFilterItem(key);
        if (filterItemInfo != null) {
            // The cast is unchecked, so a mismatched type fails only where the caller uses the
            // result; a missing item yields null.
            res = (T)filterItemInfo.getValue();
        }
        return res;
    }

    /**
     * QFilter
     */
    public static void addQFilter(DynamicObjectCollection dyc, String key, List<QFilter> qFilters) {
        // Null or empty collections add nothing; otherwise the primary keys of all rows form one
        // "in" condition.
        if (dyc != null && dyc.size() > 0) {
            List<Object> pkValues = new ArrayList<>(dyc.size());
            for (DynamicObject dy : dyc) {
                pkValues.add(dy.getPkValue());
            }
            qFilters.add(new QFilter(key, "in", pkValues));
        }
    }


    /**
     * QFilter
     */
    public static void addQFilter(DynamicObject dy, String key, List<QFilter> qFilters) {
        if (dy != null && qFilters != null && HRStringUtils.isNotEmpty(key)) {
            // The condition uses the object's "id" property, and it is skipped when the object,
            // list or key is missing.
            qFilters.add(new QFilter(key, "=", dy.get("id")));
        }
    }

    /**
     * Check whether the attribution unit is empty false: is empty true: is not empty
     * */
    public static boolean checkOrg(DynamicObject dy, IFormView view) {
        // With no view the check always passes, even for a null unit.
        if (dy == null && view != null) {
            // Please fill in the attribution unit.
            view.showTipNotification(AttrecordPromptEnum.ORG_DESC.load());
            return false;
        }
        return true;
    }

    /**
     * Check whether the attribution unit is empty false: is empty true: is not empty
     * */
    public static boolean checkOrg(DynamicObjectCollection dy, IFormView view) {
        // An empty collection fails only when a view is given to show the tip; with a null view it
        // passes.
        if (dy == null || WTCCollections.isEmpty(dy)) {
            if (view != null) {
                // Please fill in the attribution unit.
                view.showTipNotification(AttrecordPromptEnum.ORG_DESC.load());
                return false;
            }
        }
        return true;
    }

    /**
     * check OwnDate
     * */
    public static boolean checkOwnDate(Date startDate, Date endDate, IReportView view) {
        // With a null view missing dates pass; otherwise both dates are required.
        if (view != null && (startDate == null || endDate == null)) {
            // Please fill in the attribution date.
            view.showTipNotification(ResManager.loadKDString("\u8bf7\u586b\u5199\u201c\u5f52\u5c5e\u65e5\u671f\u201d\u3002", "AttRecordUtils_0", "wtc-wtte-business", new Object[0]));
            return false;
        }
        return true;
    }

    /**
     *  If the attribution unit is changed, the method of clearing the corresponding value is invoked
     * */
    @SdkDeprecated
    public static void clearViewKey(String name, IDataModel model) {
        // Only a change of con_org triggers clearing, and the plan and period entry fields are set
        // to null.
        if (HRStringUtils.equals("con_org", name)) {
            Set<String> clearSet = Sets.newHashSetWithExpectedSize(16);
            clearSet.add("con_showplan");
            clearSet.add("attperiodentry");
            AttRecordUtils.clearViewKey(clearSet, model);
        }
    }


    /**
     * clear view key
     * */
    @SdkDeprecated
    public static void clearViewKey(Set<String> clearSet, IDataModel model) {
        if (!CollectionUtils.isEmpty(clearSet) && model != null) {
            for (String clearKet : clearSet) {
                model.setValue(clearKet, null);
            }
        }
    }

    /**
     * check Qwndate
     * */
    public static boolean checkQwndate(String beginDateKer, String endDateKer, IFormView view, String changeKey) {
        // Missing keys or view skip the check and count as valid, as do missing dates below.
        if (HRStringUtils.isEmpty(beginDateKer) || HRStringUtils.isEmpty(endDateKer) || view == null) {
            return true;
        }
        IDataModel model = view.getModel();
        Date beginDate = model.getDataEntity().getDate(beginDateKer);
        Date endDate = model.getDataEntity().getDate(endDateKer);
        if (beginDate == null || endDate == null) {
            return true;
        }
        int addMonth = 1;
        try {
            // Any read error or a value of zero or less falls back to one month.
            addMonth = WTCAppContextHelper.getWTCParamWithSystemCompat().getIntValue("kd.wtc.wtte.attreport.queryRangeMonth", 1);
            if (addMonth <= 0) {
                addMonth = 1;
            }
        } catch (Exception e) {
            addMonth = 1;
        }

        Date limitDate = HRDateTimeUtils.addMonth(beginDate, addMonth);
        // The limit is exclusive: begin Jan 15 with 3 months gives Apr 15, so an end of Apr 14
        // passes and Apr 15 fails.
        if (endDate.before(limitDate)) {
            return true;
        } else {
            // On failure the changed field is cleared before the tip is shown.
            model.setValue(changeKey, null);
        }

        // The message is filled with the month limit actually used.
        view.showTipNotification(ResManager.loadKDString("\u67e5\u8be2\u65e5\u671f\u8de8\u5ea6\u4e0d\u80fd\u8d85\u8fc7{0}\u4e2a\u6708\u3002", "AttRecordUtils_1", "wtc-wtte-business", new Object[]{addMonth}));
        return false;
    }
}
