/*
 * Plain holder filled in code, not from JSON: an id, a tab name and the products list.
 */
package com.welnotro.vendor.model;

import java.util.List;

/**
 * One menu tab, built on the device from the products that share a category name.
 */
public class Category {

    public long id;

    public String name;

    /**
     * Null until setProducts is called, and getProducts returns null then.
     */
    List<Product> products;

    /**
     * The list is kept as passed, so products added through getProducts() stay in this category.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public List<Product> getProducts() {
        return products;
    }
}
