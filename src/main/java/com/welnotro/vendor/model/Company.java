/*
 * Holds one company as Gson reads it, with its locations wrapped in a nested object; toString
 * gives only the name so lists can show it directly.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

public class Company {

    public long id;
    public String code;
    public String name;
    public int active;
    @SerializedName("wallet_frequency")
    public String walletFrequency;

    @SerializedName("locations")
    public LocationResponse locationResponse;

    @Override
    public String toString() {
        return name;
    }
}
