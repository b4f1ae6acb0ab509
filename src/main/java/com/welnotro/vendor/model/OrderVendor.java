/*
 * Holds only the vendor's display name, filled by Gson from "user_name".
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The vendor of an order. Stored inside Order as a serialized blob, so it must stay Serializable.
 */
public class OrderVendor implements Serializable {

    /**
     * Fixed so stored order blobs that hold a vendor stay readable.
     */
    static final long serialVersionUID = 1L;

    /**
     * Display name of the vendor.
     */
    @SerializedName("user_name")
    String userName;

    public String getUserName() {
        return userName;
    }
}
