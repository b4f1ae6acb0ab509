/*
 * Sends locally queued order status changes, then queued app events, to the server one request at
 * a time, removing each item once the server has answered. processOrders picks the next item from
 * DbHandler, and each success or non-network error callback calls it again, so the queue drains as
 * a chain of callbacks until it is empty and the service stops. A connection failure or code 408
 * stops the service and leaves the current item stored for a later start.
 */
package com.welnotro.vendor.order.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.JsonSerializer;
import com.welnotro.vendor.MainApplication;
import com.welnotro.vendor.event.OrderUpdateEvent;
import com.welnotro.vendor.model.AppEvent;
import com.welnotro.vendor.model.OrderConfirm;
import com.welnotro.vendor.model.OrderResponse;
import com.welnotro.vendor.model.QueuedOrder;
import com.welnotro.vendor.model.db.DbHandler;
import com.welnotro.vendor.network.ContextErrorListener;
import com.welnotro.vendor.network.ResponseListener;
import com.welnotro.vendor.network.SimpleHttpAgent;
import com.welnotro.vendor.network.UrlConstant;

import java.util.HashMap;
import java.util.List;

public class OrderStatusService extends Service {

    /**
     * Static, so it is shared across instances; onDestroy resets it, which lets the next start
     * begin a new chain.
     */
    private static boolean isRunning = false;

    public OrderStatusService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start while draining does nothing, but rows added meanwhile are still sent because
        // processOrders re-reads the queue after every item.
        if (!isRunning) {
            isRunning = true;
            processOrders();

        }
        // START_NOT_STICKY, so a killed service is not recreated; queued items wait in the
        // database until the next explicit start.
        return Service.START_NOT_STICKY;
    }

    private void processOrders() {
        if (!DbHandler.isStarted()) {
            DbHandler.start(this);
        }
        DbHandler dbHandler = DbHandler.getDbHandler(this);
        // Status changes go before any app events; events are read only when no queued order is
        // left.
        final QueuedOrder queuedOrder = dbHandler.getFirstQueuedOrder();
        if (queuedOrder!=null) {
            updateOrderStatus(queuedOrder);

        } else {
            List<AppEvent> appEvents = dbHandler.getFirstAppEvents();
            if (appEvents!=null && !appEvents.isEmpty()) {

                updateAppEvents(appEvents);
            } else {
                stopSelf();
            }
        }
    }

    private void updateAppEvents(final List<AppEvent> appEvents) {
        String url = UrlConstant.VENDOR_EVENT_API;
        final SharedPreferences sharedPreferences = getSharedPreferences("sh_pref", MODE_PRIVATE);
        // Stored offset, 0 when absent, subtracted from each event's local time before sending.
        long diff = sharedPreferences.getLong("time_diff",0);
        for (AppEvent eve: appEvents){
            long time = eve.getVendorEventRegistrable().getLocalTime();
            // Integer division by 1000 after removing the offset: local time 12,500 with offset
            // 2,000 gives 10.
            time = (time-diff)/1000;
            // The adjusted time is written into the event objects themselves, the same list later
            // posted and removed.
            eve.getVendorEventRegistrable().updateTime(time);
        }
        SimpleHttpAgent<Object> vendorHttpAgent = new SimpleHttpAgent<>(this, url, new ResponseListener<Object>() {
            @Override
            public void response(Object responseObject) {
                // The whole batch is removed at once, then the chain moves on.
                DbHandler.getDbHandler(getApplicationContext()).removeAppEvents(appEvents);
                processOrders();
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String error) {

                // Codes 0 and 408 keep the batch for a later start; any other error drops it, so a
                // batch the server rejects is not sent again.
                if (errorCode==0 || errorCode == 408) {
                    // can't reach or server is down
                    stopSelf();

                } else {
                    DbHandler.getDbHandler(getApplicationContext()).removeAppEvents(appEvents);
                    processOrders();
                }
            }
        }, Object.class);

        vendorHttpAgent.post(appEvents, new HashMap<String, JsonSerializer>());
    }
    private void updateAppEvent(final AppEvent appEvent) {
        String url = UrlConstant.VENDOR_EVENT_API;
        SimpleHttpAgent<Object> vendorHttpAgent = new SimpleHttpAgent<>(this, url, new ResponseListener<Object>() {
            @Override
            public void response(Object responseObject) {
                DbHandler.getDbHandler(getApplicationContext()).removeAppEvent(appEvent);
                processOrders();
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String error) {

                if (errorCode==0 || errorCode == 408) {
                    // can't reach or server is down
                    stopSelf();

                } else {
                    DbHandler.getDbHandler(getApplicationContext()).removeAppEvent(appEvent);
                }
            }
        }, Object.class);

        vendorHttpAgent.post(appEvent, new HashMap<String, JsonSerializer>());
    }

    private void updateOrderStatus(final QueuedOrder queuedOrder) {
        String url = UrlConstant.ORDER_STATUS_CHANGE;
        SimpleHttpAgent<OrderResponse> orderResponseSimpleHttpAgent = new SimpleHttpAgent<OrderResponse>(this, url, new ResponseListener<OrderResponse>() {
            @Override
            public void response(OrderResponse responseObject) {
                // The row is removed before processOrders runs, otherwise the chain would fetch
                // the same queued order again.
                DbHandler.getDbHandler(getApplicationContext()).removeQueuedOrder(queuedOrder);
                processOrders();
                // Issued after processOrders returns; its result never affects the queue.
                updateOrderComment(queuedOrder);
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String error) {
                // Network failure or code 408 stops the chain with the order still queued; other
                // errors drop it and continue with the next item.
                if (errorCode==0 || errorCode == 408) {
                    // can't reach or server is down
                    stopSelf();

                } else {
                    DbHandler.getDbHandler(getApplicationContext()).removeQueuedOrder(queuedOrder);
                    processOrders();
                }
            }
        }, OrderResponse.class);
        // Fields are copied from the queued row; method is empty for status-only rows from
        // addStatusUpdateToQueue.
        OrderConfirm orderConfirm = new OrderConfirm();
        orderConfirm.orderId = queuedOrder.getId();
        orderConfirm.status = queuedOrder.getStatus();
        orderConfirm.message = queuedOrder.getMessage();
        orderConfirm.estimatedTime = queuedOrder.getTime();
        orderConfirm.deliverymethod = queuedOrder.getMethod();

        orderResponseSimpleHttpAgent.post(orderConfirm, new HashMap<String, JsonSerializer>());
    }
    private void updateOrderComment(final QueuedOrder queuedOrder) {
        String url = UrlConstant.ORDER_STATUS_COMMENT;
        SimpleHttpAgent<OrderResponse> orderResponseSimpleHttpAgent = new SimpleHttpAgent<OrderResponse>(this, url, new ResponseListener<OrderResponse>() {
            @Override
            public void response(OrderResponse responseObject) {
                Log.d("order_comment", "success");
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String error) {
                // Failures are only logged; the comment is not queued, so it is lost if this
                // request fails.
                Log.d("order_comment", error);
            }
        }, OrderResponse.class);
        OrderConfirm orderConfirm = new OrderConfirm();
        orderConfirm.orderId = queuedOrder.getId();
        // Message Ready with status confirmed gives Ready  | order status changed from confirmed.
        orderConfirm.comment = queuedOrder.getMessage()+"  | order status changed from "+queuedOrder.getStatus();
        orderConfirm.status = queuedOrder.getStatus();

        orderResponseSimpleHttpAgent.post(orderConfirm, new HashMap<String, JsonSerializer>());
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        // Screens showing the queue count it again.
        MainApplication.bus.post(new OrderUpdateEvent());
        super.onDestroy();
    }

    /**
     * Updates the stored order first, so the local status changes before the server has it, then
     * queues the change and starts the service through the given context to send it.
     */
    public void addStatusUpdateToQueue(Long orderId, String orderStatus, String message, long time, Context context) {
        if(!DbHandler.isStarted()) {
            DbHandler.start(this);
        }
        DbHandler dbHandler = DbHandler.getDbHandler(this);
        dbHandler.updateOrderStatus(orderId, orderStatus);
        dbHandler.addQueuedOrder(new QueuedOrder(orderId, "", orderStatus, message, time));

        Intent deliverServiceIntent = new Intent(context, OrderStatusService.class);
        context.startService(deliverServiceIntent);
    }

    /**
     * Same as addStatusUpdateToQueue but keeps the delivery method in the queued row, which is
     * later sent as deliverymethod.
     */
    public void addDeliveryUpdateToQueue(Long orderId, String orderStatus, String method, String message, long time, Context context) {
        if(!DbHandler.isStarted()) {
            DbHandler.start(this);
        }
        DbHandler dbHandler = DbHandler.getDbHandler(this);
        dbHandler.updateOrderStatus(orderId, orderStatus);
        dbHandler.addQueuedOrder(new QueuedOrder(orderId, method, orderStatus, message, time));

        Intent deliverServiceIntent = new Intent(context, OrderStatusService.class);
        context.startService(deliverServiceIntent);
    }
}
