/*
 * Starts OrderService on each broadcast; while its poll loop runs, OrderService skips setup on a
 * repeated start, so repeated alarms add no second loop.
 */
package com.welnotro.vendor.order.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welnotro.vendor.order.service.OrderService;

public class OrderServiceStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent orderServiceIntent = new Intent(context, OrderService.class);
        context.startService(orderServiceIntent);
    }
}
