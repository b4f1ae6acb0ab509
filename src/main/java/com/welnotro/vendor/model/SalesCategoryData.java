/*
 * Wraps the report category read from the JSON "category" key, with a plain getter and setter.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

public class SalesCategoryData {

    @SerializedName("category")
    ReportCategory category;

    public ReportCategory getCategory() {
        return category;
    }

    public void setCategory(ReportCategory category) {
        this.category = category;
    }
}
