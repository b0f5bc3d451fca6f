/*
 * Stand-in for the sibling module's accounting-plan lookups: the default plan of each kind is the
 * wtp_accountplan row of that plan type whose "isdefault" is '1' (plan types: 'A' attendance
 * accounting, 'B' quota accounting, 'C' quota deduction). Gives 0 when there is none.
 */
package kd.wtc.wtbs.business.util.accountplan;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class AccountPlanUtil {

    private AccountPlanUtil() {
    }

    /** The default attendance accounting plan. */
    public static Long queryDefaultPlanId() {
        return queryDefault("A");
    }

    /** The default quota accounting plan. */
    public static Long queryQuotaDefaultPlanId() {
        return queryDefault("B");
    }

    /** The default quota deduction plan. */
    public static Long queryQuotaDefaultDeductPlanId() {
        return queryDefault("C");
    }

    private static Long queryDefault(String planType) {
        DynamicObjectCollection plans = new HRBaseServiceHelper("wtp_accountplan").queryOriginalCollection("id",
                new QFilter[]{new QFilter("plantype", "=", planType), new QFilter("isdefault", "=", "1")}, "id", 1);
        return plans.isEmpty() ? 0L : plans.get(0).getLong("id");
    }
}
