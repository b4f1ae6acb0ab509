/*
 * For each event the factory, the background insert and the main-thread follow-up run in that
 * order. The service is started only after the row exists, so it never misses it.
 */
package com.welnotro.vendor.Vendorevent;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.welnotro.vendor.model.AppEvent;
import com.welnotro.vendor.model.db.DbHandler;
import com.welnotro.vendor.order.service.OrderStatusService;

/**
 * Stores an app event in the local queue off the main thread, then starts OrderStatusService,
 * which uploads the queued events.
 */
public class VendorEventStoreTask extends AsyncTask<AppEvent, Void, Void> {

    private final Context context;

    private VendorEventStoreTask(Context context) {
        this.context = context;
    }

    /**
     * Runs on the serial executor, so events are stored in the order they were logged.
     */
    public static void addEventToQueue(Context context, AppEvent appEvent) {
        // The application context outlives any activity, so a running task does not hold on to a
        // closed screen.
        new VendorEventStoreTask(context.getApplicationContext()).execute(appEvent);
    }

    @Override
    protected Void doInBackground(AppEvent... appEvents) {
        // Starts the database when the task runs before it was started.
        if (!DbHandler.isStarted()) {
            DbHandler.start(context);
        }
        // Only the first argument is stored; addEventToQueue always passes exactly one.
        DbHandler.getDbHandler(context).addAppEvent(appEvents[0]);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        context.startService(new Intent(context, OrderStatusService.class));
    }
}
