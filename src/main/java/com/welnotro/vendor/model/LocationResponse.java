/*
 * Wraps the location list that Gson reads from the JSON "data" key.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LocationResponse {
    @SerializedName("data")
    public ArrayList<Location> locations;
}
