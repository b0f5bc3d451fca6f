/*
 * Stand-in for the HR permission micro-service. No rule limits the current user, so no data rule
 * narrows a base-data property: the answer is null ("no rule").
 */
package kd.wtc.wtbs.business.web.mservice;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public class HRCSMServiceImpl {

    public static HRCSMServiceImpl getInstance() {
        return WTCAppContextHelper.getBean(HRCSMServiceImpl.class);
    }

    /** The data rule on the base-data property of the entity for the user, or null when none applies. */
    public QFilter getDataRuleForBdProp(long userId, String appId, String entityNumber, String propKey,
                                        String permItemId, Map<String, Object> params) {
        return null;
    }
}
