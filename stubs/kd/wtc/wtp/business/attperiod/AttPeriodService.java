/*
 * Stand-in for the attendance module's (wtp) attendance period service over the store: the files
 * (boids) that have a personal attendance period (wtp_perattperiod) in each attendance period
 * (wtp_attperiodentry).
 */
package kd.wtc.wtp.business.attperiod;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class AttPeriodService {

    private AttPeriodService() {
    }

    public static Map<Long, Set<Long>> getPeriodEntryFileIdMapByPeriodEntryId(Set<Long> periodEntryIds) {
        Map<Long, Set<Long>> result = new HashMap<>();
        for (DynamicObject row : new HRBaseServiceHelper("wtp_perattperiod").queryOriginalCollection(
                "periodentry,attfileboid", new QFilter[]{new QFilter("periodentry", "in", periodEntryIds)})) {
            result.computeIfAbsent(row.getLong("periodentry"), k -> new HashSet<>()).add(row.getLong("attfileboid"));
        }
        return result;
    }
}
