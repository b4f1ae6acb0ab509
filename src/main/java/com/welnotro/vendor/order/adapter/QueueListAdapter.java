/*
 * Binds a list of QueueModel entries to queue_list_item rows, showing each entry's name and count.
 * The list reference passed to the constructor is kept as is, so getItemCount and onBindViewHolder
 * read the caller's list at call time. The application object is cast to MainApplication in the
 * constructor, which fails with a ClassCastException if the activity's application is of another
 * type.
 */
package com.welnotro.vendor.order.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welnotro.vendor.MainApplication;
import com.welnotro.vendor.R;
import com.welnotro.vendor.model.QueueModel;
import com.welnotro.vendor.order.adapter.viewholder.QueueViewHolder;

import java.util.ArrayList;

public class QueueListAdapter extends RecyclerView.Adapter<QueueViewHolder> {

    Activity activity;
    LayoutInflater inflater;
    MainApplication mainApplication;
    ArrayList<QueueModel> queueModels = new ArrayList<>();

    public QueueListAdapter(Activity activity, ArrayList<QueueModel> queueModels) {
        this.activity = activity;
        this.mainApplication = (MainApplication) activity.getApplication();
        this.inflater = LayoutInflater.from(activity);
        this.queueModels = queueModels;
    }


    @Override
    public QueueViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new QueueViewHolder(inflater.inflate(R.layout.queue_list_item,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(QueueViewHolder viewHolder, int position) {
        QueueModel model = queueModels.get(position);
        // Prefixing "" gives setText a String, so the count is not read as a resource id. A null
        // name shows as the text "null".
        viewHolder.tvCount.setText(""+model.getCount());
        viewHolder.tvName.setText(""+model.getName());
    }

    @Override
    public int getItemCount() {
        return queueModels.size();
    }
}
