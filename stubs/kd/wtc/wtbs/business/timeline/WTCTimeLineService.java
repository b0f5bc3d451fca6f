/*
 * Stand-in for the sibling module's time-line service: of the records of one time line, the last
 * is the one that starts latest ("startdate"); records without a start date keep their order.
 */
package kd.wtc.wtbs.business.timeline;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public final class WTCTimeLineService {

    private WTCTimeLineService() {
    }

    public static DynamicObject getLastDynamicObject(List<DynamicObject> records) {
        DynamicObject last = null;
        for (DynamicObject record : records) {
            if (last == null || !record.containsProperty("startdate")) {
                last = record;
                continue;
            }
            Date start = record.getDate("startdate");
            Date lastStart = last.getDate("startdate");
            if (lastStart == null || (start != null && !start.before(lastStart))) {
                last = record;
            }
        }
        return last;
    }
}
