package kd.wtc.wtte.business.utils;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Helpers over revision bills.
 */
public final class RevisionHelp {

    private RevisionHelp() {
    }

    /**
     * The span of the bills' entry rows: with min the earliest start date, otherwise the latest end
     * date; null when no row has that date.
     */
    public static Date getMaxOrMinDate(List<DynamicObject> bills, boolean min) {
        Date result = null;
        for (DynamicObject bill : bills) {
            DynamicObjectCollection rows = bill.getDynamicObjectCollection("entryentity");
            for (DynamicObject row : rows) {
                Date date = row.getDate(min ? "startdate" : "enddate");
                if (date != null && (result == null || (min ? date.before(result) : date.after(result)))) {
                    result = date;
                }
            }
        }
        return result;
    }
}
