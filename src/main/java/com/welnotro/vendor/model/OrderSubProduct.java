/*
 * Read-only option group of an ordered line, filled by Gson: a name and the chosen option items.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An option group of an order line ("Size") with the items chosen in it. Stored inside Order as
 * part of a serialized blob.
 */
public class OrderSubProduct implements Serializable {

    /**
     * Fixed so groups inside stored order blobs keep deserializing.
     */
    static final long serialVersionUID = 1L;

    @SerializedName("name")
    String name;

    /**
     * Null when the key is missing; getOrderOptionItems hides that.
     */
    @SerializedName("option_items")
    ArrayList<OrderOptionItem> orderOptionItems;

    public String getName() {
        return name;
    }

    /**
     * Never null; the empty list returned when there are none is not attached to this group.
     */
    public ArrayList<OrderOptionItem> getOrderOptionItems() {
        return (orderOptionItems == null) ? new ArrayList<OrderOptionItem>() : orderOptionItems;
    }
}
