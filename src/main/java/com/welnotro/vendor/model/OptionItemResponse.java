/*
 * Wraps the option item list from the JSON "data" key; the getter returns null as it stands when
 * no list was read.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OptionItemResponse {
    @SerializedName("data")
    ArrayList<OptionItem> menuOptionsItems;

    public ArrayList<OptionItem> getMenuOptionsItems() {
        return menuOptionsItems;
    }

    public void setMenuOptionsItems(ArrayList<OptionItem> menuOptionsItems) {
        this.menuOptionsItems = menuOptionsItems;
    }
}
