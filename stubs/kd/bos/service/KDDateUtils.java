/* Stand-in for the platform's date service: the system time zone is the JVM's default one. */
package kd.bos.service;

import java.util.TimeZone;

public final class KDDateUtils {

    private KDDateUtils() {
    }

    public static TimeZone getSysTimeZone() {
        return TimeZone.getDefault();
    }
}
