/*
 * Callback that takes a Vendor, a Product and a flag that says whether to show the product page.
 */
package com.welnotro.vendor.order.activity;

import com.welnotro.vendor.model.Product;
import com.welnotro.vendor.model.Vendor;

public interface VendorValidationListener {
    public void validateAndAddProduct(Vendor vendor, Product product, boolean showProductPage);
}
