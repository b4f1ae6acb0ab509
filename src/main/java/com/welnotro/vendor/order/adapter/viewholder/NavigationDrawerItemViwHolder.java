/*
 * Caches the single text view of a navigation drawer row, found by tv_nav_item_text in the row
 * passed to the constructor.
 */
package com.welnotro.vendor.order.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welnotro.vendor.R;

public class NavigationDrawerItemViwHolder extends RecyclerView.ViewHolder {

    public TextView tvNavItem;

    public NavigationDrawerItemViwHolder(View itemView) {
        super(itemView);
        tvNavItem = itemView.findViewById(R.id.tv_nav_item_text);
    }
}
