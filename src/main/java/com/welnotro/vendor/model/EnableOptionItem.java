/*
 * Builds a request body that switches one option item on or off at one location; Gson writes the
 * three fields under their snake_case keys.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

public class EnableOptionItem {
    @SerializedName("option_item_id")
    long optionItemId;

    @SerializedName("active")
    int   active;

    @SerializedName("location_id")
    long locationId;

    public long getOptionItemId() {
        return optionItemId;
    }

    public EnableOptionItem setOptionItemId(long optionItemId) {
        this.optionItemId = optionItemId;
        return this;
    }

    public long getLocationId() {
        return locationId;
    }

    public EnableOptionItem setLocationId(long locationId) {
        this.locationId = locationId;
        return this;
    }

    public int getActive() {
        return active;
    }

    /**
     * Stores true as 1 and false as 0, so setActive(true).getActive() returns 1; it returns this
     * so calls can chain like the other setters.
     */
    public EnableOptionItem setActive(boolean active) {
        if(active)
        this.active = 1;
        else
        this.active = 0;
        return  this;
    }
}
