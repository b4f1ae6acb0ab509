/*
 * Holds the shared preference file name, preference and extra key strings, status and setting
 * values, and millisecond durations used across the app. Every field is declared in an interface,
 * so each is implicitly public, static and final, and each is a compile-time constant.
 */
package com.welnotro.vendor.util;

public interface ApplicationConstants {

    /**
     * Passed as the preference file name, in private mode, by EventUtil.logBaseEvent.
     */
    String SHARED_PREFERENCES = "sh_pref";
    String PREF_AUTH_TOKEN = "auth_token";
    String SERVER_URL = "server_url";
    String PREF_USER_ID = "user_id";
    String COMPANY_NAME = "companyname";
    String COMPANY_ID = "comapny_id";
    String VENDOR_NAME = "vendorName";
    String VENDOR_ID = "vendorId";
    String VENDOR_INTERNET_EVENT = "v_i_e";
    String BATTERY_EVENT = "v_b_e";
    String LAST_BATTERY_TIME = "last_battery_time";

    /**
     * One minute in milliseconds; setAlarmForOneMinute uses it as both the first delay and the
     * repeat interval.
     */
    long VENDOR_ORDER_TIME = 60000;
    /**
     * 4 × 60 × 1000 ms, the base delay in AppUtils.setAlarmFor before up to a second of jitter.
     */
    long FOUR_MINUTES = 240000;

    String ORDER = "order";
    String DELIVERED_ORDER = "delivered_order";
    String NEW_ORDERS = "new_orders";

    String SHOW_SCANNER = "show_scanner";

    String PRINTER_MAC = "printerMac";

    String LOCATION_ID = "locationId";

    String LAST_PRINTED_TIME = "lastPrintedTime";

    String VENDOR_IS_BUFFET = "isBuffetAvailable";

    String NFC = "nfc";

    String WAS_CONNECTED =  "wasConnected";
    String TIME_DIFFRENCE =  "time_diff";
    String ORDER_VIEW =  "orderView";
    long ORDER_POLL_TIMEOUT = 3000;

    String ORDER_AUTH_METHOD_PIN = "pin";
    /**
     * Same string as NFC, and PIN below matches ORDER_AUTH_METHOD_PIN, so these pairs compare
     * equal.
     */
    String ORDER_AUTH_METHOD_NFC = "nfc";
    String VENDOR_CONFIG = "vendorConfig";
    String ORDER_ACTION = "orderAction";
    String ORDER_REJECT_SCREEN = "reject";
    String ORDER_DELIVER_SCREEN = "deliver";
    String ORDER_ID = "orderId";
    String PARENT_SCREEN = "parentScreen";
    String USER_NAME = "userName";
    String LOCATION_NAME = "locationName";
    String DELIVERY_METHOD = "deliveryMethod";
    String LOCATION = "location";
    String QR = "qr";
    String CONTINUOUS_SCANNING_BUFFET = "buffet";
    String CONTINUOUS_SCANNING_ALL = "all";
    String SCANNER_SETTING = "scanner_setting";

    /**
     * Evaluates to 300000 ms at compile time.
     */
    long FIVE_MINUTES = 5 * 60 * 1000;

    String PIN = "pin";

}
