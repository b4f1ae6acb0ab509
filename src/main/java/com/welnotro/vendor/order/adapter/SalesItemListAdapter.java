/*
 * Binds SaleItem objects to sales_list_item rows with product name, total amount and total
 * quantity. changeSalesItemsList replaces the list that getItemCount and onBindViewHolder read.
 * The adapter keeps whichever list reference it was last given rather than a copy of it. Rows
 * reflect a new list only once RecyclerView is notified of a change.
 */
package com.welnotro.vendor.order.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welnotro.vendor.R;
import com.welnotro.vendor.model.SaleItem;
import com.welnotro.vendor.order.adapter.viewholder.SalesItemViewHolder;

import java.util.List;

public class SalesItemListAdapter extends RecyclerView.Adapter<SalesItemViewHolder> {

    Activity activity;
    LayoutInflater inflater;
    List<SaleItem> saleItems;

    public SalesItemListAdapter(Activity activity, List<SaleItem> saleItems) {
        this.activity = activity;
        this.saleItems = saleItems;
        this.inflater = LayoutInflater.from(activity);
    }


    @Override
    public SalesItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SalesItemViewHolder(inflater.inflate(R.layout.sales_list_item,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(SalesItemViewHolder viewHolder, int position) {
        SaleItem saleItem = saleItems.get(position);
        viewHolder.tvName.setText(saleItem.getProductName());
        // Amount and quantity go straight to setText, so their getter types decide whether setText
        // treats them as text or as resource ids.
        viewHolder.tvPrice.setText(saleItem.getTotalSaleAmount());
        viewHolder.tvQty.setText(saleItem.getTotalQuantity());
    }

    @Override
    public int getItemCount() {
        return saleItems.size();
    }

    public void changeSalesItemsList(List<SaleItem> items)
    {
        this.saleItems = items;
    }
}
