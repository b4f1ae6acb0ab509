/*
 * Holds one order from "data" together with error fields, plus vendor and employee users read
 * under their own field names.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

public class OrderResponse {

    public boolean error;

    public int errorCode;

    public String errorMessage;

    @SerializedName("data")
    public Order order;

    public User vendor;
    public User employee;


}
