/*
 * Holds an error flag and a list of orders, which Gson matches by field name.
 */
package com.welnotro.vendor.model;

import java.util.ArrayList;

public class NewOrderResponse {

    boolean error;

    public ArrayList<Order> orders;

}
