/* Stand-in for the sibling module's internationalised date text: the date as yyyy-MM-dd in the system time zone. */
package kd.wtc.wtbs.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.service.KDDateUtils;

public final class WTCInteDateUtil {

    private static final String USER_DATE_FORMAT = "yyyy-MM-dd";

    private WTCInteDateUtil() {
    }

    /** The date in the system time zone and the user's date format; an empty text for null. */
    public static String formatDateBySysTzAndUserFmt(Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(USER_DATE_FORMAT);
        format.setTimeZone(KDDateUtils.getSysTimeZone());
        return format.format(date);
    }
}
