/*
 * Stand-in for the sibling module's business data-permission service. No rule limits the current
 * user: every org is permitted ("all orgs" where the API can say so), and the org the user works
 * in is the request's org, or the HR root org when the request names none.
 */
package kd.wtc.wtbs.business.auth;

import kd.bos.context.RequestContext;
import kd.bos.permission.api.HasPermOrgResult;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper;

public class WTCBizDataPermissionServiceImpl implements IWTCBizDataPermissionService {

    public static WTCBizDataPermissionServiceImpl getInstance() {
        return WTCAppContextHelper.getBean(WTCBizDataPermissionServiceImpl.class);
    }

    @Override
    public long getUserHasPerOrgId(String entityNumber, String appId) {
        long orgId = RequestContext.get().getOrgId();
        return orgId != 0L ? orgId : WTCOrgUnitServiceHelper.getHRDefaultRootOrgId();
    }

    /** The orgs in which the user holds the permission item on the entity: all of them. */
    public HasPermOrgResult getAllPermOrg(long userId, String appId, String entityNumber, String permItemId) {
        return HasPermOrgResult.ALL;
    }
}
