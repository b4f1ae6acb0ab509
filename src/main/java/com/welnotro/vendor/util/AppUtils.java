/*
 * Holds static helpers that tag crash reports with the signed-in user, return the configuration
 * objects held by the application instance, and schedule broadcast alarms.
 * setAlarmForNextorderPoll targets OrderAlarmReceiver and passes that intent to setAlarmFor, which
 * fires once about four minutes later on the wall clock. setAlarmForOneMinute instead repeats
 * every minute on the elapsed-time clock. Both build their PendingIntent with request code 0 and
 * flags 0, so scheduling an intent equal to an earlier one replaces that earlier alarm.
 */
package com.welnotro.vendor.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.crashlytics.android.Crashlytics;
import com.welnotro.vendor.MainApplication;
import com.welnotro.vendor.config.Config;
import com.welnotro.vendor.config.VendorConfig;
import com.welnotro.vendor.order.receiver.OrderAlarmReceiver;

import java.util.Date;

public class AppUtils {

    /**
     * Attaches the user id, name and email to later Crashlytics crash reports.
     */
    public static void setupUser(String useId,String email,String userName) {
        Crashlytics.setUserIdentifier(useId);
        Crashlytics.setUserName(userName);
        Crashlytics.setUserEmail(email);
    }

    public static Config getConfig(Context mContext) {
        // The cast requires the application object to be a MainApplication; any other application
        // class throws ClassCastException.
        MainApplication context = (MainApplication) mContext.getApplicationContext();
        return context.getConfig();
    }

    public static VendorConfig getVendorConfig(Context mContext) {
        MainApplication context = (MainApplication) mContext.getApplicationContext();
        return context.getVendorConfig();
    }

    public static void setAlarmForNextorderPoll(Context context){
        Intent alarmIntent = new Intent(context, OrderAlarmReceiver.class);
        setAlarmFor(context, alarmIntent);
    }

    public static void setAlarmFor(Context context,Intent alarmIntent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        // up to one second of jitter on top of the four-minute delay
        double randomVariation = Math.random()*1000.0;
        // The sum is truncated to whole milliseconds; for example, jitter of 512.7 gives a trigger
        // 240512 ms after now.
        long time = (long)(new Date().getTime()+ApplicationConstants.FOUR_MINUTES+randomVariation);
        // RTC_WAKEUP uses wall-clock time, so the alarm shifts if the device clock is changed
        // before it fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP ,time,pendingIntent);
    }

    public static void setAlarmForOneMinute(Context context,Intent alarmIntent){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        long time = new Date().getTime()+ApplicationConstants.VENDOR_ORDER_TIME;
        // First delivery is one minute after the current elapsed time since boot, then every 60000
        // ms; the system may batch inexact repeats, so exact spacing is not guaranteed.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ApplicationConstants.VENDOR_ORDER_TIME,
                ApplicationConstants.VENDOR_ORDER_TIME, pendingIntent);
    }
}
