/*
 * Contract for serializable objects that carry a local timestamp which can be reassigned.
 */
package com.welnotro.vendor.model;

import java.io.Serializable;

public interface VendorEventRegistrable extends Serializable{
    long getLocalTime();
    void updateTime(long time);
}
