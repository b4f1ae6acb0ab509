/*
 * Gson-filled option group whose items come from a nested response object that the getter unwraps.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * An option group of a menu product ("Size"), with the least number of its items that must stay
 * enabled.
 */
public class SubProduct {

    @SerializedName("id")
    long id;

    @SerializedName("name")
    String name;

    /**
     * 0 when the key is missing.
     */
    @SerializedName("minimum_selection")
    int minimumSelection;

    /**
     * Items arrive nested as an object whose own "data" key holds the list.
     */
    @SerializedName("option_items")
    OptionItemResponse optionItems;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getMinimumSelection() {
        return minimumSelection;
    }

    /**
     * Never null. The empty list returned when there are none is not attached to this group.
     */
    public ArrayList<OptionItem> getMenuOptionsItems() {
        // Covers both a missing "option_items" object and one without a list. Otherwise the
        // returned list is the one inside the response, so changes to its items are kept.
        return (optionItems == null || optionItems.getMenuOptionsItems() == null) ? new ArrayList<OptionItem>() :
                optionItems.getMenuOptionsItems();
    }
}
