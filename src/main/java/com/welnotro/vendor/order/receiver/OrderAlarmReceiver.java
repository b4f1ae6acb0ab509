/*
 * Starts OrderUpdateService on each broadcast it receives, with no extras, so every alarm triggers
 * one refresh of confirmed and processed orders.
 */
package com.welnotro.vendor.order.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welnotro.vendor.order.service.OrderUpdateService;

public class OrderAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, OrderUpdateService.class);
        context.startService(serviceIntent);
    }
}
