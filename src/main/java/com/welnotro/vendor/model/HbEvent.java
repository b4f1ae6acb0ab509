/*
 * Minimal VendorEventRegistrable whose only state is one time value.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

/**
 * Heartbeat payload of an AppEvent: only the time the event happened. Stored inside AppEvent as a
 * serialized blob.
 */
public class HbEvent implements VendorEventRegistrable {

    /**
     * Fixed so heartbeat blobs already stored in app_event rows still deserialize after the class
     * changes.
     */
    static final long serialVersionUID = 1L;

    /**
     * Local milliseconds when stored; replaced by server seconds just before upload.
     */
    @SerializedName("time")
    long localTime;

    @Override
    public long getLocalTime() {
        return localTime;
    }

    @Override
    public void updateTime(long time) {
        // After this call the original local time is gone.
        this.localTime = time;
    }
}
