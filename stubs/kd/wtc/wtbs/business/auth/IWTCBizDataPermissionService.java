/*
 * Stand-in for the sibling module's business data-permission service interface (implemented by
 * WTCBizDataPermissionServiceImpl).
 */
package kd.wtc.wtbs.business.auth;

public interface IWTCBizDataPermissionService {

    /** The org in which the current user may work on the entity in the app, or 0 when there is none. */
    long getUserHasPerOrgId(String entityNumber, String appId);
}
