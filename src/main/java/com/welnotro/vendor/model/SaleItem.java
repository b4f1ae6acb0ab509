/*
 * Gson-filled sales row for one product, with one helper that parses the amount string.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

/**
 * One product's sales for a day. Quantities and amounts arrive as strings and are kept as strings.
 */
public class SaleItem {

    @SerializedName("name")
    String productName;

    @SerializedName("count")
    String totalQuantity;

    @SerializedName("sales")
    String totalSaleAmount;

    public String getProductName() {
        return productName;
    }

    public String getTotalQuantity() {
        return totalQuantity;
    }

    public String getTotalSaleAmount() {
        return totalSaleAmount;
    }

    /**
     * Parses and truncates toward zero, so "1234.75" gives 1234.
     */
    public int getTotalSaleAmountInt() {
        // A null amount throws NullPointerException, and non-numeric text throws
        // NumberFormatException. Values beyond the int range become Integer.MAX_VALUE or
        // MIN_VALUE, and "NaN" gives 0.
        Double nf = new Double(totalSaleAmount);

        return nf.intValue();
    }
}
