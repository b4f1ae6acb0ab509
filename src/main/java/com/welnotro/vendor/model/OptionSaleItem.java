/*
 * Holds one product's line in a sales report as Gson reads it. The id, name, count and sales
 * amount arrive as strings, and a map holds per-option figures keyed by the keys of the JSON
 * "options" object.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class OptionSaleItem {

    @SerializedName("product_id")
    String productId;

    @SerializedName("name")
    String productName;

    @SerializedName("count")
    String totalQuantity;

    @SerializedName("sales")
    String totalSaleAmount;

    @SerializedName("options")
    HashMap<String, SaleReportOption> option;

    public HashMap<String, SaleReportOption> getOption() {
        return option;
    }

    public void setOption(HashMap<String, SaleReportOption> option) {
        this.option = option;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }


    public String getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(String totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public String getTotalSaleAmount() {
        return totalSaleAmount;
    }

    public int getTotalSaleAmountInt() {
        // Parses the string amount and truncates toward zero, so "1234.75" gives 1234; a null
        // amount throws NullPointerException and a non-numeric one throws NumberFormatException.
        Double nf = new Double(totalSaleAmount);

        return nf.intValue();
    }

    public void setTotalSaleAmount(String totalSaleAmount) {
        this.totalSaleAmount = totalSaleAmount;
    }
}
