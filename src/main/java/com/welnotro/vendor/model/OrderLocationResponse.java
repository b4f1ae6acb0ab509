/*
 * Wraps an order's location from the JSON "data" key; it is Serializable so Order can store it as
 * a blob.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderLocationResponse implements Serializable {

    @SerializedName("data")
    public Location location;

}
