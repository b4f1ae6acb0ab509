/*
 * Records analytics events in two ways. logEvent forwards a CustomEvent to Answers and keeps any
 * failure from reaching the caller. logBaseEvent builds an AppEvent around a timestamped HbEvent,
 * tags it with the stored location id, and hands it to VendorEventStoreTask's queue. The constants
 * are fixed string identifiers, grouped by prefix.
 */
package com.welnotro.vendor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.welnotro.vendor.Vendorevent.VendorEventStoreTask;
import com.welnotro.vendor.model.AppEvent;
import com.welnotro.vendor.model.HbEvent;

import java.util.Calendar;

public class EventUtil {

    public static final String DASHBOARD_BTN_MENU = "dash_bt_menu";
    public static final String DASHBOARD_BTN_ORDER_SEARCH = "dash_bt_order_searchrch";
    public static final String DASHBOARD_BTN_QR = "dash_bt_qr";
    public static final String DASHBOARD_BTN_PIN = "dash_bt_pin";
    public static final String DASHBOARD_ORDER_PROCESSED = "dash_bt_processed";
    public static final String DASHBOARD_ORDER_REJECT = "dash_bt_reject";

    public static final String ORDER_DETAIL_PROCESSED = "order_dtl_bt_processed";
    public static final String ORDER_DETAIL_REJECT = "order_dtl_bt_reject";

    public static final String NAV_DASHBOARD = "nv_dash";
    public static final String NAV_ACCEPTED = "nv_accepted";
    public static final String NAV_DELIVERED = "nv_delivered";
    public static final String NAV_REJECTED = "nv_rejected";
    public static final String NAV_NOT_COLLECTED = "nv_not_collect";
    public static final String NAV_MENU = "nv_menu";
    public static final String NAV_LOGOUT = "nv_logout";

    public static final String SALE_REPORT_PLAIN = "sale_rpt_plain";
    public static final String SALE_REPORT_CATEGORY_WISE = "sale_rpt_catgeory_wise";

    public static final String CONT_QR_SCANNER = "cont_qr_scanner";

    public static final String LOGIN = "login";


    public static void logEvent(CustomEvent customEvent) {
        try {
            Answers.getInstance().logCustom(customEvent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public static void logBaseEvent(Context context, String event_name) {
        // Reads the same private preference file named in ApplicationConstants, which is where the
        // location id is looked up.
        SharedPreferences sharedPreferences = context.getSharedPreferences(ApplicationConstants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        AppEvent appEvent = new AppEvent();
        HbEvent hbEvent = new HbEvent();
        // The heartbeat time is taken now, in epoch milliseconds, not when the queued event is
        // later handled.
        hbEvent.updateTime(Calendar.getInstance().getTimeInMillis());
        // A location id that was never stored defaults to 0.
        appEvent.setVendorEventRegistrable(hbEvent).setEventName(event_name).setLocationId(sharedPreferences.getLong(ApplicationConstants.LOCATION_ID, 0));
        VendorEventStoreTask.addEventToQueue(context, appEvent);
    }
}
