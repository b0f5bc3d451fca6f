/*
 * Stand-in for the sibling module's data-permission service interface (implemented by
 * WTCDataPermissionServiceImpl).
 */
package kd.wtc.wtbs.business.auth;

import java.util.Map;

import kd.bos.orm.query.QFilter;

public interface IWTCDataPermissionService {

    /** The data rule that limits the field of the entity for the user, or null when none does. */
    QFilter getDataRule(long userId, String appId, String entityNumber, String field, String permItemId,
                        Map<String, Object> params);
}
