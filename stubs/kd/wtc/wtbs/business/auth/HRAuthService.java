/*
 * Stand-in for the HR permission service. No rule limits the current user: every org is
 * permitted, so the org the user works in is the request's org, or the HR root org when the
 * request names none.
 */
package kd.wtc.wtbs.business.auth;

import kd.bos.context.RequestContext;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper;

public class HRAuthService {

    public static HRAuthService getInstance() {
        return WTCAppContextHelper.getBean(HRAuthService.class);
    }

    /** The org in which the current user may use the page's form in the app. */
    public long getUserHasPerOrgId(String pageId, String appId) {
        long orgId = RequestContext.get().getOrgId();
        return orgId != 0L ? orgId : WTCOrgUnitServiceHelper.getHRDefaultRootOrgId();
    }
}
