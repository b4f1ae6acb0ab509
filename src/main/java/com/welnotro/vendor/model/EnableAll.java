/*
 * Gson maps the single "enabled" key to the boolean in both directions.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the vendor as a whole takes orders; read from and posted to the same URL.
 */
public class EnableAll {

    /**
     * False when the key is missing from a reply.
     */
    @SerializedName("enabled")
    boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
