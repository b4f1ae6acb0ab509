/*
 * Gson-filled daily report: header fields, a category list and totals, with getCategories never
 * returning null.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A day's sales grouped by category. Quantities and amounts are kept as the strings the server
 * sends.
 */
public class SalesReport {

    /**
     * Epoch seconds of the report.
     */
    @SerializedName("time")
    long time;

    /**
     * Null when the key is missing, like the other strings here.
     */
    @SerializedName("vendor_name")
    String vendorName;

    @SerializedName("location")
    String location;

    /**
     * Null when the key is missing; getCategories hides that.
     */
    @SerializedName("categories")
    ArrayList<SalesCategoryData> categories;

    @SerializedName("total_quantity")
    String totalQuantity;

    @SerializedName("total_price")
    String totalPrice;

    public long getTime() {
        // Epoch seconds, so multiply by 1000 before building a Date or Calendar from it.
        return time;
    }

    public String getVendorName() {
        return vendorName;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Never null; the empty list returned when there are none is not attached to the report.
     */
    public ArrayList<SalesCategoryData> getCategories() {
        return (categories == null) ? new ArrayList<SalesCategoryData>() : categories;
    }

    public String getTotalQuantity() {
        return totalQuantity;
    }

    public String getTotalPrice() {
        return totalPrice;
    }
}
