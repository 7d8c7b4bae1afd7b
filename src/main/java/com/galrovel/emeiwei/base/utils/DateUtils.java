package com.galrovel.emeiwei.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers. Timestamps are Unix seconds; text times use "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtils {

    public static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static Date date(long seconds) {
        return new Date(seconds * 1000L);
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTime() {
        return format(FORMAT, new Date());
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getCurrentDate() {
        return format("yyyy-MM-dd", new Date());
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" to Unix seconds; 0 when the text cannot be read.
     */
    public static long string2Timestamps(String time) {
        if (time == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(FORMAT, Locale.CHINA).parse(time).getTime() / 1000L;
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Seconds from earlier to now, both "yyyy-MM-dd HH:mm:ss".
     */
    public static long getTimeDifference(String now, String earlier) {
        return string2Timestamps(now) - string2Timestamps(earlier);
    }

    /** Hour of the day, "HH". */
    public static String t2SH(long seconds) {
        return format("HH", date(seconds));
    }

    /** Minute, "mm". */
    public static String t2SM(long seconds) {
        return format("mm", date(seconds));
    }

    /** "HH:mm". */
    public static String t2SHM(long seconds) {
        return format("HH:mm", date(seconds));
    }

    /** "yyyy-MM-dd HH:mm". */
    public static String t2sYMDHM(long seconds) {
        return format("yyyy-MM-dd HH:mm", date(seconds));
    }

    /** "yyyy-MM-dd". */
    public static String t2SYMD(long seconds) {
        return format("yyyy-MM-dd", date(seconds));
    }
}
