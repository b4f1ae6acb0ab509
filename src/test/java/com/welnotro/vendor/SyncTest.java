/*
 * Drives the app's background sync under Robolectric, starting each service the way the system
 * would: by firing a scheduled alarm, sending a broadcast or storing an event. Each test logs in,
 * triggers one path, then checks the local database, the server object's state, the scheduled
 * alarms or the started activities. runStarted is the shared step: it takes queued service starts
 * until it finds the expected one, builds that service from its intent and waits until the service
 * stops itself. alarmFor finds an alarm by the receiver class its PendingIntent targets, so tests
 * can fire it without waiting for its time.
 */
package com.welnotro.vendor;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.welnotro.vendor.Vendorevent.Service.VendorEventTimeHandleService;
import com.welnotro.vendor.model.Order;
import com.welnotro.vendor.model.db.DbHandler;
import com.welnotro.vendor.order.activity.OrderActivty;
import com.welnotro.vendor.order.receiver.OrderAlarmReceiver;
import com.welnotro.vendor.order.receiver.OrderServiceStartReceiver;
import com.welnotro.vendor.order.service.OrderService;
import com.welnotro.vendor.order.service.OrderStatusService;
import com.welnotro.vendor.order.service.OrderUpdateService;
import com.welnotro.vendor.util.AppUtils;
import com.welnotro.vendor.util.ApplicationConstants;
import com.welnotro.vendor.util.EventUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background sync, each part started the way the device starts it.
 */
public class SyncTest extends ServerTestBase {

    /**
     * Robolectric's shadow of the app's AlarmManager, used to read and fire scheduled alarms at
     * once.
     */
    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns the first scheduled alarm whose saved intent names the given receiver class, or null
     * when none is set; the restart test waits for a non-null result before it fires one.
     */
    ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName()))
                return alarm;
        }
        return null;
    }

    /** Waits for the service a receiver or task starts, then runs it until it stops itself. */
    <T extends Service> ServiceController<T> runStarted(final Class<T> service) throws Exception {
        // One-element array because the lambda below can only capture an effectively final local
        // but must still record the intent it finds.
        final Intent[] started = new Intent[1];
        waitUntil(service.getSimpleName() + " to be started", () -> {
            // Each call pops one queued service start, and starts of other services taken along
            // the way are discarded; popping stops once the wanted intent is found, so later
            // starts stay queued.
            for (Intent next; started[0] == null && (next = shadowOf(app).getNextStartedService()) != null; )
                if (next.getComponent().getClassName().equals(service.getName())) started[0] = next;
            return started[0] != null;
        });
        ServiceController<T> controller = Robolectric.buildService(service, started[0]).create().startCommand(0, 1);
        // OrderService is not awaited because it is not expected to stop by itself; callers
        // destroy it, which releases its wake lock.
        if (!service.equals(OrderService.class))
            waitUntil(service.getSimpleName() + " to stop", () -> shadowOf(controller.get()).isStoppedBySelf());
        return controller;
    }

    /**
     * Ids in the order the DbHandler query returns them, so the assertions below also check that
     * order.
     */
    List<Long> localOrderIds() {
        List<Long> ids = new ArrayList<>();
        for (Order order : DbHandler.getDbHandler(app).getConfirmedAndProcessedOrders()) ids.add(order.getId());
        return ids;
    }

    @Test
    public void queuedChangesAndEventsWaitForTheServerThenGoOut() throws Exception {
        logIn();
        // unreachable; the local clock is an hour ahead of the server's
        cutOff();
        // 3600000 ms is the hour the comment above describes, so event times sent to the server
        // should be local seconds minus 3600.
        prefs().edit().putLong(ApplicationConstants.TIME_DIFFRENCE, 3600000L).commit();
        DbHandler db = DbHandler.getDbHandler(app);
        new OrderStatusService().addStatusUpdateToQueue(999L, "processed", "", 0, app); // no such order: refused
        new OrderStatusService().addStatusUpdateToQueue(1003L, "processed", "", 0, app);
        EventUtil.logBaseEvent(app, EventUtil.DASHBOARD_BTN_MENU);
        waitUntil("the event to be stored", () -> db.getFirstAppEvents().size() == 1);

        runStarted(OrderStatusService.class).destroy();
        // Both queued status updates are still held while the server is unreachable, including the
        // update for order 999.
        assertEquals(2, db.getAllQueuedOrders().size());
        assertEquals(1, db.getFirstAppEvents().size());

        while (shadowOf(app).getNextStartedService() != null) ;
        reconnect();
        EventUtil.logBaseEvent(app, EventUtil.NAV_DASHBOARD); // its store starts the service again
        runStarted(OrderStatusService.class).destroy();

        assertEquals("processed", server.getOrder(1003).get("status").getAsString());
        // The queue empties even though order 999 does not exist, so a refused update is dropped
        // rather than kept for retry.
        assertEquals(0, db.getAllQueuedOrders().size());
        assertEquals(0, db.getFirstAppEvents().size());
        // The two events are the menu tap logged while offline and the navigation event logged
        // after reconnecting.
        assertEquals(2, server.getEvents().size());
        JsonObject event = server.getEvents().get(0).getAsJsonObject();
        assertEquals("dash_bt_menu", event.get("event_name").getAsString());
        // The expected server time is local seconds minus the one-hour offset; the delta of 5
        // allows for the time the test takes to run.
        long serverSeconds = System.currentTimeMillis() / 1000 - 3600;
        assertEquals(serverSeconds, event.getAsJsonObject("event_data").get("time").getAsLong(), 5.0);
    }

    @Test
    public void alarmReplacesTheLocalOrdersAndSetsTheNextOne() throws Exception {
        logIn();
        AppUtils.setAlarmForNextorderPoll(app); // as the dashboard does after its refresh
        alarms().fireAlarm(alarmFor(OrderAlarmReceiver.class));
        runStarted(OrderUpdateService.class);
        assertEquals(Arrays.asList(1003L, 1004L, 1005L), localOrderIds());

        // The order changes on the server itself, so only the next poll can remove 1003 from the
        // local orders.
        server.handle("POST", "/api/vendor/order/status", token(),
                "{\"order_id\":1003,\"status\":\"delivered\"}");
        ShadowAlarmManager.ScheduledAlarm next = alarmFor(OrderAlarmReceiver.class);
        long wait = next.triggerAtTime - System.currentTimeMillis();
        // The next poll is due about 240 s after now; the 230 s lower bound allows for the time
        // the test has already spent.
        assertTrue(wait > 230000 && wait <= 241000);
        alarms().fireAlarm(next);
        runStarted(OrderUpdateService.class);
        assertEquals(Arrays.asList(1004L, 1005L), localOrderIds());

        // unreachable: the stored orders stay and the next alarm is set all the same
        cutOff();
        ShadowAlarmManager.ScheduledAlarm failing = alarmFor(OrderAlarmReceiver.class);
        alarms().fireAlarm(failing);
        runStarted(OrderUpdateService.class);
        assertEquals(Arrays.asList(1004L, 1005L), localOrderIds());
        ShadowAlarmManager.ScheduledAlarm again = alarmFor(OrderAlarmReceiver.class);
        // A different alarm object shows that the failed poll still scheduled the next one.
        assertTrue(again != null && again != failing);
    }

    @Test
    public void restartAlarmStartsPollingAgain() throws Exception {
        logIn();
        ServiceController<OrderService> polling = Robolectric.buildService(OrderService.class).create().startCommand(0, 1);
        // The poll is started directly, not from an alarm, so that it is the one that sets the
        // restart alarm.
        assertTrue("polling keeps the device awake", ShadowPowerManager.getLatestWakeLock().isHeld());
        waitUntil("the poll to set the restart alarm", () -> alarmFor(OrderServiceStartReceiver.class) != null);
        polling.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        while (shadowOf(app).getNextStartedActivity() != null) ;

        alarms().fireAlarm(alarmFor(OrderServiceStartReceiver.class));
        polling = runStarted(OrderService.class);
        waitUntil("the new orders to open the dashboard", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent dashboard = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderActivty.class.getName(), dashboard.getComponent().getClassName());
        assertEquals(2, ((List<?>) dashboard.getSerializableExtra(ApplicationConstants.NEW_ORDERS)).size());
        polling.destroy();
    }

    @Test
    public void timeChangeStoresLocalMinusServerTime() throws Exception {
        logIn();
        // The preset value is far outside the asserted range, so the check proves the service
        // rewrote it.
        prefs().edit().putLong(ApplicationConstants.TIME_DIFFRENCE, 3600000L).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        runStarted(VendorEventTimeHandleService.class);
        // one clock here: local ms minus the server's whole seconds
        long diff = prefs().getLong(ApplicationConstants.TIME_DIFFRENCE, -1);
        // Cutting the server time down to whole seconds puts the difference between 0 and 999 ms;
        // the 2000 ms bound leaves room for the time that passes between the two readings.
        assertTrue("time_diff " + diff, diff >= 0 && diff < 2000);
    }
}
