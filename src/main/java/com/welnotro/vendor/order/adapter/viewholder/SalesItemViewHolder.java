package com.welnotro.vendor.order.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welnotro.vendor.R;

/**
 * Caches the name, quantity and price text views of a sales_list_item row. SalesItemListAdapter
 * fills these three fields when it binds each row.
 */
public class SalesItemViewHolder extends RecyclerView.ViewHolder {

   public TextView tvName;
   public TextView tvQty;
   public TextView tvPrice;

    public SalesItemViewHolder(View itemView) {
        super(itemView);
        tvName = (TextView) itemView.findViewById(R.id.tv_item_name);
        tvQty = (TextView) itemView.findViewById(R.id.tv_item_qty);
        tvPrice = (TextView) itemView.findViewById(R.id.tv_item_price);
    }
}
