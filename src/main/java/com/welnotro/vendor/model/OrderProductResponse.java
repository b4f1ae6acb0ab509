/*
 * Wraps an order's product list from the JSON "data" key; it is Serializable because Order stores
 * the whole wrapper as one database blob.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderProductResponse implements Serializable{
    static final long serialVersionUID = 1L;
    @SerializedName("data")
    public ArrayList<OrderProduct> products;
}
