/*
 * Wraps the vendor configuration that Gson reads from the JSON "data" key.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;
import com.welnotro.vendor.config.VendorConfig;

public class VendorConfigResponse {

    @SerializedName("data")
    public VendorConfig vendorConfig;

}
