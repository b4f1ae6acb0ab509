/*
 * Callbacks that add a product from a vendor to the cart or remove it.
 */
package com.welnotro.vendor.order;

import com.welnotro.vendor.model.Product;
import com.welnotro.vendor.model.Vendor;

public interface AddToCardLisenter {

   void addToCart(Vendor vendor,Product product);
   void removeFromCart(Vendor vendor,Product product);

}
