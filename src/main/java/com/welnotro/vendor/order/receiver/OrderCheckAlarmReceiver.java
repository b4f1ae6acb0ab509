/*
 * A wakeful broadcast receiver whose onReceive takes no action on the broadcast it receives.
 */
package com.welnotro.vendor.order.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class OrderCheckAlarmReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
