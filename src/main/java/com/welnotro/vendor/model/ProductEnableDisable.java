/*
 * Builds the request that enables or disables one menu item, sent under the keys "menu_id" and
 * "enable".
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

public class ProductEnableDisable {

    /**
     * Pass ENABLE (1) or DISABLE (0) to setEnable; because these fields are static, Gson leaves
     * them out of the body by default.
     */
    public  static int ENABLE = 1;
    public  static int DISABLE = 0;


    @SerializedName("menu_id")
    long productId;

    @SerializedName("enable")
    int enable;

    public long getProductId() {
        return productId;
    }

    public ProductEnableDisable setProductId(long productId) {
        this.productId = productId;
        return this;
    }

    public int getEnable() {
        return enable;
    }

    public ProductEnableDisable setEnable(int enable) {
        this.enable = enable;
        return this;
    }
}
