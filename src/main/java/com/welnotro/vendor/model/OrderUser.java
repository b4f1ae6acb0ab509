/*
 * Gson-filled customer record of an order, holding a first name, a second name part and a card id.
 * Each is a string that stays null when its key is missing.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The employee who placed an order. Stored inside Order as a serialized blob, so it must stay
 * Serializable.
 */
public class OrderUser implements Serializable {

    /**
     * Fixed so stored order blobs that hold a user stay readable.
     */
    static final long serialVersionUID = 1L;

    /**
     * First name; Order reads the field directly.
     */
    @SerializedName("name")
    public String name;

    /**
     * Second part of the customer name, shown after the first name.
     */
    @SerializedName("user_name")
    String userName;

    /**
     * Id of the employee's NFC card; copied into Order.cardCode so the order can be found by card.
     */
    @SerializedName("tag_id")
    String tagId;

    /**
     * Returns the same value as the public field.
     */
    public String getName() {
        return name;
    }

    public String getUserName() {
        return userName;
    }

    public String getTagId() {
        return tagId;
    }
}
