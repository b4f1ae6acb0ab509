/*
 * Measures how far the server clock is from the device clock, in milliseconds.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;
import com.welnotro.vendor.util.ApplicationConstants;

import java.util.Calendar;

public class ServerTime {

    @SerializedName("now")
    public long serverNow;
    public long localNow;
    public long difference;

    public void calculateDifference(){
        this.localNow = Calendar.getInstance().getTimeInMillis();
        // serverNow holds seconds, so call this after Gson fills it and before the drift check,
        // which would otherwise see 0. A server value of 1000 s and a local value of 999000 ms
        // give +1000.
        this.difference = (this.serverNow * 1000) - this.localNow;
    }

    // allowed drift between server and local clock: 5 minutes
    public boolean isWithinPermisibaleDiffernce(long limitTime){
        return Math.abs(this.difference - limitTime) <= ApplicationConstants.FIVE_MINUTES;
    }

}
