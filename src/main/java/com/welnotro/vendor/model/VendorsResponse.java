/*
 * Gson target for a vendor-list reply, mapping the JSON "data" array onto vendors alongside an
 * error string.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VendorsResponse {
    @SerializedName("data")
    public ArrayList<Vendor> vendors;

    public String error;
}
