/*
 * Stand-in for the sibling module's data-permission service. No rule limits the current user
 * here: every permission item is granted and no data rule applies, so the checks answer from the
 * store's rows alone.
 */
package kd.wtc.wtbs.business.auth;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public class WTCDataPermissionServiceImpl implements IWTCDataPermissionService {

    public static WTCDataPermissionServiceImpl getInstance() {
        return WTCAppContextHelper.getBean(WTCDataPermissionServiceImpl.class);
    }

    /** No data rule applies: null. */
    @Override
    public QFilter getDataRule(long userId, String appId, String entityNumber, String field, String permItemId,
                               Map<String, Object> params) {
        return null;
    }

    /**
     * Whether the user holds the permission item on the entity and the rows the filters select
     * fall under the data rule: true when the store holds such a row (every item is granted and no
     * rule applies).
     */
    public boolean checkPermissionAndMatchDataRule(String appId, String entityNumber, String permItemId,
                                                   QFilter[] filters, Map<String, Object> params) {
        return new HRBaseServiceHelper(entityNumber).isExists(filters);
    }
}
