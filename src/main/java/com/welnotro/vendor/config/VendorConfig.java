/*
 * Holds per-vendor order settings as ORMLite rows keyed by vendorId. Each field is persisted, and
 * a newly built object starts with id 1, an order limit of 200, processedAllowed at 1 and an idle
 * time of 200.
 */
package com.welnotro.vendor.config;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "vendor_config")
public class VendorConfig {

    public long getVendorId() {
        return vendorId;
    }

    public void setVendorId(long vendorId) {
        this.vendorId = vendorId;
    }

    public long getVendorOrderLimit() {
        return vendorOrderLimit;
    }

    public void setVendorOrderLimit(long vendorOrderLimit) {
        this.vendorOrderLimit = vendorOrderLimit;
    }

    public int getProcessedAllowed() {
        return processedAllowed;
    }

    public void setProcessedAllowed(int processedAllowed) {
        this.processedAllowed = processedAllowed;
    }

    public long getOrderIdleTime() {
        return orderIdleTime;
    }

    public void setOrderIdleTime(long orderIdleTime) {
        this.orderIdleTime = orderIdleTime;
    }

    /**
     * Because the key starts at 1, VendorConfig objects saved without an id share a single row.
     */
    @DatabaseField(id = true)
    long vendorId = 1;
    @DatabaseField
    long vendorOrderLimit = 200;
    @DatabaseField
    int processedAllowed=1;
    @DatabaseField
    long orderIdleTime=200;
}
