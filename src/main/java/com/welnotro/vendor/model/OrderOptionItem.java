/*
 * Holds only the display name of the chosen option.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One option chosen in an order line's option group ("Large"). Stored inside Order as part of a
 * serialized blob.
 */
public class OrderOptionItem implements Serializable {

    /**
     * Fixed so order blobs already stored keep deserializing after this class changes.
     */
    static final long serialVersionUID = 1L;

    @SerializedName("name")
    String name;

    public String getName() {
        return name;
    }
}
