/*
 * Stand-in for the sibling module's attendance-period parameters of an org: the app parameters
 * of app "wtp" at that org (read through SystemParamServiceHelper).
 */
package kd.wtc.wtbs.common.model.period;

import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class PerAttPeriodParam {

    private final long orgId;

    public PerAttPeriodParam(long orgId) {
        this.orgId = orgId;
    }

    /** The settle type ("2": settle by cut), or null when it is not set. */
    public String getSettleType() {
        Object value = SystemParamServiceHelper.loadAppParameterFromCache(new AppParam("wtp", orgId), "settletype");
        return value == null ? null : value.toString();
    }
}
