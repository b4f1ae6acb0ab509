package com.welnotro.vendor.order.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.welnotro.vendor.R;

/**
 * Caches an option row's name label and its Switch, which is looked up by bt_enable_disable; the
 * generic findViewById infers each field's type from the field itself.
 */
public class OptionItemViewHolder extends RecyclerView.ViewHolder {

    public TextView tvName;
    public Switch btEnableDisable;

    public OptionItemViewHolder(View itemView) {
        super(itemView);
        tvName = itemView.findViewById(R.id.tv_name);
        btEnableDisable = itemView.findViewById(R.id.bt_enable_disable);
    }
}
