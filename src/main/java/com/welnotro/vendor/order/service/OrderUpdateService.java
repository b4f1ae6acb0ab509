/*
 * Fetches confirmed and processed orders from the server and replaces every stored order with
 * them, then notifies listeners through OrderUpdateEvent, arms the next poll alarm and stops. Each
 * start sends its own request, and the service stops after storing, or at once on an error.
 */
package com.welnotro.vendor.order.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.JsonSerializer;
import com.welnotro.vendor.MainApplication;
import com.welnotro.vendor.event.OrderUpdateEvent;
import com.welnotro.vendor.model.Order;
import com.welnotro.vendor.model.OrderStatusFilter;
import com.welnotro.vendor.model.OrdersReponse;
import com.welnotro.vendor.model.db.DbHandler;
import com.welnotro.vendor.network.ContextErrorListener;
import com.welnotro.vendor.network.ResponseListener;
import com.welnotro.vendor.network.SimpleHttpAgent;
import com.welnotro.vendor.network.UrlConstant;
import com.welnotro.vendor.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderUpdateService extends Service {


    public OrderUpdateService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startOrderRefresh();

        // START_NOT_STICKY, so the system does not recreate a killed refresh.
        return Service.START_NOT_STICKY;
    }

    private void startOrderRefresh() {

        String url = UrlConstant.LAST_ORDER + "1/200/1/0/1";

        SimpleHttpAgent<OrdersReponse> orderSimpleHttpAgent = new SimpleHttpAgent<OrdersReponse>(getApplicationContext(), url, new ResponseListener<OrdersReponse>() {
            @Override
            public void response(OrdersReponse responseObject) {
                // A null body is stored as an empty list, which clears every stored order.
                if (responseObject != null) {
                    new OrderStoreHandler(responseObject.getOrders()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new OrderStoreHandler(new ArrayList<Order>()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }, new ContextErrorListener() {

            // On error the stored orders stay as they are; the next alarm is set and the service
            // stops, as after a stored refresh.
            @Override
            public void handleError(int errorCode, String error) {
                AppUtils.setAlarmForNextorderPoll(getApplicationContext());
                stopSelf();
            }
        }, OrdersReponse.class);

        // Only confirmed and processed orders are requested; new ones are left to OrderService.
        OrderStatusFilter filter = new OrderStatusFilter();
        filter.status = new ArrayList<>();
        filter.status.add("confirmed");
        filter.status.add("processed");
        orderSimpleHttpAgent.post(filter, new HashMap<String,JsonSerializer>());
    }

    /**
     * Runs on the pool executor; deleteAllOrders must come before createOrders so the table ends
     * up holding the fetched list with no earlier orders left.
     */
    class OrderStoreHandler extends AsyncTask<Void, Void, Void> {

        List<Order> orderList;

        public OrderStoreHandler(List<Order> orders) {
            this.orderList = orders;
        }

        @Override
        protected Void doInBackground(Void... params) {
            DbHandler dbHandler = DbHandler.getDbHandler(getApplicationContext());
            dbHandler.deleteAllOrders();
            dbHandler.createOrders(orderList);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after the write, so OrderUpdateEvent subscribers see the new
            // rows; only then is the next poll armed and the service stopped.
            super.onPostExecute(aVoid);
            MainApplication.bus.post(new OrderUpdateEvent());
            AppUtils.setAlarmForNextorderPoll(getApplicationContext());
            Log.d("OrderUpdate", "Order updated from service");
            stopSelf();
        }
    }
}
