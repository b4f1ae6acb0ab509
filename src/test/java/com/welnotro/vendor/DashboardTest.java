/*
 * Exercises the dashboard activity OrderActivty under Robolectric against the test server held by
 * ServerTestBase. It covers the order list and its switch, new orders arriving through
 * OrderService, per-row actions, lookups by pin, QR, NFC and search, the printer dialog, the
 * navigation drawer and logout. Tests wait on server and database state with waitUntil rather than
 * fixed delays. Polling is started only through poll, which keeps at most one OrderService alive.
 * stopPolling runs after every test to destroy that service and put the printer setting back to
 * Bluetooth.
 */
package com.welnotro.vendor;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NfcAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.squareup.otto.Subscribe;
import com.welnotro.stub.server.WelnotroServer;
import com.welnotro.vendor.event.NewOrderEvent;
import com.welnotro.vendor.event.StopSound;
import com.welnotro.vendor.model.Order;
import com.welnotro.vendor.model.db.DbHandler;
import com.welnotro.vendor.network.UrlConstant;
import com.welnotro.vendor.order.activity.AcceptedOrderActivity;
import com.welnotro.vendor.order.activity.DeliveredOrderActivity;
import com.welnotro.vendor.order.activity.LoginActivity;
import com.welnotro.vendor.order.activity.NotCollectedActivity;
import com.welnotro.vendor.order.activity.OrderActivty;
import com.welnotro.vendor.order.activity.OrderViewActivity;
import com.welnotro.vendor.order.activity.QueueActivity;
import com.welnotro.vendor.order.activity.RejectedOrderActivity;
import com.welnotro.vendor.order.activity.SalesReportActivity;
import com.welnotro.vendor.order.service.OrderService;
import com.welnotro.vendor.order.service.OrderStatusService;
import com.welnotro.vendor.order.service.RingtonePlaybackService;
import com.welnotro.vendor.util.ApplicationConstants;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dashboard: its list, new orders, a row's actions, finding an order, the printer dialog, the
 * drawer and logout, each opened from the launcher against the server stand-in.
 */
public class DashboardTest extends ServerTestBase {

    /**
     * Kept beside dashboard so tests can drive the lifecycle with recreate, newIntent, pause and
     * destroy.
     */
    ActivityController<OrderActivty> controller;
    OrderActivty dashboard;

    /**
     * The one running OrderService, or null; destroyed by stopPolling.
     */
    ServiceController<OrderService> polling;

    @After
    public void stopPolling() {
        // This static is switched to POS by printerDialogSavesTestsAndSwitchesToPos and would
        // otherwise carry into later tests in the same JVM.
        UrlConstant.PRINTER = UrlConstant.Printer.BLUETOOTH;
        if (polling != null)
            polling.destroy();
        polling = null;
    }

    /** The dashboard the launcher opens, as controller and dashboard. */
    void showDashboard() throws Exception {
        controller = openDashboard();
        dashboard = controller.get();
    }

    RecyclerView list() {
        return (RecyclerView) dashboard.findViewById(R.id.rv_order_list);
    }

    View dialog(String tag) {
        Fragment fragment = dashboard.getSupportFragmentManager().findFragmentByTag(tag);
        // Searches only the activity's own manager, so dialogs shown from a child fragment need
        // their own lookup, as in processedAndRejectOnARow; null when nothing has the tag or no
        // view exists yet.
        return fragment == null ? null : fragment.getView();
    }

    /** Starts OrderService, whose first poll runs at once; one at a time, stopped after the test. */
    void poll() {
        // Stopping first keeps two pollers from running in one test.
        stopPolling();
        // startCommand(0, 1) passes no flags and start id 1.
        polling = Robolectric.buildService(OrderService.class).create().startCommand(0, 1);
    }

    JsonArray history(long orderId, String key) {
        JsonObject order = server.getOrder(orderId);
        // Missing history keys read as an empty array, so sizes can be compared before anything is
        // written.
        return order.has(key) ? order.getAsJsonArray(key) : new JsonArray();
    }

    @Test
    public void dashboardListSwitchRefreshAndNoInternet() throws Exception {
        showDashboard();
        RecyclerView list = list();
        // The colour loop below relies on the first three rows being SR-1003, SR-1004 and SR-1005
        // in that order.
        assertEquals("SR-1003", text(row(list, 0), R.id.tv_order_ref));
        // SR-1003 has 12 minutes left, SR-1004 three, SR-1005 is overdue
        int[] colours = {R.color.white, R.color.bg_yellow, R.color.bg_red};
        for (int i = 0; i < 3; i++) {
            View card = row(list, i).findViewById(R.id.cv_order_container);
            // Compared as resolved ints, since the card background is a ColorDrawable carrying the
            // raw colour.
            assertEquals(ContextCompat.getColor(app, colours[i]), ((ColorDrawable) card.getBackground()).getColor());
        }
        Switch confirmedOnly = (Switch) dashboard.findViewById(R.id.sw_confirmed_proces);
        // Turning the switch on relabels it Confirmed and leaves two of the three rows.
        confirmedOnly.performClick();
        assertEquals("Confirmed", confirmedOnly.getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());

        // Changes order 1001 on the server directly, so only a refresh can bring the change into
        // the app's list.
        server.handle("POST", "/api/vendor/order/status", token(), "{\"order_id\":1001,\"status\":\"confirmed\"}");
        dashboard.findViewById(R.id.rl_refresh).performClick();
        // Four confirmed-or-processed orders stored but three rows shown, so the refreshed list
        // still applies the switch.
        waitUntil("the refreshed list, still filtered", () -> DbHandler.getDbHandler(app).getConfirmedAndProcessedOrders().size() == 4
                && list.getAdapter().getItemCount() == 3);

        View noNet = dashboard.findViewById(R.id.tv_no_net);
        int port = server.getPort();
        // With the server down the next poll cannot connect, which is what shows the banner.
        server.stop();
        poll();
        waitUntil("the no-internet banner", () -> noNet.getVisibility() == View.VISIBLE);
        // Restarted on the same port and from the same seed file, so the app's configured address
        // reaches it again.
        server = WelnotroServer.start(port, "stubs/server-seed.json");
        logIn(); // the restarted stand-in makes new tokens
        // A fresh poll with the new token is what hides the banner.
        poll();
        waitUntil("the banner to go", () -> noNet.getVisibility() == View.GONE);
    }

    @Test
    public void newOrdersAcceptedAndRejected() throws Exception {
        // printed reads back the files written here, such as bluetooth.txt after an accepted
        // order.
        usePrinterDir();
        // A stored printer address lets accepting an order also print it.
        prefs().edit().putString(ApplicationConstants.PRINTER_MAC, "00:11:22:33:44:55").commit();
        logIn();
        poll();
        // Robolectric only records the activity start from the service, so the test builds the
        // dashboard from that intent next.
        waitUntil("OrderService to open the dashboard", () -> shadowOf(app).peekNextStartedActivity() != null
                && DbHandler.getDbHandler(app).getAllNewOrders().size() == 2);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderActivty.class.getName(), opened.getComponent().getClassName());
        controller = Robolectric.buildActivity(OrderActivty.class, opened).setup();
        dashboard = controller.get();
        assertNotNull("the first review dialog", dialog("order"));
        // The new orders also started the ringtone; the subscriber below counts each StopSound.
        assertNotNull("ringtone started", lastStarted(RingtonePlaybackService.class));
        int[] stops = {0};
        // stops is an array so the anonymous subscriber can change it.
        MainApplication.bus.register(new Object() {
            @Subscribe
            public void onStopSound(StopSound stopSound) {
                stops[0]++;
            }
        });

        View review = dialog("order");
        assertEquals("SR-1002", text(review, R.id.tv_order_id));
        review.findViewById(R.id.bt_order_accept).performClick();
        idle();
        assertEquals("opening the panel stops the ringtone", 1, stops[0]);
        review.findViewById(R.id.bt_order_accept_ok).performClick();
        // SR-1002 is reviewed first and SR-1001 follows, so the dialog comes back for the next
        // queued order.
        waitUntil("the next order's dialog", () -> dialog("order") != null && text(dialog("order"), R.id.tv_order_id).equals("SR-1001"));
        JsonObject accepted = server.getOrder(1002);
        assertEquals("confirmed", accepted.get("status").getAsString());
        // The accepted estimate must lie exactly 1800 after confirmed_at, in the units the server
        // stores.
        assertEquals(1800, accepted.get("estimated_delivery_time").getAsLong() - accepted.get("confirmed_at").getAsLong());
        // The comment and the print happen after the status change, so they are awaited rather
        // than asserted at once.
        waitUntil("the comment and the print", () -> history(1002, "vendor_comments").size() == 1
                && printed("bluetooth.txt").contains("SR-1002"));
        assertEquals("confirmed", DbHandler.getDbHandler(app).getOrderFromVendorRef("SR-1002").getOrderStatus());

        View next = dialog("order");
        next.findViewById(R.id.bt_order_reject).performClick();
        // Opening the reject panel posts StopSound too, bringing the count to two.
        assertEquals(2, stops[0]);
        ((Spinner) next.findViewById(R.id.sp_reject_reason)).setSelection(4);
        // Position 4 of the reason spinner, set above, must reach the server as the message Heavy
        // Load.
        next.findViewById(R.id.bt_order_reject_ok).performClick();
        // After the last queued order the dialog closes instead of showing another.
        waitUntil("the rejection", () -> server.getOrder(1001).get("status").getAsString().equals("rejected")
                && dialog("order") == null);
        JsonArray statuses = history(1001, "status_history");
        assertEquals("Heavy Load", statuses.get(statuses.size() - 1).getAsJsonObject().get("message").getAsString());
        assertEquals("rejected", DbHandler.getDbHandler(app).getOrderFromVendorRef("SR-1001").getOrderStatus());
        poll();
        int stopsBefore = stops[0];
        // With no new orders left, a poll posts StopSound; comparing with the count taken before
        // avoids depending on earlier stops.
        waitUntil("a poll finding no new order to stop the ringtone", () -> stops[0] > stopsBefore);

        JsonObject another = server.getOrder(1001);
        // Copying 1001 under a new id, reference and status new gives a fresh order, vendor
        // comments included.
        another.addProperty("order_id", 1010);
        another.addProperty("vendor_order_ref", "SR-1010");
        another.addProperty("status", "new");
        server.addOrder(another);
        poll();
        waitUntil("a dialog for the order polled while the dashboard is open", () -> dialog("order") != null
                && text(dialog("order"), R.id.tv_order_id).equals("SR-1010"));

        // accepted, then the vendor leaves before the server answers: the answer is still stored
        View last = dialog("order");
        int comments = history(1010, "vendor_comments").size(); // those copied from SR-1001
        last.findViewById(R.id.bt_order_accept).performClick();
        last.findViewById(R.id.bt_order_accept_ok).performClick();
        // Destroying at once leaves the request running without its screen; the wait below checks
        // both the server and the local database.
        controller.pause().stop().destroy();
        waitUntil("the late answer stored and its comment sent", () -> history(1010, "vendor_comments").size() == comments + 1
                && "confirmed".equals(DbHandler.getDbHandler(app).getOrderFromVendorRef("SR-1010").getOrderStatus()));
    }

    @Test
    public void processedAndRejectOnARow() throws Exception {
        showDashboard();
        // SR-1004 is confirmed
        row(list(), 1).findViewById(R.id.btn_processed_order).performClick();
        Intent send = lastStarted(OrderStatusService.class);
        assertNotNull(send);
        // Only the start is recorded, so the test runs the captured intent through the service
        // itself.
        Robolectric.buildService(OrderStatusService.class, send).create().startCommand(0, 1);
        waitUntil("the server to hold it processed", () -> server.getOrder(1004).get("status").getAsString().equals("processed"));

        // Reject is hidden on the third row and shown on the first, SR-1003, as the asserts below
        // confirm.
        assertEquals(View.GONE, row(list(), 2).findViewById(R.id.btn_reject_order).getVisibility());
        View reject = row(list(), 0).findViewById(R.id.btn_reject_order);
        assertEquals(View.VISIBLE, reject.getVisibility());
        reject.performClick();
        idle();
        // The row's review dialog lives in the child manager of the fragment tagged vendor, not in
        // the activity's, so dialog() cannot find it.
        Fragment listFragment = dashboard.getSupportFragmentManager().findFragmentByTag("vendor");
        View review = listFragment.getChildFragmentManager().findFragmentByTag("order").getView();
        assertEquals("SR-1003", text(review, R.id.tv_order_id));
        assertEquals(View.VISIBLE, review.findViewById(R.id.rl_reject_reason).getVisibility());

        // a new order's dialog too, as OrderService hands it on
        MainApplication.bus.post(new NewOrderEvent(new ArrayList<>(Collections.singletonList(order(1002)))));
        idle();

        // re-created by the system: one list, and each dialog back with its order, the only one
        // while it is open
        controller.recreate();
        // recreate rebuilt the activity from saved state, so dashboard is read again; the
        // fragments come back through the manager.
        dashboard = controller.get();
        MainApplication.bus.post(new NewOrderEvent(new ArrayList<>(Collections.singletonList(order(1001)))));
        idle();
        // Two fragments show that recreation added no second list and that the extra event added
        // no second dialog.
        assertEquals(2, dashboard.getSupportFragmentManager().getFragments().size());
        Fragment list = dashboard.getSupportFragmentManager().findFragmentByTag("vendor");
        View restored = list.getChildFragmentManager().findFragmentByTag("order").getView();
        assertEquals("SR-1003", text(restored, R.id.tv_order_id));
        assertEquals(View.VISIBLE, restored.findViewById(R.id.rl_reject_reason).getVisibility());
        View newOrder = dialog("order");
        // The dialog still shows SR-1002, not the SR-1001 just posted.
        assertEquals("SR-1002", text(newOrder, R.id.tv_order_id));
        // rejected, the dashboard's dialog makes room for the next new order
        newOrder.findViewById(R.id.bt_order_reject).performClick();
        newOrder.findViewById(R.id.bt_order_reject_ok).performClick();
        waitUntil("the dialog closed", () -> dialog("order") == null);
        MainApplication.bus.post(new NewOrderEvent(new ArrayList<>(Collections.singletonList(order(1001)))));
        idle();
        // Only with the dialog closed does a posted order get a dialog of its own.
        assertEquals("SR-1001", text(dialog("order"), R.id.tv_order_id));
    }

    /**
     * Takes the next started activity, so each call consumes one start; the order extra is a
     * serialized Order whose getOrderId holds the reference.
     */
    void assertOpened(String orderRef, String method) {
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(OrderViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(orderRef, ((Order) intent.getSerializableExtra("order")).getOrderId());
        assertEquals("orderAction", intent.getStringExtra("parentScreen"));
        assertEquals(method, intent.getStringExtra("deliveryMethod"));
    }

    /**
     * Delivers a tag-discovered intent carrying the given id bytes, as the system would to a
     * running activity.
     */
    void tap(byte... tagId) {
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, tagId));
    }

    @Test
    public void pinQrCardAndSearchFindTheOrder() throws Exception {
        showDashboard();
        // A known pin opens that order; an unknown one only shows a toast.
        enterPin(dashboard, "3907");
        assertOpened("SR-1003", "pin");
        enterPin(dashboard, "0000");
        assertEquals("No order found for pin 0000", ShadowToast.getTextOfLatestToast());

        DecoratedBarcodeView scanner = (DecoratedBarcodeView) dashboard.findViewById(R.id.dbv_scanner);
        // The scanner's callback is read by reflection and called with a built result in place of
        // the camera.
        BarcodeCallback camera = ReflectionHelpers.getField(scanner.getBarcodeView(), "callback");
        camera.barcodeResult(new BarcodeResult(new Result("SR-1004", null, null, BarcodeFormat.QR_CODE), null));
        assertOpened("SR-1004", "qr");
        camera.barcodeResult(new BarcodeResult(new Result("SR-9999", null, null, BarcodeFormat.QR_CODE), null));
        assertEquals("No order found for SR-9999", ShadowToast.getTextOfLatestToast());

        tap((byte) 0x04, (byte) 0x77, (byte) 0x88, (byte) 0x99);
        assertOpened("SR-1003", "nfc");
        // not stored yet: found once the list is fetched again
        DbHandler.getDbHandler(app).deleteAllOrders();
        // With stored orders cleared this card misses locally, so the dashboard must refresh from
        // the server before it can answer.
        tap((byte) 0x04, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC);
        // The flag is set right after the tap, while the refresh is pending.
        assertTrue(dashboard.waitingForCheck);
        waitUntil("the card's order after the refresh", () -> shadowOf(dashboard).peekNextStartedActivity() != null);
        assertOpened("SR-1004", "nfc");
        tap((byte) 1, (byte) 2, (byte) 3, (byte) 4);
        // For an unknown card the flag clears once the refresh finds nothing.
        waitUntil("the unknown card", () -> !dashboard.waitingForCheck);
        assertEquals("No order found for this card", ShadowToast.getTextOfLatestToast());

        dashboard.findViewById(R.id.iv_search_order).performClick();
        EditText search = (EditText) dashboard.findViewById(R.id.et_search_order);
        search.setText("SR-1005");
        // Calling onEditorAction with the search action runs the same path as the keyboard's
        // search key.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertOpened("SR-1005", "search");
    }

    /**
     * Rows of the navigation drawer; tests address entries by fixed positions.
     */
    View drawerRow(int position) {
        return row((RecyclerView) dashboard.findViewById(R.id.rv_navigation), position);
    }

    @Test
    public void printerDialogSavesTestsAndSwitchesToPos() throws Exception {
        usePrinterDir();
        showDashboard();
        // Drawer position 8 opens the printer dialog.
        drawerRow(8).performClick();
        idle();
        EditText mac = (EditText) dialog("printer").findViewById(R.id.et_printer_mac);
        dialog("printer").findViewById(R.id.btn_positive).performClick();
        // An empty address sets an error on the field and leaves the dialog open for the second
        // try.
        assertNotNull("an empty address is refused", mac.getError());
        mac.setText("00:11:22:33:44:55");
        dialog("printer").findViewById(R.id.btn_positive).performClick();
        assertEquals("00:11:22:33:44:55", prefs().getString(ApplicationConstants.PRINTER_MAC, null));

        // idle lets the dismissal finish so showPrinterDialog adds a fresh dialog under the same
        // tag.
        idle();
        dashboard.showPrinterDialog();
        idle();
        dialog("printer").findViewById(R.id.bt_printer_test).performClick();
        waitUntil("the test print", () -> !printed("bluetooth.txt").isEmpty());

        idle();
        dashboard.showPrinterDialog();
        idle();
        dialog("printer").findViewById(R.id.bt_use_pos).performClick();
        // The choice is stored in a static field, which stopPolling puts back after the test.
        assertEquals(UrlConstant.Printer.POS, UrlConstant.PRINTER);
    }

    @Test
    public void everyDrawerEntry() throws Exception {
        showDashboard();
        // Position 5 only shows a toast; the other positions are checked through the arrays below.
        drawerRow(5).performClick();
        assertEquals("Under Development", ShadowToast.getTextOfLatestToast());
        Class<?>[] screens = {SalesReportActivity.class, QueueActivity.class, OrderActivty.class, AcceptedOrderActivity.class,
                RejectedOrderActivity.class, DeliveredOrderActivity.class, NotCollectedActivity.class};
        // positions[i] pairs with screens[i], for example 6 with SalesReportActivity and 9 with
        // QueueActivity.
        int[] positions = {6, 9, 0, 1, 2, 3, 4};
        for (int i = 0; i < positions.length; i++) {
            drawerRow(positions[i]).performClick();
            Intent intent = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            if (screens[i] != QueueActivity.class) {
                // Every target but QueueActivity is also built from the drawer's intent; the cast
                // only satisfies buildActivity's generic type.
                Robolectric.buildActivity((Class<OrderActivty>) screens[i], intent).setup();
            }
        }
        assertTrue("positions 0-3 replace the dashboard", dashboard.isFinishing());
    }

    @Test
    public void logoutAfterConfirm() throws Exception {
        showDashboard();
        drawerRow(7).performClick();
        idle();
        // Confirming clears the stored token, stops OrderService and opens the login screen.
        dialog("logout").findViewById(R.id.btn_positive).performClick();
        assertEquals("", token());
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(OrderService.class.getName(), stopped.getComponent().getClassName());
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        // With no token the login screen stays instead of forwarding to another activity.
        assertNull("the form shows again", shadowOf(app).getNextStartedActivity());
    }
}
