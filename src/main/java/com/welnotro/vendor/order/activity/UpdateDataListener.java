/*
 * Callback for data refreshes (updateData, updateWithNewData) and changes in connectivity
 * (noInternet, internetPresent).
 */
package com.welnotro.vendor.order.activity;

public interface UpdateDataListener {
    public void updateData();
    public void updateWithNewData();
    public void noInternet();
    public void internetPresent();

}
