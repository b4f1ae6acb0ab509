/*
 * Gson fills an order line from the server, and Java serialization keeps it together with its
 * Order. The getters prepare its price, description and chosen options for display.
 * getMultiLineOrderOptionText walks the sub-products and their option items to build one block of
 * text.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One line of an order. Stored inside Order as a serialized blob, so this class and its
 * sub-products must stay Serializable.
 */
public class OrderProduct implements Serializable {

    /**
     * Fixed so lines inside stored order blobs stay readable after fields are added.
     */
    static final long serialVersionUID = 1L;

    /**
     * Id of the menu product this line was ordered from; used to enable or disable that product.
     */
    @SerializedName("product_id")
    long id;

    @SerializedName("name")
    String name;

    /**
     * Public, so other code may read or change it without going through the getter.
     */
    @SerializedName("quantity")
    public int quantity;

    /**
     * Price of one unit.
     */
    @SerializedName("price")
    double price;

    /**
     * HTML text.
     */
    @SerializedName("description")
    String description;

    @SerializedName("is_veg")
    boolean veg;

    /**
     * Option groups chosen for this line, each with its chosen option items.
     */
    @SerializedName("sub_products")
    ArrayList<OrderSubProduct> subProducts;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Two decimals with a rupee sign, e.g. 45.5 gives "₹ 45.50".
     */
    public String getPriceString() {
        // String.format uses the default locale, so where the decimal separator is a comma, 45.5
        // prints as "₹ 45,50".
        return String.format("₹ %.2f", price);
    }

    /**
     * A missing description gives "", so it can go straight to Html.fromHtml.
     */
    public String getDescription() {
        return (description == null) ? "" : description;
    }

    public boolean isVeg() {
        return veg;
    }

    /**
     * Never null. The empty list returned when there are none is not attached to this line.
     */
    public ArrayList<OrderSubProduct> getSubProducts() {
        return (subProducts == null) ? new ArrayList<OrderSubProduct>() : subProducts;
    }

    /**
     * One line per sub-product that has chosen items, e.g. "Size : Large\nExtras : Cheese,Olives".
     * Never null: "" when nothing was chosen.
     */
    public String getMultiLineOrderOptionText() {
        StringBuffer optionText = new StringBuffer("");
        for (OrderSubProduct orderSubProduct : getSubProducts()) {
            // Groups with no chosen items are skipped entirely, so no empty "Size : " line
            // appears.
            if (orderSubProduct.getOrderOptionItems().size() > 0) {
                // The newline goes only before the second and later lines, so the text never
                // starts or ends with one.
                if (optionText.length() > 0) {
                    optionText.append('\n');
                }
                // A null group name prints as "null : " through string concatenation.
                optionText.append(orderSubProduct.getName() + " : ");
                for (int i = 0; i < orderSubProduct.getOrderOptionItems().size(); i++) {
                    optionText.append(orderSubProduct.getOrderOptionItems().get(i).getName());
                    // Trace: Size [Large] and Extras [] give "Size : Large". A comma, with no
                    // space, goes only between items.
                    if (i < orderSubProduct.getOrderOptionItems().size() - 1) {
                        optionText.append(',');
                    }
                }
            }
        }
        return optionText.toString();
    }
}
