/*
 * Converts durations to whole minutes and turns epoch timestamps into short text, or "H:mm" text
 * into today's timestamp. Every Calendar comes from Calendar.getInstance(), so the device's
 * default time zone and locale apply throughout.
 */
package com.welnotro.vendor.util;

import java.util.Calendar;

public class DateTimeUtil {

    public static int getMinsFromMillis(long time) {
        // Both steps use integer division, so remainders are dropped: 119999 ms becomes 119 s,
        // then 1 minute.
        return getMinsFromSeconds(time / 1000);
    }


    public static int getMinsFromSeconds(long seconds) {
        return (int) (seconds / 60);
    }


    public static String getTimeStringfromMillis(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Fields are not zero-padded, so 9:05 comes out as "9:5".
        return hour + ":" + minute;

    }

    public static String getPrintableStringfromMillis(long millis) {
        Calendar calendar = Calendar.getInstance();
        // The input is treated as epoch seconds, since it is multiplied by 1000 before use.
        calendar.setTimeInMillis(millis * 1000);

        int date = calendar.get(Calendar.DATE);
        // Calendar.MONTH is zero-based.
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);

        // Output is day-month-year with no padding.
        return date + "-" + month + "-" + year;
    }

    public static long getTodaysTimeFromString(String timeString) {
        if (timeString != null && !timeString.isEmpty()) {
            String[] time = timeString.split(":");
            // Expects "H:mm"; text without a colon throws ArrayIndexOutOfBoundsException, and
            // non-numeric parts throw NumberFormatException.
            int[] timeInt = {Integer.parseInt(time[0]), Integer.parseInt(time[1])};

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, timeInt[0]);
            // Only hour and minute are replaced, so seconds and milliseconds keep the current
            // time's values.
            calendar.set(Calendar.MINUTE, timeInt[1]);

            return calendar.getTimeInMillis();
        } else {
            // Null or empty input yields the current time.
            return Calendar.getInstance().getTimeInMillis();

        }

    }

    public static Calendar getTodaysCalenderFromString(String timeString) {
        // Unlike getTodaysTimeFromString there is no null or empty check, so such input throws.
        String[] time = timeString.split(":");
        int[] timeInt = {Integer.parseInt(time[0]), Integer.parseInt(time[1])};

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, timeInt[0]);
        calendar.set(Calendar.MINUTE, timeInt[1]);

        return calendar;
    }

}
