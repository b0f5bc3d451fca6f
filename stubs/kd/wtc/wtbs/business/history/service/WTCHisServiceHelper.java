/*
 * Stand-in for the sibling module's history-version helper. A history entity keeps one row per
 * version: "boid" groups the versions of one record, "bsed"/"bsled" are the dates a version is in
 * force, "iscurrentversion" is '1' on the version in force now ('0' on the others) and "datastatus" holds '1' for an
 * effective and '2' for an expired version (other values are not valid data).
 */
package kd.wtc.wtbs.business.history.service;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public final class WTCHisServiceHelper {

    private WTCHisServiceHelper() {
    }

    /** The version among the given ones that is in force on the date (bsed <= date <= bsled), or null. */
    public static DynamicObject getHisVersionDy(Date date, List<DynamicObject> versions) {
        if (date == null || versions == null) {
            return null;
        }
        Date day = WTCDateUtils.getDayStart(date);
        for (DynamicObject version : versions) {
            Date bsed = version.getDate("bsed");
            Date bsled = version.getDate("bsled");
            if ((bsed == null || !WTCDateUtils.getDayStart(bsed).after(day))
                    && (bsled == null || !WTCDateUtils.getDayStart(bsled).before(day))) {
                return version;
            }
        }
        return null;
    }

    /** Rows whose data status is valid: effective ('1') or expired ('2'). */
    public static QFilter dataStatusValidQFilter() {
        return new QFilter("datastatus", "in", Arrays.asList("1", "2"));
    }

    /** Rows that are (true) or are not (false) the current version of their record (flag '1' / '0'). */
    public static QFilter isCurrentVersion(boolean current) {
        return new QFilter("iscurrentversion", "=", current ? "1" : "0");
    }

    /** The smallest end date a version can have. */
    public static Date getMinEndDate() {
        return WTCDateUtils.getMinEndDate();
    }

    /** The end date of a version that has no end. */
    public static Date getMaxEndDate() {
        return WTCDateUtils.str2Date("2999-12-31", "yyyy-MM-dd");
    }
}
