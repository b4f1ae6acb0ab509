/*
 * Polls the server for new orders on a fixed schedule while holding a partial wake lock. The first
 * start takes the wake lock, registers on the bus and schedules getOrderFromServer; later starts
 * only change the return flag. Each reply goes to showOrder, which rings and stores new orders or
 * stops the ringtone, then arms an alarm through OrderServiceStartReceiver that starts the service
 * again. The static isRunning flag gates setup and every poll; onDestroy clears it, releases the
 * lock and stops the scheduler.
 */
package com.welnotro.vendor.order.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.JsonSerializer;
import com.welnotro.vendor.MainApplication;
import com.welnotro.vendor.event.ConfirmedOrderGetEvent;
import com.welnotro.vendor.event.InternetConnectivityEvent;
import com.welnotro.vendor.event.NewOrderEvent;
import com.welnotro.vendor.event.PauseSound;
import com.welnotro.vendor.event.PollWaitEvent;
import com.welnotro.vendor.event.StopSound;
import com.welnotro.vendor.model.Order;
import com.welnotro.vendor.model.OrderStatusFilter;
import com.welnotro.vendor.model.OrdersReponse;
import com.welnotro.vendor.model.db.DbHandler;
import com.welnotro.vendor.network.ContextErrorListener;
import com.welnotro.vendor.network.ResponseListener;
import com.welnotro.vendor.network.SimpleHttpAgent;
import com.welnotro.vendor.network.UrlConstant;
import com.welnotro.vendor.order.activity.OrderActivty;
import com.welnotro.vendor.order.receiver.OrderServiceStartReceiver;
import com.welnotro.vendor.util.AppUtils;
import com.welnotro.vendor.util.EventUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class OrderService extends Service {

    /**
     * Static, so it is shared by every instance; it is set on the first start, cleared in
     * onDestroy, and checked at the start of each poll and each retry.
     */
    private static boolean isRunning = false;
    /**
     * Time in milliseconds of the last server reply, set on a response or on any error other than
     * code 0.
     */
    private static long timeLastReposne = 0;
    PowerManager.WakeLock wakeLock;
    /**
     * Incremented before each request and reset to 0 by a response or a non-zero error. From 0, a
     * run of code-0 errors sends four requests: counts 1, 2 and 3 each pass the check and retry,
     * and 4 fails it.
     */
    private int retryCount = 0;
    /**
     * Single-threaded, so scheduled runs never overlap; a run longer than the period delays the
     * next one instead.
     */
    ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int flagBecome = START_STICKY;
        Date now = new Date();
        long timeSinceLastResponse = now.getTime() - timeLastReposne;
        // A repeated start skips setup and returns START_REDELIVER_INTENT, so the wake lock,
        // registration and schedule are made once.
        if (isRunning) {
            flagBecome = START_REDELIVER_INTENT;
        } else {

            isRunning = true;
            // The partial wake lock keeps the CPU running with the screen off so scheduled polls
            // keep firing.
            if (wakeLock == null || !wakeLock.isHeld()) {
                PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OrderServiceWakeLock");
                wakeLock.acquire();
            }
            // Registered before polling starts so PauseSound posts reach onPauseSound; onDestroy
            // unregisters.
            MainApplication.bus.register(this);
            getOrderAfterTimeout();
            Log.d("Order Service", " ORder Service Started");
        }
        return flagBecome;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        if (wakeLock != null) {
            wakeLock.release();
        }
        pauseSound();
        try {
            scheduler.shutdownNow();
        }catch (Exception ex) {ex.printStackTrace();}
        MainApplication.bus.unregister(this);
        Log.d("Order Service", " ORder Service Stopped");
    }

    public void getOrderFromServer() {
        if (isRunning) {
            SharedPreferences sharedPreferences = getSharedPreferences("sh_pref", MODE_PRIVATE);
            String authToken = sharedPreferences.getString("auth_token", "");
            // An empty token stops the service, and with it the schedule through onDestroy.
            if (authToken.isEmpty()) {
                stopSelf();
                return;
            }
            boolean isBuffetAvailable = sharedPreferences.getBoolean("isBuffetAvailable", false);
            if(isBuffetAvailable) {
                MainApplication.bus.post(new ConfirmedOrderGetEvent());
            }
            String url = UrlConstant.LAST_ORDER+"1/10/1/0/1";

            SimpleHttpAgent<OrdersReponse> orderSimpleHttpAgent = new SimpleHttpAgent<OrdersReponse>(this, url, new ResponseListener<OrdersReponse>() {
                @Override
                public void response(OrdersReponse responseObject) {
                    retryCount = 0;
                    timeLastReposne = new Date().getTime();
                    MainApplication.bus.post(new InternetConnectivityEvent(true));
                    if (responseObject==null) {
                        showOrder(null);
                    } else {
                        showOrder(responseObject.orders);
                    }

                }
            }, new ContextErrorListener() {

                @Override
                public void handleError(int errorCode, String error) {
                    // Code 0 marks a connection failure: connectivity is reported down and the
                    // poll is retried at once rather than on the schedule.
                    if (errorCode == 0) {
                        // internet down
                        MainApplication.bus.post(new InternetConnectivityEvent(false));
                        if (retryCount <= 3) {
                            getOrderFromServer();
                        }
                    } else {
                        // Any other error is treated as a reply with no orders, which stops the
                        // ringtone and re-arms the alarm.
                        timeLastReposne = new Date().getTime();
                        showOrder(null);
                        retryCount = 0;
                    }
                }
            }, OrdersReponse.class);

            OrderStatusFilter filter = new OrderStatusFilter();
            filter.status = new ArrayList<>();
            filter.status.add("new");

            retryCount++;

            orderSimpleHttpAgent.post(filter, new HashMap<String,JsonSerializer>());
        }

    }

    /**
     * For a non-empty list it opens the order screen unless it is showing, starts the ringtone and
     * stores the orders. NewOrderEvent is posted after that write. For null or an empty list it
     * stops the ringtone and posts NewOrderEvent with that value at once. The one-minute alarm is
     * re-armed in both cases.
     */
    private void showOrder(ArrayList<Order> orders) {


        if (orders != null && orders.size() > 0) {
            if (!MainApplication.isOrderActivityOpen)
                startOrderActivity(orders);
            EventUtil.logEvent(new CustomEvent("order_new"));

            goForSound();
            storeOrderAndUpdateUi(orders);
        } else {
            // No new order is waiting, so a ringtone started by an earlier poll stops.
            pauseSound();
            MainApplication.bus.post(new NewOrderEvent(orders));
        }
        setAlarmFor();
    }

    private void startOrderActivity(ArrayList<Order> orders) {
        Intent intent = new Intent(this, OrderActivty.class);
        // Required because a Service, not an Activity, starts the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("new_orders", orders);
        startActivity(intent);
    }

    @Subscribe
    public void onPollWaitEvent(PollWaitEvent pollWaitEvent) {
    }

    @Subscribe
    public void onPauseSound(PauseSound pauseSound) {
        pauseSound();
    }

    private void pauseSound() {

        try{
            // A failure while posting is printed and ignored, so onDestroy still shuts down the
            // scheduler and unregisters.
            MainApplication.bus.post(new StopSound());
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    private void goForSound() {
        // A start sent to an already running RingtonePlaybackService arrives as another
        // onStartCommand, not as a second instance.
        Intent intent = new Intent(this, RingtonePlaybackService.class);
        startService(intent);
        Log.d("soundService", "Sound service started");
    }


    private void playSoundForSomeTime() {
    }

    private void storeOrderAndUpdateUi(List<Order> result) {
        final List<Order> orders = result;
        // Runs on the pool executor in parallel with other AsyncTasks; onPostExecute posts on the
        // main thread after the write.
        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if(!DbHandler.isStarted()) {
                    DbHandler.start(getApplicationContext());
                }
                DbHandler dbHandler = DbHandler.getDbHandler(getApplicationContext());
                dbHandler.createOrders(orders);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                MainApplication.bus.post(new NewOrderEvent(orders));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setAlarmFor() {
        // If the service is still running when the alarm fires, the restart only changes the
        // return flag; otherwise polling resumes.
        Intent intent = new Intent(this, OrderServiceStartReceiver.class);
        AppUtils.setAlarmForOneMinute(this, intent);
    }

    private void getOrderAfterTimeout() {
        // One minute, kept if reading the config throws.
        long pollTime = 60000L;
        try{
            pollTime = AppUtils.getConfig(this).getVen_poll_timeout();
        }catch (Exception ex){ex.printStackTrace();}
        // Initial delay 0 runs the first poll at once; pollTime must be positive or
        // scheduleAtFixedRate throws, and an exception escaping run cancels all later polls.
        scheduler.scheduleAtFixedRate(new Runnable() {
            public void run() {
                getOrderFromServer();
            }
        }, 0, pollTime, TimeUnit.MILLISECONDS);
    }
}
