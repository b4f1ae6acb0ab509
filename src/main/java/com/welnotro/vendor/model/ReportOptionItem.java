/*
 * Two Gson-filled strings, name and quantity, each null when its key is missing.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

/**
 * Sales of one option item in the sales report.
 */
public class ReportOptionItem {

    @SerializedName("name")
    String name;

    /**
     * Text, not a number.
     */
    @SerializedName("quantity")
    String quantity;

    public String getName() {
        return name;
    }

    public String getQuantity() {
        return quantity;
    }
}
