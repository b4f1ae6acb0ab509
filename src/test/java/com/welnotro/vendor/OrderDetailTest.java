/*
 * Exercises the order detail, the four history lists and the local queue of unsent status changes,
 * opening each from the dashboard and checking the server's copy of the order. Status changes
 * leave the app through OrderStatusService, which sent runs by hand until it stops itself, and
 * only then reads the server. Printing is checked through the text that printed returns for
 * bluetooth.txt. A second HTTP server that always fails is used to count retries.
 */
package com.welnotro.vendor;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.welnotro.vendor.config.Config;
import com.welnotro.vendor.model.db.DbHandler;
import com.welnotro.vendor.order.activity.AcceptedOrderActivity;
import com.welnotro.vendor.order.activity.DeliveredOrderActivity;
import com.welnotro.vendor.order.activity.NotCollectedActivity;
import com.welnotro.vendor.order.activity.OrderActivty;
import com.welnotro.vendor.order.activity.OrderViewActivity;
import com.welnotro.vendor.order.activity.QueueActivity;
import com.welnotro.vendor.order.activity.RejectedOrderActivity;
import com.welnotro.vendor.order.service.OrderStatusService;
import com.welnotro.vendor.util.ApplicationConstants;
import com.welnotro.vendor.util.PrinterUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The order detail, the history screens and the local queue, each reached from the launcher against
 * the server stand-in.
 */
public class OrderDetailTest extends ServerTestBase {

    /**
     * Opened fresh for each test in setUp, after the printer address has been stored.
     */
    OrderActivty dashboard;

    @Before
    public void setUp() throws Exception {
        usePrinterDir();
        // The printer address is saved before the dashboard is built, so screens opened from it
        // find a printer configured.
        prefs().edit().putString(ApplicationConstants.PRINTER_MAC, "00:11:22:33:44:55").commit();
        dashboard = openDashboard().get();
    }

    static RecyclerView list(AppCompatActivity activity) {
        // The queue screen keeps its list under a different id from the order screens.
        return (RecyclerView) activity.findViewById(activity instanceof QueueActivity ? R.id.rl_queue_list : R.id.rv_order_list);
    }

    static boolean shown(AppCompatActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps a row and returns the screen it opens. */
    Intent tap(AppCompatActivity activity, int position) {
        row(list(activity), position).performClick();
        // getNextStartedActivity also removes the intent, so each tap's screen is read exactly
        // once.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the order detail and waits for the server's answer. */
    OrderViewActivity detail(Intent intent) throws Exception {
        // A new detail screen is built on every call, so each shows the order as the server holds
        // it at that moment. The hidden progress bar marks that the answer has been handled.
        OrderViewActivity detail = Robolectric.buildActivity(OrderViewActivity.class, intent).setup().get();
        waitUntil("the server's order", () -> !shown(detail, R.id.pb_order_view));
        return detail;
    }

    /** The order the dashboard's PIN dialog finds. */
    Intent pin(String pin) {
        enterPin(dashboard, pin);
        return shadowOf(dashboard).getNextStartedActivity();
    }

    void confirm(OrderViewActivity detail, int button) {
        // Used for both cancel and no pick-up, whose confirm dialogs share the cancel_order tag.
        // Idling lets that dialog be added before its positive button is pressed.
        assertTrue(shown(detail, button));
        detail.findViewById(button).performClick();
        idle();
        ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("cancel_order"))
                .getView().findViewById(R.id.btn_positive).performClick();
    }

    /** Runs the OrderStatusService last started until it stops; returns the order as the server holds it. */
    JsonObject sent(long orderId) throws Exception {
        Intent send = lastStarted(OrderStatusService.class);
        assertNotNull("OrderStatusService started", send);
        // The service is created and started with start id 1. It finishes its work later, so the
        // test waits until the service stops itself before reading the server.
        ServiceController<OrderStatusService> service = Robolectric.buildService(OrderStatusService.class, send).create().startCommand(0, 1);
        waitUntil("the queue sent", () -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        return server.getOrder(orderId);
    }

    @Test
    public void detailShowsTheServersOrderAndEachActionReachesIt() throws Exception {
        // Both intents are taken from the first two dashboard rows before any status changes. They
        // are reused later to reopen those orders.
        Intent sr1003 = tap(dashboard, 0);
        Intent sr1004 = tap(dashboard, 1);
        Config config = app.getConfig();
        // With printing and employee cancel turned off, only the processed button shows. The flags
        // are set back before the next detail is built.
        config.setIs_print_allowed(false);
        config.setEmployee_cancel_order(false);
        OrderViewActivity detail = detail(sr1003);
        assertTrue(!shown(detail, R.id.bt_order_print) && !shown(detail, R.id.bt_order_cancel) && shown(detail, R.id.bt_processed));
        config.setIs_print_allowed(true);
        config.setEmployee_cancel_order(true);

        detail = detail(sr1003);
        detail.findViewById(R.id.bt_order_print).performClick();
        waitUntil("the print", () -> printed("bluetooth.txt").contains("Total = "));
        String receipt = printed("bluetooth.txt");
        // The item line is the name padded to 28 columns, followed by quantity and unit price. "X
        // 183" would mean the order's total had been printed as the price.
        assertTrue(receipt, receipt.contains("SR-1003") && receipt.contains(PrinterUtils.padRight("Veg Thali", 28) + " 1 X 120.0"));
        assertFalse("the order's total is no unit price", receipt.contains("X 183"));
        confirm(detail, R.id.bt_order_cancel);
        assertTrue(detail.isFinishing());
        JsonObject rejected = sent(1003);
        JsonArray history = rejected.getAsJsonArray("status_history");
        assertEquals("rejected", rejected.get("status").getAsString());
        // Cancelling sends rejected, with Not Available as the newest status_history entry.
        assertEquals("Not Available", history.get(history.size() - 1).getAsJsonObject().get("message").getAsString());

        detail(sr1004).findViewById(R.id.bt_processed).performClick();
        assertEquals("processed", sent(1004).get("status").getAsString());
        // the same row's order still says confirmed: the screen shows the server's copy
        detail = detail(sr1004);
        // Once processed on the server, the order shows as Out For Delivery, although its intent
        // came from the confirmed row.
        assertEquals("Out For Delivery", text(detail.getWindow().getDecorView(), R.id.tv_order_status));
        confirm(detail, R.id.bt_no_pick_up);
        assertEquals("not collected", sent(1004).get("status").getAsString());

        // a stored order lacks its charges; the server's copy has them
        detail = detail(pin("2264"));
        View screen = detail.getWindow().getDecorView();
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.rv_product_list)).getAdapter().getItemCount());
        assertEquals("₹ 7.5", text(screen, R.id.tv_cgst_amount));
        assertEquals("10.0", text(screen, R.id.tv_container_charge_amount));
        assertEquals("20.0", text(screen, R.id.tv_delivery_amount));
        assertEquals("₹ 345.00", text(screen, R.id.tv_total_amount));
        assertTrue(shown(detail, R.id.ll_delivery_charge) && shown(detail, R.id.bt_change_deliver) && !shown(detail, R.id.bt_order_cancel));
        detail.findViewById(R.id.bt_change_deliver).performClick();
        JsonObject delivered = sent(1005);
        assertEquals("delivered", delivered.get("status").getAsString());
        // Reached through the PIN, the delivery is recorded with delivery_method pin.
        assertEquals("pin", delivered.get("delivery_method").getAsString());
        // the vendor is in deliver_print_vendors
        waitUntil("the delivery print", () -> printed("bluetooth.txt").contains("SR-1005"));
    }

    AppCompatActivity fromDrawer(int position, Class<? extends AppCompatActivity> screen) throws Exception {
        // The wait needs at least one row, because each list loads from the server after the
        // screen opens.
        row((RecyclerView) dashboard.findViewById(R.id.rv_navigation), position).performClick();
        AppCompatActivity activity = Robolectric.buildActivity(screen, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        waitUntil("the list", () -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() > 0);
        return activity;
    }

    @Test
    public void historyScreensPageRefreshAndOpenTheDetail() throws Exception {
        long created = server.getOrder(1009).get("created_at").getAsLong();
        // Adds fifteen copies of order 1009, ids 2001 to 2015, each created one unit earlier than
        // the one before. This lets the delivered list run past its first page.
        for (int i = 1; i <= 15; i++) {
            JsonObject order = server.getOrder(1009);
            order.addProperty("order_id", 2000 + i);
            order.addProperty("vendor_order_ref", "SR-" + (2000 + i));
            order.addProperty("created_at", created - i);
            server.addOrder(order);
        }
        Class<?>[] screens = {null, AcceptedOrderActivity.class, RejectedOrderActivity.class, DeliveredOrderActivity.class, NotCollectedActivity.class};
        String[] firstRows = {null, "SR-1003", "SR-1007", "SR-1006", "SR-1008"};
        String[] parents = {null, "orderView", "reject", "deliver", "deliver"};
        AppCompatActivity[] opened = new AppCompatActivity[5];
        for (int position = 1; position <= 4; position++) {
            AppCompatActivity activity = opened[position] = fromDrawer(position, (Class<? extends AppCompatActivity>) screens[position]);
            // In each list the newest order comes first. Its row opens the detail with that
            // screen's own PARENT_SCREEN value, and the detail shows the same reference.
            assertEquals(firstRows[position], text(row(list(activity), 0), R.id.tv_order_ref));
            Intent open = tap(activity, 0);
            assertEquals(parents[position], open.getStringExtra(ApplicationConstants.PARENT_SCREEN));
            assertEquals(firstRows[position], text(detail(open).getWindow().getDecorView(), R.id.tv_order_ref));
        }

        // 17 delivered orders: showing the first page's last row brought the second page
        RecyclerView delivered = list(opened[3]);
        waitUntil("the second page", () -> delivered.getAdapter().getItemCount() == 17);
        String token = token();
        // These status changes are made directly on the server, so a refresh must show 1003 among
        // the delivered orders and 1004 among the not collected ones.
        server.handle("POST", "/api/vendor/order/status", token, "{\"order_id\":1003,\"status\":\"delivered\"}");
        server.handle("POST", "/api/vendor/order/status", token, "{\"order_id\":1004,\"status\":\"not collected\"}");
        opened[3].findViewById(R.id.rl_refresh).performClick();
        // Refresh drops the list back to a first page of 15 rows, with SR-1003 at the top.
        waitUntil("the refreshed first page", () -> delivered.getAdapter().getItemCount() == 15
                && text(row(delivered, 0), R.id.tv_order_ref).equals("SR-1003"));
        // the last row bound again before the second page came: that page is added once
        delivered.getAdapter().notifyItemChanged(14);
        row(delivered, 14);
        waitUntil("its second page", () -> delivered.getAdapter().getItemCount() >= 18);
        settle();
        assertEquals(18, delivered.getAdapter().getItemCount());

        RecyclerView notCollected = list(opened[4]);
        opened[4].findViewById(R.id.rl_refresh).performClick();
        waitUntil("the refreshed list", () -> notCollected.getAdapter().getItemCount() == 2
                && text(row(notCollected, 0), R.id.tv_order_ref).equals("SR-1004"));

        // a server that keeps failing is asked again three times, not without end
        int[] asked = {0};
        // Port 0 takes any free port. Every request is counted and answered with status 500.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            asked[0]++;
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        useServer(failing.getAddress().getPort());
        opened[3].findViewById(R.id.rl_refresh).performClick();
        // Four requests are the first try plus three retries. Settling and then asserting exactly
        // four shows that no fifth request follows.
        waitUntil("the retries", () -> asked[0] >= 4);
        settle();
        failing.stop(0);
        assertEquals(4, asked[0]);
    }

    /** Lets the answers in flight arrive and be handled. */
    void settle() throws InterruptedException {
        // Ten rounds of a 30 ms sleep followed by idle, about 300 ms in all. This gives answers
        // from other threads time to arrive and their callbacks time to run.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            idle();
        }
    }

    @Test
    public void queueCountsUnsentDeliveriesAndSyncAllSendsThem() throws Exception {
        // a delivery made while the server cannot be reached stays queued
        cutOff();
        // PIN 3907 opens order 1003. With the server cut off, the delivery cannot be sent, so the
        // server still holds the order as confirmed.
        OrderViewActivity detail = Robolectric.buildActivity(OrderViewActivity.class, pin("3907")).setup().get();
        detail.findViewById(R.id.bt_change_deliver).performClick();
        assertEquals("confirmed", sent(1003).get("status").getAsString());

        // Drawer row 9 opens the queue, whose first row counts the one unsent delivery.
        row((RecyclerView) dashboard.findViewById(R.id.rv_navigation), 9).performClick();
        QueueActivity queue = Robolectric.buildActivity(QueueActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        assertEquals("1", text(row(list(queue), 0), R.id.tv_queue_count));

        reconnect();
        // getNextStartedService returns and removes one recorded service per call, so this loop
        // empties the record before Sync All is pressed.
        while (shadowOf(app).getNextStartedService() != null) {
            // services started before the tap (logged app events start one too)
        }
        queue.findViewById(R.id.bt_sync_all).performClick();
        JsonObject order = sent(1003);
        assertEquals("delivered", order.get("status").getAsString());
        assertEquals("pin", order.get("delivery_method").getAsString());
        // Once sent, the order leaves the local database queue, and the count row drops to 0.
        assertEquals(0, DbHandler.getDbHandler(app).getAllQueuedOrders().size());
        assertEquals("0", text(row(list(queue), 0), R.id.tv_queue_count));
    }
}
