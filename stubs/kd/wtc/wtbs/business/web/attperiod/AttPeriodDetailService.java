/*
 * Stand-in for the sibling module's attendance period scheme lookups over the store: the period
 * schemes (wtp_attperiod) an org uses are those whose "org" is that org.
 */
package kd.wtc.wtbs.business.web.attperiod;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public class AttPeriodDetailService {

    public static AttPeriodDetailService getInstance() {
        return WTCAppContextHelper.getBean(AttPeriodDetailService.class);
    }

    /** The ids of the period schemes the org uses. */
    public List<Long> getAttPeriodIdsByOrgId(Long orgId) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : new HRBaseServiceHelper("wtp_attperiod").queryOriginalCollection("id",
                new QFilter[]{new QFilter("org", "=", orgId)}, "id")) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }
}
