/*
 * Binds OrderProduct entries into RecyclerView rows inflated from order_product_item, filling the
 * holder's quantity, name-with-options and price views. The list is held by reference and replaced
 * whole by changeProducts. Every bind and count reads that reference, so the caller must notify
 * after a swap.
 */
package com.welnotro.vendor.order.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welnotro.vendor.R;
import com.welnotro.vendor.model.OrderProduct;
import com.welnotro.vendor.order.adapter.viewholder.OrderProductItemViewHolder;

import java.util.ArrayList;

/**
 * Shows a list of ordered products, one row per product with its options, quantity and price.
 */
public class OrderProductSummaryListAdapter extends RecyclerView.Adapter<OrderProductItemViewHolder> {

    LayoutInflater inflater;
    ArrayList<OrderProduct> products;

    public OrderProductSummaryListAdapter(Activity activity, ArrayList<OrderProduct> products) {
        this.inflater = LayoutInflater.from(activity);
        this.products = products;
    }

    @Override
    public OrderProductItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the layout's own width and height apply.
        return new OrderProductItemViewHolder(inflater.inflate(R.layout.order_product_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(OrderProductItemViewHolder viewHolder, int position) {
        OrderProduct model = products.get(position);

        String productText = model.getName();
        String orderOptionText = model.getMultiLineOrderOptionText();
        // Same rule as OrderProductListAdapter: options on a second line only when longer than
        // two characters.
        if (orderOptionText.length() > 2) {
            productText = productText + "\n" + orderOptionText;
        }
        // Concatenating with an empty string turns the int into text; passing the int alone would
        // make setText treat it as a string resource id.
        viewHolder.tvOrderQuantity.setText(model.getQuantity() + "");
        viewHolder.tvOrderProduct.setText(productText);
        viewHolder.tvOrderPrice.setText(model.getPriceString());
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return products != null ? products.size() : 0;
    }

    /**
     * Only swaps the list; the caller must notify the adapter for the list to redraw.
     */
    public void changeProducts(ArrayList<OrderProduct> products) {
        this.products = products;
    }
}
