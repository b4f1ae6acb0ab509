/*
 * Holds the relative paths joined to the server address for each request, plus one process-wide
 * printer choice.
 */
package com.welnotro.vendor.network;

/**
 * Paths on the Welnotro server; SimpleHttpAgent puts them after the server address, which is the
 * "server_url" setting (R.string.server_url unless sh_pref holds another).
 */
public class UrlConstant {

    public enum Printer { POS, BLUETOOTH }

    /**
     * The printer that receipts go to; the printer dialog switches it to POS.
     */
    public static Printer PRINTER = Printer.BLUETOOTH;

    /**
     * No path starts with a slash, so the joined URL is only well formed when the stored server
     * address ends with one.
     */
    public static final String LOGIN = "api/login";
    public static final String CONFIG = "api/config";
    public static final String VENDOR_CONFIG = "api/vendor/config";
    public static final String SERVER_TIME = "api/time";

    /**
     * These end in a slash, so anything appended to them becomes the next path segment.
     */
    public static final String LAST_ORDER = "api/vendor/orders/";
    public static final String ORDER_DETAIL = "api/vendor/order/";
    public static final String ORDER_STATUS_CHANGE = "api/vendor/order/status";
    public static final String ORDER_STATUS_COMMENT = "api/vendor/order/comment";
    public static final String MENU_ENABLE_DISABLE_PUT = "api/vendor/menu/";
    public static final String OPTION_STATUS_CHANGE = "api/vendor/option/status";
    /**
     * Same path as VENDOR_ENABLE_ALL_POST; the two can only be told apart by the HTTP method used
     * with them.
     */
    public static final String SALES_ENABLE_ALL_GET = "api/vendor/enabled";
    public static final String VENDOR_ENABLE_ALL_POST = "api/vendor/enabled";
    public static final String USER_DETAIL = "api/user";
    public static final String VENDOR_MENU_GET_NEW = "api/vendor/menu";
    public static final String OCCASION_LIST = "api/occasions";
    public static final String SALES_REPORT = "api/vendor/sales/";
    public static final String SALES_REPORT_PRINT = "api/vendor/sales/print/";
    public static final String VENDOR_EVENT_API = "api/vendor/events";
}
