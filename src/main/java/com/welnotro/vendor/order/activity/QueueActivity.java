/*
 * Lists the offline send queues with how many entries each holds, using QueueListAdapter over
 * queueModels. Counts are read from DbHandler's queued orders whenever the screen resumes and
 * whenever OrderStatusService reports an OrderUpdateEvent. Sync All starts that service. The bus
 * subscription lasts only from onResume to onPause.
 */
package com.welnotro.vendor.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.squareup.otto.Subscribe;
import com.welnotro.vendor.MainApplication;
import com.welnotro.vendor.R;
import com.welnotro.vendor.event.OrderUpdateEvent;
import com.welnotro.vendor.model.QueueModel;
import com.welnotro.vendor.model.QueuedOrder;
import com.welnotro.vendor.model.db.DbHandler;
import com.welnotro.vendor.order.adapter.QueueListAdapter;
import com.welnotro.vendor.order.service.OrderStatusService;

import java.util.ArrayList;
import java.util.List;

public class QueueActivity extends AppCompatActivity {

    RecyclerView rlqueue;
    Button btSyncAll;
    /**
     * This list is mutated in place and shared with the adapter, so notifyDataSetChanged is enough
     * to show new counts.
     */
    ArrayList<QueueModel> queueModels = new ArrayList<QueueModel>();
    QueueListAdapter queueListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue);

        rlqueue = (RecyclerView) findViewById(R.id.rl_queue_list);
        btSyncAll = (Button) findViewById(R.id.bt_sync_all);
        btSyncAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OrderStatusService sends the queued orders; those it cannot send stay queued.
                startService(new Intent(QueueActivity.this, OrderStatusService.class));
            }
        });
        // Queue rows exist before onResume first computes their counts.
        initializeQueueModel();

    }

    /**
     * This name must match the check in updateQueueCounts, or the queue's count is never set.
     */
    private void initializeQueueModel() {
        QueueModel queueModel = new QueueModel().setName("delivered_order");
        queueModels.add(queueModel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause. Events posted while the screen is
        // paused are missed, but the updateQueueCounts call right after registering makes up for
        // them.
        MainApplication.bus.register(this);
        updateQueueCounts();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MainApplication.bus.unregister(this);
    }

    /**
     * OrderStatusService posts it when it stops, after sending what it could.
     */
    @Subscribe
    public void onOrderUpdateEvent(OrderUpdateEvent orderUpdateEvent) {
        updateQueueCounts();
    }

    private void updateQueueCounts() {
        // The database is opened lazily here, because the screen may be reached before DbHandler
        // has been started.
        if(!DbHandler.isStarted()){
            DbHandler.start(getApplicationContext());
        }
        DbHandler dbHandler = DbHandler.getDbHandler(getApplicationContext());
        List<QueuedOrder> orders = dbHandler.getAllQueuedOrders();
        for(QueueModel queueModel:queueModels){
            if(queueModel.getName().equals("delivered_order")){
                // For example, three queued orders give the delivered_order row a count of 3, and
                // a null result gives 0.
                queueModel.setCount(orders==null?0:orders.size());
            }
        }

        createOrUpdateListAdpater();
    }

    public void createOrUpdateListAdpater() {
        // The adapter is built on the first call, or if the RecyclerView has lost it. Later calls
        // only refresh the rows.
        if (queueListAdapter == null || rlqueue.getAdapter() == null) {
            queueListAdapter = new QueueListAdapter(QueueActivity.this, queueModels);
            rlqueue.setAdapter(queueListAdapter);
        }
        else{
            queueListAdapter.notifyDataSetChanged();
        }
    }
}
