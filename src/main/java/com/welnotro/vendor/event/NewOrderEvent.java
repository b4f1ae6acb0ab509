/*
 * Carries a list of orders by reference. setOrders returns the event itself so calls can chain,
 * and the public field also allows direct access.
 */
package com.welnotro.vendor.event;

import com.welnotro.vendor.model.Order;

import java.util.List;

public class NewOrderEvent
{
    public List<Order> getOrders() {
        return orders;
    }

    public NewOrderEvent setOrders(List<Order> orders) {
        this.orders = orders;
        return this;
    }

    public List<Order> orders;
    public NewOrderEvent(List<Order> orders) {
        this.orders = orders;
    }
}
