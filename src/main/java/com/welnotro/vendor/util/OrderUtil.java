/*
 * Holds string values for order statuses and rejection reasons. Matches must be exact, and
 * NOT_COLLECTED uses a space where the other statuses use underscores.
 */
package com.welnotro.vendor.util;

public interface OrderUtil {
    String CONFIRMED = "confirmed";
    String NEW = "new";
    String PROCESSED = "processed";
    String AGENT_PICKED = "agent_picked";
    String DELIVERED = "delivered";
    String REJECTED = "rejected";
    String NOT_COLLECTED = "not collected";
    String PAYMENT_FAILED = "payment_failed";
    String PAYMENT_PENDING = "payment_pending";


    /**
     * Rejection reasons are capitalized, space-separated phrases.
     */
    String REJECT_NOT_AVAILABLE = "Not Available";
    String REJECT_HEAVY_LOAD = "Heavy Load";
    String REJECT_CUSTOMER_REJECT = "Customer Reject";
    String REJECT_PLACE_CLOSED = "Place Closed";
    String REJECT_OUT_OF_STOCK = "Out Of Stock";

}
