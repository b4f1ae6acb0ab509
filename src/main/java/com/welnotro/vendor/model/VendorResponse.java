/*
 * Gson target for a single-vendor reply, mapping the JSON "data" key onto vendor alongside an
 * error string.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

public class VendorResponse {
    @SerializedName("data")
    public Vendor vendor;

    public String error;
}
