/*
 * Wraps a single company that Gson reads from the JSON "data" key.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

public class CompanyResponse {
    @SerializedName("data")
    public Company company;
}
