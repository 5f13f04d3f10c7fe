/*
 * Formats the current time or given epoch-millisecond timestamps as date strings, converts
 * millisecond durations to whole days, hours, minutes or seconds, and counts calendar days between
 * two instants. Each method builds its own SimpleDateFormat or Calendar, so no formatter is shared
 * between threads. Patterns without an explicit zone use the device's default time zone and
 * locale.
 */
package com.pelrivik.android.base.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
    /**
     * 获取当前日期
     */
    public static String nowDate() {
        //格式化时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 获取当前gmt-5的日期
     */
    public static String getDateGmtMinus5() {
        // "GMT-5" is a fixed offset with no daylight saving. Locale.US keeps the digits ASCII
        // whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT-5"));
        return sdf.format(Calendar.getInstance().getTime());
    }

    /**
     * 获取当前UTC的日期
     */
    public static String getDateUtc() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // Same day-month-year layout as the GMT-5 variant, but in UTC, so the two can differ near
        // midnight.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(Calendar.getInstance().getTime());
    }

    /**
     * 获取当前日期时间
     */
    public static String nowDateTime() {
        //格式化时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 获取当前日期小时
     */
    public static String nowDateHour() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH", Locale.US);

        return sdf.format(new Date(System.currentTimeMillis()));
    }

    public static String formatDateTime(long time) {
        // Zero is treated as "no time" and gives an empty string instead of the 1970 epoch date.
        if (time == 0) {
            return "";
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        Date date = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * 获取毫秒数转换天的单位
     *
     * @param millis 毫秒数
     * @return 返回以天为单位
     */
    public static int daysFromMillis(long millis) {
        // Integer division truncates toward zero: 172799999 ms is just under two days and gives 1.
        // 86400000 fits in an int, so the constant does not overflow.
        return (int) (millis / (1000 * 60 * 60 * 24));
    }

    /**
     * 获取毫秒数转换小时的单位
     *
     * @param millis 毫秒数
     * @return 返回以小时为单位
     */
    public static int hoursFromMillis(long millis) {
        return (int) (millis / (1000 * 60 * 60));
    }

    /**
     * 获取毫秒数转换分钟的单位
     *
     * @param millis 毫秒数
     * @return 返回以分钟为单位
     */
    public static int minutesFromMillis(long millis) {
        return (int) (millis / (1000 * 60));
    }

    /**
     * 获取毫秒数转换秒的单位
     *
     * @param millis 毫秒数
     * @return 返回以秒为单位
     */
    public static int secondsFromMillis(long millis) {
        // Example: 1999 ms gives 1, the fraction being dropped.
        return (int) (millis / 1000);
    }

    public static String formatDate(long time) {
        return format2(time, "yyyy-MM-dd");
    }

    public static String formatDateHour(long time) {
        return format2(time, "yyyy-MM-dd HH");
    }

    public static String formatDateSlash(long time) {
        return format2(time, "yyyy/MM/dd");
    }

    public static String formatTime(long time) {
        return format2(time, "HH:mm");
    }

    public static String formatDateMinute(long time) {
        return format2(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * Uses the device's default locale and time zone, so the same instant can format differently
     * on other devices.
     */
    public static String format2(long time, String pattern) {
        Date d = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(d);
    }
    /**
     * 计算两个日期之间的日差，例如 2018-11-11 08:00:00  和  2018-11-12 23:59:58，返回1，表示相差1天
     */
    public static int daysBetween(long startDate, long endDate) {
        // Both longs are epoch milliseconds; the count is by local calendar day, not by elapsed
        // 24-hour spans.
        Date start = new Date(startDate);
        Date end = new Date(endDate);
        return daysBetweenDates(start, end);
    }

    /**
     * Both dates are cut to local midnight before subtracting. Rounding to the nearest day keeps
     * 23- or 25-hour daylight-saving days counting as one. Example: 23:00 on the 10th and 00:30 on
     * the 11th give 1. The result is negative when secondDate is earlier.
     */
    public static int daysBetweenDates(Date firstDate, Date secondDate) {
        Calendar fromCal = Calendar.getInstance();
        fromCal.setTime(firstDate);
        fromCal.set(Calendar.HOUR_OF_DAY, 0);
        fromCal.set(Calendar.MINUTE, 0);
        fromCal.set(Calendar.SECOND, 0);
        fromCal.set(Calendar.MILLISECOND, 0);

        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTime(secondDate);
        toCalendar.set(Calendar.HOUR_OF_DAY, 0);
        toCalendar.set(Calendar.MINUTE, 0);
        toCalendar.set(Calendar.SECOND, 0);
        toCalendar.set(Calendar.MILLISECOND, 0);
        return (int) Math.round((double) (toCalendar.getTime().getTime() - fromCal.getTime().getTime()) / (24 * 60 * 60 * 1000));
    }

    /** Now, in whole seconds since the epoch. */
    public static long currentTimeSeconds() {
        // Integer division drops the milliseconds, so the value rounds down to the whole second.
        return System.currentTimeMillis() / 1000;
    }
}
