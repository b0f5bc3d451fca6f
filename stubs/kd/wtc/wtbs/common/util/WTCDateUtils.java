/*
 * Stand-in for the sibling module's date helpers: day boundaries, month and year bounds, range
 * checks and conversions between Date, LocalDate and text, in the system time zone.
 */
package kd.wtc.wtbs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public final class WTCDateUtils {

    private static final LocalDate MIN_DATE = LocalDate.of(1900, 1, 1);

    private WTCDateUtils() {
    }

    private static ZoneId zone() {
        return ZoneId.systemDefault();
    }

    public static LocalDate toLocalDate(Date date) {
        if (date == null) {
            return null;
        }
        return Instant.ofEpochMilli(date.getTime()).atZone(zone()).toLocalDate();
    }

    /** The start of the given day. */
    public static Date toDate(LocalDate localDate) {
        return localDate == null ? null : Date.from(localDate.atStartOfDay(zone()).toInstant());
    }

    private static Date toDate(LocalDateTime dateTime) {
        return Date.from(dateTime.atZone(zone()).toInstant());
    }

    /** The date moved by the given number of days, time of day kept. */
    public static Date addDays(Date date, int days) {
        if (date == null) {
            return null;
        }
        LocalDateTime dateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), zone());
        return toDate(dateTime.plusDays(days));
    }

    /** 00:00:00.000 of the date's day. */
    public static Date getDayStart(Date date) {
        return date == null ? null : toDate(toLocalDate(date));
    }

    /** 00:00:00.000 of the date's day. */
    public static Date getZeroDate(Date date) {
        return getDayStart(date);
    }

    /** 00:00:00.000 of today. */
    public static Date getDayBegin() {
        return toDate(LocalDate.now(zone()));
    }

    /** 23:59:59 of the date's day. */
    public static Date getDayLastDate(Date date) {
        return date == null ? null : toDate(LocalDateTime.of(toLocalDate(date), LocalTime.of(23, 59, 59)));
    }

    /** The earliest date used as a lower bound: 1900-01-01. */
    public static Date getMinEndDate() {
        return toDate(MIN_DATE);
    }

    public static Date getBeginDayOfMonth(Date date) {
        return toDate(toLocalDate(date).withDayOfMonth(1));
    }

    public static Date getEndDayOfMonth(Date date) {
        LocalDate day = toLocalDate(date);
        return toDate(day.withDayOfMonth(day.lengthOfMonth()));
    }

    public static Date getBeginDayOfYear(Date date) {
        return toDate(toLocalDate(date).withDayOfYear(1));
    }

    public static Date getEndDayOfYear(Date date) {
        LocalDate day = toLocalDate(date);
        return toDate(day.withDayOfYear(day.lengthOfYear()));
    }

    /** The latest of the dates, nulls ignored; null when there is none. */
    public static Date getMaxDate(Date... dates) {
        Date max = null;
        if (dates != null) {
            for (Date date : dates) {
                if (date != null && (max == null || date.after(max))) {
                    max = date;
                }
            }
        }
        return max;
    }

    /** The earliest of the dates, nulls ignored; null when there is none. */
    public static Date getMinDate(Date... dates) {
        Date min = null;
        if (dates != null) {
            for (Date date : dates) {
                if (date != null && (min == null || date.before(min))) {
                    min = date;
                }
            }
        }
        return min;
    }

    /** Whether the date's day lies from the begin's day to the end's day, both included. */
    public static boolean betweenDay(Date date, Date begin, Date end) {
        if (date == null || begin == null || end == null) {
            return false;
        }
        LocalDate day = toLocalDate(date);
        return !day.isBefore(toLocalDate(begin)) && !day.isAfter(toLocalDate(end));
    }

    /** Whole days from the first date's day to the second's (negative when the second is earlier). */
    public static long daysBetween(Date from, Date to) {
        return ChronoUnit.DAYS.between(toLocalDate(from), toLocalDate(to));
    }

    /** Whether the closed ranges [start1, end1] and [start2, end2] overlap. */
    public static boolean hasIntersectionLCRC(Date start1, Date end1, Date start2, Date end2) {
        if (start1 == null || end1 == null || start2 == null || end2 == null) {
            return false;
        }
        return !start1.after(end2) && !start2.after(end1);
    }

    public static String date2Str(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** The text parsed strictly with the pattern; null for a null text, an exception for an unreadable one. */
    public static Date parseDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Cannot read date " + text + " as " + pattern, e);
        }
    }

    public static Date str2Date(String text, String pattern) {
        return parseDate(text, pattern);
    }

    /**
     * The seconds as hours, minutes and seconds written into the pattern: each run of 'h', 'm' or
     * 's' becomes that part, padded with zeros to the run's length ("h:m:s" gives "1:2:5" for 3725).
     */
    public static String secondToTime(int seconds, String pattern) {
        int abs = Math.abs(seconds);
        long[] parts = {abs / 3600, abs % 3600 / 60, abs % 60};
        StringBuilder sb = new StringBuilder(seconds < 0 ? "-" : "");
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            int kind = "hms".indexOf(Character.toLowerCase(c));
            if (kind < 0) {
                sb.append(c);
                i++;
                continue;
            }
            int run = 0;
            while (i < pattern.length() && pattern.charAt(i) == c) {
                run++;
                i++;
            }
            String value = String.valueOf(parts[kind]);
            for (int pad = value.length(); pad < run; pad++) {
                sb.append('0');
            }
            sb.append(value);
        }
        return sb.toString();
    }
}
