/*
 * Gson holder for a vendor reply whose only field is the nested menu.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

public class Vendor {

    /**
     * Menu products arrive nested as an object whose own "data" key holds the list.
     */
    @SerializedName("menu")
    public ProductResponse menu;

    /**
     * Builds the copy by hand, so it never throws. The menu object itself is shared with the
     * original.
     */
    public Vendor clone() {
        // Object.clone is not called, so Vendor needs no Cloneable.
        Vendor vendor = new Vendor();
        vendor.menu = menu;
        return vendor;
    }
}
