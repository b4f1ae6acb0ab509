/*
 * Gson-filled category of the sales report. Name, quantity and total stay strings, and the item
 * list is never handed out as null.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One category of the sales report with the items sold in it.
 */
public class ReportCategory {

    @SerializedName("name")
    String name;

    /**
     * Kept as text, so sums or comparisons need parsing first.
     */
    @SerializedName("quantity")
    String quantity;

    @SerializedName("total_price")
    String categoryTotalPrice;

    /**
     * Null when the key is missing; getSaleItems hides that.
     */
    @SerializedName("sale_items")
    ArrayList<OptionSaleItem> saleItems;

    public String getName() {
        return name;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getCategoryTotalPrice() {
        return categoryTotalPrice;
    }

    /**
     * Never null; the empty list returned when there are none is not attached to the category.
     */
    public ArrayList<OptionSaleItem> getSaleItems() {
        return (saleItems == null) ? new ArrayList<OptionSaleItem>() : saleItems;
    }
}
