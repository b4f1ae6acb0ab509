/*
 * Gson-filled option group of a sales report, kept as strings, with its items held in a map.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * Sales of one option group of a product, with its option items keyed as the server keys them.
 */
public class SaleReportOption {

    @SerializedName("name")
    String name;

    @SerializedName("quantity")
    String quantity;

    /**
     * Each key of the JSON object becomes a map key. Iteration follows HashMap order, not the
     * order of the keys in the reply.
     */
    @SerializedName("option_items")
    HashMap<String, ReportOptionItem> reportOptionItems;

    public String getName() {
        return name;
    }

    public String getQuantity() {
        return quantity;
    }

    /**
     * Never null; the empty map returned when there are none is not attached to the option.
     */
    public HashMap<String, ReportOptionItem> getReportOptionItems() {
        return (reportOptionItems == null) ? new HashMap<String, ReportOptionItem>() : reportOptionItems;
    }
}
