/*
 * Stand-in for the sibling module's quota account-mode helper: the result entity of each account
 * mode (C full chain: quota accounting wtte_qtcalculate; B: quota deduction wtte_qtdccalculate)
 * and its store helper.
 */
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class QTAccountModeHelper {

    private QTAccountModeHelper() {
    }

    public static HRBaseServiceHelper getFullChainDao() {
        return new HRBaseServiceHelper("wtte_qtcalculate");
    }

    public static HRBaseServiceHelper getDeductChainDao() {
        return new HRBaseServiceHelper("wtte_qtdccalculate");
    }

    /** An empty result object of the entity of the account mode. */
    public static DynamicObject getEmptyDynByAccountMode(String accountMode) {
        if ("C".equals(accountMode)) {
            return getFullChainDao().generateEmptyDynamicObject();
        }
        if ("B".equals(accountMode)) {
            return getDeductChainDao().generateEmptyDynamicObject();
        }
        throw new KDException("Unknown quota account mode " + accountMode);
    }
}
