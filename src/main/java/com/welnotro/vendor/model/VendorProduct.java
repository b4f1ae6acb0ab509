/*
 * Identifies a product by the pair of vendor and product id, carrying a count and a price.
 */
package com.welnotro.vendor.model;

public class VendorProduct implements Comparable<VendorProduct>{
    public int count;
    public long productId;
    public double price;
    public long vendorId;

    @Override
    public boolean equals(Object o) {
        return (o instanceof VendorProduct)&&(vendorId==((VendorProduct) o).vendorId)&&(productId==((VendorProduct) o).productId);
    }

    @Override
    public int hashCode() {
        // The "v"/"p" markers keep the two ids apart in the key, so vendor 12 product 3 ("v12p3")
        // and vendor 1 product 23 ("v1p23") hash differently, matching the two-field equals.
        return new String("v"+vendorId+"p"+productId).hashCode();
    }

    @Override
    public int compareTo(VendorProduct another) {
        // Sorts by vendorId, then productId, and only when both match, by count; for example
        // vendor 1 product 5 sorts before vendor 1 product 9.
        return equals(another)? (this.count - another.count) : ( (vendorId==another.vendorId)? Long.compare(this.productId, another.productId) : Long.compare(this.vendorId, another.vendorId) );
    }
}
