/*
 * Maps each key of the JSON "menu" object to its products; LinkedHashMap keeps the keys in the
 * order Gson reads them.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MenuResponse {

    @SerializedName("menu")
    public LinkedHashMap<String, ArrayList<Product>> menu;
}
