package com.welnotro.vendor.order.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotro.vendor.R;

/**
 * Caches the name, count and image views of one queue_list_item row. QueueListAdapter writes the
 * name and count fields when it binds a row.
 */
public class QueueViewHolder extends RecyclerView.ViewHolder {

    public TextView tvName;
    public TextView tvCount;
    public ImageView ivSync;

    public QueueViewHolder(View itemView) {
        super(itemView);
        tvName = (TextView) itemView.findViewById(R.id.tv_queue_name);
        tvCount = (TextView) itemView.findViewById(R.id.tv_queue_count);
        ivSync = (ImageView) itemView.findViewById(R.id.iv_queue_image);
    }
}
