/*
 * Starts VendorEventTimeHandleService on any broadcast it gets. The incoming intent's action and
 * extras are ignored, and the service gets a bare explicit intent.
 */
package com.welnotro.vendor.Vendorevent.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welnotro.vendor.Vendorevent.Service.VendorEventTimeHandleService;

public class VendorEventTimeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intentMyIntentService = new Intent(context, VendorEventTimeHandleService.class);
        context.startService(intentMyIntentService);
    }
}
