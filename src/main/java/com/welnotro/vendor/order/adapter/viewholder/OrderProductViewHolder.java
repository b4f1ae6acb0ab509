package com.welnotro.vendor.order.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welnotro.vendor.R;

/**
 * Caches the single product text view, tv_product, of an item view passed to its constructor.
 */
public class OrderProductViewHolder extends RecyclerView.ViewHolder {

    public TextView tvProduct;

    public OrderProductViewHolder(View itemView) {
        super(itemView);

        tvProduct = (TextView) itemView.findViewById(R.id.tv_product);
    }
}
