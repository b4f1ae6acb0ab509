package com.welnotro.vendor.order;

import com.welnotro.vendor.model.Order;

/**
 * Callbacks for processing or rejecting an order from the last order list
 */
public interface LastOrderListItemInterface {
    /**
     * Both callbacks receive the whole Order. Handling each one is left to the implementer.
     */
    public void rejectOrder(Order order);
    public void processOrder(Order order);




}
