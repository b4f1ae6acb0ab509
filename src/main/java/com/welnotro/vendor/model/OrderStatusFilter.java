/*
 * Sends or reads a list of status strings under the JSON "status" key.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderStatusFilter {


    @SerializedName("status")
    public ArrayList<String> status;
}
