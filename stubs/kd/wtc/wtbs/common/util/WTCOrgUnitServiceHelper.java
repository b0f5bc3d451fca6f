/*
 * Stand-in for the sibling module's org-unit helper over the store's org tree (entity bos_org:
 * number, name, parent). The HR default root org is the one the system property
 * "wtc.hr.rootOrgId" names, else the org row without a parent (the smallest id if several).
 */
package kd.wtc.wtbs.common.util;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class WTCOrgUnitServiceHelper {

    private WTCOrgUnitServiceHelper() {
    }

    /** The HR default root org's id, or 0 when the store holds no org. */
    public static long getHRDefaultRootOrgId() {
        String configured = System.getProperty("wtc.hr.rootOrgId");
        if (configured != null && !configured.trim().isEmpty()) {
            return Long.parseLong(configured.trim());
        }
        QFilter noParent = new QFilter("parent", "is null", null).or(new QFilter("parent", "=", 0L));
        DynamicObjectCollection roots = new HRBaseServiceHelper("bos_org").queryOriginalCollection("id",
                new QFilter[]{noParent}, "id", 1);
        return roots.isEmpty() ? 0L : roots.get(0).getLong("id");
    }
}
