/*
 * Gson-built menu product with public core fields, getters that turn a missing description into
 * "", and an int active flag. It also holds a flat option list, built on the device by
 * populateOptionList from the nested option groups, for the option dialog.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu item. Its enabled state is one int flag (1 active, 0 inactive) behind several setters.
 */
public class Product {

    @SerializedName("id")
    public long id;

    @SerializedName("name")
    public String name;

    @SerializedName("price")
    public double price;

    @SerializedName("type")
    public int type;

    /**
     * Category name; products with the same string share a menu tab.
     */
    @SerializedName("category")
    public String category;

    /**
     * HTML text.
     */
    @SerializedName("description")
    String desc;

    @SerializedName("is_veg")
    boolean veg;

    /**
     * Only 1 counts as active; a missing key leaves 0.
     */
    @SerializedName("active")
    int isActive;

    /**
     * Option groups arrive nested as an object whose own "data" key holds the list.
     */
    @SerializedName("options")
    MenuOptionResponse optionResponse;

    /**
     * Flattened option groups for the option dialog: each SubProduct followed by its OptionItems.
     * Built on the device, so Gson skips it.
     */
    transient List<Object> optionList = new ArrayList<>();

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public String getCategory() {
        return category;
    }

    /**
     * A missing description gives "", so it can go straight to Html.fromHtml.
     */
    public String getDesc() {
        return (desc == null) ? "" : desc;
    }

    public boolean isVeg() {
        return veg;
    }

    /**
     * True when the product has at least one option group.
     */
    public boolean containsOptions() {
        // False when the "options" key was missing.
        return optionResponse != null && optionResponse.getSubProducts().size() > 0;
    }

    public boolean isActiveRightNow() {
        return isActive == 1;
    }

    public void setStatus(boolean active) {
        // Writes only 0 or 1.
        isActive = active ? 1 : 0;
    }

    public void setIsActive(int active) {
        // Stores the raw value, so setIsActive(2) makes isActiveRightNow() false.
        isActive = active;
    }

    /**
     * Marks the product active again.
     */
    public void setIsActiveRightNow() {
        isActive = 1;
    }

    public MenuOptionResponse getOptionResponse() {
        return optionResponse;
    }

    public List<Object> getOptionList() {
        return optionList;
    }

    public void setOptionList(List<Object> optionList) {
        // Keeps the passed list itself, so later populateOptionList calls append to it.
        this.optionList = optionList;
    }

    /**
     * Appends every option group and, right after it, the group's items. The items are the same
     * objects as in getOptionResponse(), so switching one is seen by both. Call setOptionList
     * with an empty list first, or the entries are added again.
     */
    public void populateOptionList() {
        // Precondition: optionResponse must be non-null, which containsOptions() checks. Trace:
        // Size [Small, Large] and Extras [Cheese] give [Size, Small, Large, Extras, Cheese].
        for (SubProduct subProduct : getOptionResponse().getSubProducts()) {
            optionList.add(subProduct);
            optionList.addAll(subProduct.getMenuOptionsItems());
        }
    }
}
