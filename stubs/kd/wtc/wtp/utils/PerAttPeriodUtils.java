/*
 * Stand-in for the attendance module's (wtp) personal period helpers: the personal period system
 * parameters, read as the app parameter "cult" of app "wtp" (system property wtp.cult).
 */
package kd.wtc.wtp.utils;

import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper;
import kd.wtc.wtbs.wtp.model.perattperiod.PerAttPeriodSysParamVo;

public final class PerAttPeriodUtils {

    private PerAttPeriodUtils() {
    }

    public static PerAttPeriodSysParamVo getPerAttPeriodSysParams() {
        PerAttPeriodSysParamVo params = new PerAttPeriodSysParamVo();
        params.setCult(Boolean.TRUE.equals(SystemParamServiceHelper.loadAppParameterFromCache(
                new AppParam("wtp", WTCOrgUnitServiceHelper.getHRDefaultRootOrgId()), "cult")));
        return params;
    }
}
