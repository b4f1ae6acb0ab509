/*
 * Gson body carrying a location id and a refreshCache value that starts at 1. Each field
 * serializes under the name given in its SerializedName annotation.
 */
package com.welnotro.vendor.order.fragment;

import com.google.gson.annotations.SerializedName;

public class MenuEnableDisable {
    @SerializedName("locationId")
    long locationId;
    @SerializedName("refreshCache")
    int refreshCache = 1;

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public int getRefreshCache() {
        return refreshCache;
    }

    public void setRefreshCache(int refreshCache) {
        this.refreshCache = refreshCache;
    }
}
