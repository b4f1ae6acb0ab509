/*
 * Wraps the sales report read from the JSON "data" key, with a plain getter and setter.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

public class SalesData {
    @SerializedName("data")
    SalesReport salesReport;


    public SalesReport getSalesReport() {
        return salesReport;
    }

    public void setSalesReport(SalesReport salesReport) {
        this.salesReport = salesReport;
    }
}
