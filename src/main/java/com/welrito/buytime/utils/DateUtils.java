/*
 * Static date helpers that build a fresh Calendar or SimpleDateFormat in the default time zone on
 * each call, so no formatter is shared between threads. add and field do the Calendar work behind
 * the public getters and adders.
 */
package com.welrito.buytime.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date arithmetic, fields (month is 1-based) and the text forms used by the time picker.
 */
public class DateUtils {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one; that field runs from Sunday (1) to Saturday (7).
     */
    private static final String[] WEEK_DAYS_CN = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static Date getDateNow() {
        return new Date();
    }

    public static Date getDateAddDays(Date date, int days) {
        // Calendar.add carries into months and years, so adding 1 day to 31 January gives 1
        // February.
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date getDateAddMinutes(Date date, int minutes) {
        return add(date, Calendar.MINUTE, minutes);
    }

    public static int getDateYearInt(Date date) {
        return field(date, Calendar.YEAR);
    }

    public static int getDateMonthInt(Date date) {
        // Calendar months start at 0, hence the +1, so March gives 3.
        return field(date, Calendar.MONTH) + 1;
    }

    public static int getDateDayInt(Date date) {
        return field(date, Calendar.DAY_OF_MONTH);
    }

    public static int getDateHourInt(Date date) {
        // Uses the 24-hour clock, so 3 pm gives 15.
        return field(date, Calendar.HOUR_OF_DAY);
    }

    public static int getDateMinuteInt(Date date) {
        return field(date, Calendar.MINUTE);
    }

    public static int getDateSecondInt(Date date) {
        return field(date, Calendar.SECOND);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss"; null when the text does not match.
     */
    public static Date getStringToDate_YYYY_MM_DD_HH_MM_SS_EN(String text) {
        try {
            // Locale.ENGLISH keeps parsing independent of the device language; parse reads from
            // the start of the text and ignores anything after a full match.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getDateToString_YYYY_MM_DD_EN(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
    }

    public static String getDayOfWeekCN(Date date) {
        return WEEK_DAYS_CN[field(date, Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Minutes from b to a, that is a - b: negative when a lies before b.
     */
    public static long getDateDifferenceMinutes(Date a, Date b) {
        // Integer division truncates toward zero, so 90 seconds gives 1 and -90 seconds gives -1.
        return (a.getTime() - b.getTime()) / (60 * 1000);
    }

    private static Date add(Date date, int field, int amount) {
        // The Calendar is a copy set from the date, so the input Date itself is never changed.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    private static int field(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }
}
