package com.welnotro.vendor.order.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.welnotro.vendor.R;

/**
 * Caches an option row's name and the Switch found under sw_enable_diable. That id differs from
 * the one OptionItemViewHolder looks up, so the two holders fit different layouts.
 */
public class OptionViewHolder extends RecyclerView.ViewHolder {

   public TextView tvName;
   public Switch swEnableDisable;


    public OptionViewHolder(View itemView) {
        super(itemView);
        tvName = itemView.findViewById(R.id.tv_name);
        swEnableDisable = itemView.findViewById(R.id.sw_enable_diable);
    }
}
