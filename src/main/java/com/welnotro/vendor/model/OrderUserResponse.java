/*
 * Wraps an order's user from the JSON "data" key; it is Serializable so Order can store it as a
 * blob.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderUserResponse implements Serializable {
    static final long serialVersionUID = 1L;
    @SerializedName("data")
    public OrderUser user;

}
