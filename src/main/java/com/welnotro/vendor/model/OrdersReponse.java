/*
 * Gson wrapper for an order list reply; getOrders returns the same list held in the public field,
 * never a copy.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrdersReponse {

    /**
     * Order list under "data"; null when absent.
     */
    @SerializedName("data")
    public ArrayList<Order> orders;

    public ArrayList<Order> getOrders() {
        return orders;
    }
}
