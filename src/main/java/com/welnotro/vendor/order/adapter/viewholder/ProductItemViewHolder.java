/*
 * Looks up the views of one product row once, when the row is inflated, so an adapter can fill
 * them on every bind without searching the view tree again. The fields are public so the binding
 * adapter writes them directly. Each field is null when the inflated layout lacks its id.
 */
package com.welnotro.vendor.order.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.welnotro.vendor.R;

/**
 * Holds the name, price, description, "change options" link, enable switch and veg mark of one
 * product row.
 */
public class ProductItemViewHolder extends RecyclerView.ViewHolder {

    public TextView tvName;
    public TextView tvPrice;
    public TextView tvDescription;
    public TextView tvChangeOptions;
    public Switch btEnableDisable;
    public ImageView ivIsVeg;

    public ProductItemViewHolder(View itemView) {
        super(itemView);

        tvName = (TextView) itemView.findViewById(R.id.tv_name);
        tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
        tvDescription = (TextView) itemView.findViewById(R.id.tv_description);
        tvChangeOptions = (TextView) itemView.findViewById(R.id.tv_change_options);
        btEnableDisable = (Switch) itemView.findViewById(R.id.sw_enable_diable);
        ivIsVeg = (ImageView) itemView.findViewById(R.id.iv_is_veg);
    }
}
