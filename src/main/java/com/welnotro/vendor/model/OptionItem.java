/*
 * Gson-filled option item whose enabled state is an int that setEnabled writes and isActive reads.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

/**
 * One option of an option group ("Large"); enabled while active is 1.
 */
public class OptionItem {

    @SerializedName("id")
    long id;

    @SerializedName("name")
    String name;

    /**
     * Id of the SubProduct (option group) this item belongs to.
     */
    @SerializedName("menu_option_id")
    long menuOptionId;

    /**
     * Only 1 counts as active, so a value of 2, or a missing key (which leaves 0), reads as
     * inactive.
     */
    @SerializedName("active")
    int active;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getMenuOptionId() {
        return menuOptionId;
    }

    public boolean isActive() {
        return active == 1;
    }

    public void setEnabled(boolean enabled) {
        // Writes only 0 or 1.
        active = enabled ? 1 : 0;
    }
}
