/*
 * Started service that makes one GET request for the server time and finishes itself whichever way
 * the request ends.
 */
package com.welnotro.vendor.Vendorevent.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.welnotro.vendor.model.ServerTime;
import com.welnotro.vendor.network.ContextErrorListener;
import com.welnotro.vendor.network.ResponseListener;
import com.welnotro.vendor.network.SimpleHttpAgent;
import com.welnotro.vendor.network.UrlConstant;
import com.welnotro.vendor.util.ApplicationConstants;

/**
 * Asks the server for its time once and stores how far the local clock is off, then stops.
 * OrderStatusService uses the stored offset to send event times in server time.
 */
public class VendorEventTimeHandleService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns no interface; the service only runs through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SimpleHttpAgent<ServerTime> serverTimeAgent = new SimpleHttpAgent<ServerTime>(getApplicationContext(), UrlConstant.SERVER_TIME, new ResponseListener<ServerTime>() {
            @Override
            public void response(ServerTime responseObject) {
                // A null body saves nothing but still stops the service below.
                if (responseObject != null) {
                    // Example, with difference as server minus local: server 1,005,000 and local
                    // 1,000,000 give difference 5,000, stored as -5,000, and local minus -5,000
                    // gives back 1,005,000.
                    responseObject.calculateDifference();
                    // ServerTime.difference is server minus local; OrderStatusService subtracts
                    // time_diff from the local time, so local minus server is stored.
                    getSharedPreferences(ApplicationConstants.SHARED_PREFERENCES, Context.MODE_PRIVATE).edit()
                            .putLong(ApplicationConstants.TIME_DIFFRENCE, -responseObject.difference).apply();
                }
                stopSelf();
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String error) {
                // The last stored offset stays in use.
                Log.d("server_time", error);
                // Stopping on failure as well keeps the service from staying alive after a failed
                // request.
                stopSelf();
            }
        }, ServerTime.class);
        serverTimeAgent.get();
        // If the process dies before the reply, the system does not restart the service; the next
        // startService sends a new request.
        return Service.START_NOT_STICKY;
    }
}
