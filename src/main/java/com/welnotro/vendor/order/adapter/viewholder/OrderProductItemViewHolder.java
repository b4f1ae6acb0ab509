package com.welnotro.vendor.order.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welnotro.vendor.R;

/**
 * Caches the product, quantity and price text views of one order_product_item row.
 * OrderProductListAdapter's onBindViewHolder writes into these fields for every row it binds.
 */
public class OrderProductItemViewHolder extends RecyclerView.ViewHolder {

    public TextView tvOrderProduct;
    public TextView tvOrderQuantity;
    public TextView tvOrderPrice;

    public OrderProductItemViewHolder(View itemView) {
        super(itemView);

        tvOrderProduct = (TextView) itemView.findViewById(R.id.tv_product);
        tvOrderQuantity = (TextView) itemView.findViewById(R.id.tv_product_quantity);
        tvOrderPrice = (TextView) itemView.findViewById(R.id.tv_product_price);

    }
}
