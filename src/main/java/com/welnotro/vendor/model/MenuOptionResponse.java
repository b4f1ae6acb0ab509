/*
 * Wraps the sub-product list that Gson reads from the JSON "data" key.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MenuOptionResponse {

    @SerializedName("data")
    public ArrayList<SubProduct> subProducts;

    public ArrayList<SubProduct> getSubProducts() {
        // A null list yields a new empty list that is not stored, so adding to it leaves this
        // object unchanged.
        if(subProducts == null)
            return  new ArrayList<SubProduct>();
        else
        return subProducts;
    }

    public void setSubProducts(ArrayList<SubProduct> subProducts) {
        this.subProducts = subProducts;
    }
}
