/*
 * Gives each Robolectric test a fresh local server on a free port and an app pointed at it through
 * the SERVER_URL preference. startServer clears statics that Robolectric keeps from earlier tests,
 * starts DbHandler and the server, then points the app at it. Subclasses then call logIn to fill
 * the session and use waitUntil, text and printed to drive screens and read results. cutOff and
 * reconnect switch the URL between a dead port and the server, so a test can make loads fail and
 * then recover.
 */
package com.welnotro.vendor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.welnotro.stub.server.WelnotroServer;
import com.welnotro.vendor.config.Config;
import com.welnotro.vendor.config.VendorConfig;
import com.welnotro.vendor.model.Order;
import com.welnotro.vendor.model.db.DbHandler;
import com.welnotro.vendor.order.activity.LoginActivity;
import com.welnotro.vendor.order.activity.OrderActivty;
import com.welnotro.vendor.order.service.OrderService;
import com.welnotro.vendor.order.service.OrderStatusService;
import com.welnotro.vendor.order.service.PrinterService;
import com.welnotro.vendor.util.ApplicationConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against its own server stand-in (stubs/server-seed.json on a free port), which
 * the app reaches through the "server_url" setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    /**
     * The seed's vendor.
     */
    protected static final String EMAIL = "spiceroute@welnotro.test";
    /**
     * Paired with EMAIL when logIn posts to the login endpoint.
     */
    protected static final String PASSWORD = "spice123";

    protected WelnotroServer server;
    protected MainApplication app;
    /**
     * This test's folder for the printer stand-ins' files, once usePrinterDir has made it.
     */
    protected File printer;

    /**
     * holds may throw, so checks can read files or use reflection without wrapping them.
     */
    public interface Condition {
        boolean holds() throws Exception;
    }

    @Before
    public void startServer() throws Exception {
        // Robolectric keeps app classes' statics from test to test: drop the previous test's
        // database helper and bus subscribers.
        for (String name : new String[]{"databaseOpenHelper", "dbHandler"}) {
            // Clearing both static fields makes DbHandler.start build a new helper for this test's
            // application rather than reusing the last one.
            Field field = DbHandler.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // A new bus drops old subscribers. ThreadEnforcer.ANY lets background threads post to it.
        MainApplication.bus = new Bus(ThreadEnforcer.ANY);
        MainApplication.isOrderActivityOpen = false;
        // a service that stopped itself is never destroyed here, so its static guard stays set
        for (Class<?> service : new Class<?>[]{OrderStatusService.class, OrderService.class, PrinterService.class}) {
            ReflectionHelpers.setStaticField(service, "isRunning", false);
        }
        app = (MainApplication) RuntimeEnvironment.getApplication();
        DbHandler.start(app);
        // The server is started on port 0, and reconnect reads the port it actually got.
        server = WelnotroServer.start(0, seed());
        reconnect();
    }

    /** Points the app at the server on this machine's port. */
    protected void useServer(int port) {
        // commit writes synchronously, so the URL is stored before the next step reads it.
        prefs().edit().putString(ApplicationConstants.SERVER_URL, "http://127.0.0.1:" + port + "/").commit();
    }

    /** Points the app at an address where nothing answers. */
    protected void cutOff() {
        useServer(1);
    }

    /** Points the app at this test's server stand-in. */
    protected void reconnect() {
        useServer(server.getPort());
    }

    /** The stand-in's order, as the app reads it. */
    protected Order order(long id) {
        // Gson maps the server's order JSON onto the app's own Order model.
        return new Gson().fromJson(server.getOrder(id), Order.class);
    }

    /** The seed file the stand-in starts from. */
    protected String seed() throws IOException {
        return "stubs/server-seed.json";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lays the list out and returns the row at position. */
    protected static View row(RecyclerView recyclerView, int position) {
        // An exact, very tall size lays out every row, so findViewHolderForAdapterPosition finds
        // it. A position past the adapter returns null and throws here.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 40000);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper, such as posted UI updates and callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in, starts the launcher and opens the dashboard it starts; waits for its three orders. */
    protected ActivityController<OrderActivty> openDashboard() throws Exception {
        logIn();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a session in place, the launcher starts the dashboard. Its intent is taken and used
        // to build the real activity.
        waitUntil("the launcher to open the dashboard", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(OrderActivty.class.getName(), intent.getComponent().getClassName());
        ActivityController<OrderActivty> controller = Robolectric.buildActivity(OrderActivty.class, intent).setup();
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.rv_order_list);
        // Both the list and the database must show the three orders, so the stored copy is ready
        // too.
        waitUntil("the stored list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3
                && DbHandler.getDbHandler(app).getConfirmedAndProcessedOrders().size() == 3);
        return controller;
    }

    /** Enters the pin in the dashboard's pin dialog. */
    protected static void enterPin(OrderActivty dashboard, String pin) {
        dashboard.findViewById(R.id.iv_pin_order).performClick();
        idle();
        View dialog = dashboard.getSupportFragmentManager().findFragmentByTag("pin").getView();
        ((EditText) dialog.findViewById(R.id.et_pin)).setText(pin);
        dialog.findViewById(R.id.bt_order_accept).performClick();
        idle();
    }

    /** Takes every started service off the list; returns the last start of the given one, or null. */
    protected Intent lastStarted(Class<?> service) {
        Intent last = null;
        // getNextStartedService removes each intent it returns, so this loop leaves the list
        // empty.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(service.getName()))
                last = started;
        }
        return last;
    }

    /** Points the printer stand-ins at a new folder of this test's own. */
    protected void usePrinterDir() throws IOException {
        // A new temp folder per test means every printer file starts absent.
        printer = Files.createTempDirectory("printer").toFile();
        System.setProperty("welnotro.printer.dir", printer.getPath());
    }

    /** What the printer stand-in wrote to file so far; "" before its first print. */
    protected String printed(String file) throws IOException {
        File f = new File(printer, file);
        // Decoded with the default charset.
        return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
    }

    protected String token() {
        // An empty string before logIn has stored a token.
        return prefs().getString(ApplicationConstants.PREF_AUTH_TOKEN, "");
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences(ApplicationConstants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    protected void waitUntil(String what, Condition condition) throws Exception {
        // The deadline is ten seconds of wall time. The 20 ms sleep lets background threads move
        // on between looper turns.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /**
     * The session LoginActivity would leave, without its screen: the seed vendor's login in
     * sh_pref, the server's Config and VendorConfig in the application.
     */
    protected void logIn() {
        // Calls the server's handler directly for the login, config and vendor config, and stores
        // them as the login screen would.
        JsonObject user = server.handle("POST", "/api/login", null,
                "{\"email\":\"" + EMAIL + "\",\"password\":\"" + PASSWORD + "\"}").body.getAsJsonObject().getAsJsonObject("data");
        String token = user.get("auth_token").getAsString();
        prefs().edit()
                .putString(ApplicationConstants.PREF_AUTH_TOKEN, token)
                .putLong(ApplicationConstants.PREF_USER_ID, user.get("id").getAsLong())
                .putString(ApplicationConstants.USER_NAME, user.get("name").getAsString())
                .putLong(ApplicationConstants.LOCATION_ID, user.get("location_id").getAsLong())
                .commit();
        Gson gson = new Gson();
        // The config is read without a data wrapper, but the vendor config is read from its "data"
        // member.
        app.setConfig(gson.fromJson(server.handle("GET", "/api/config", token, null).body, Config.class));
        app.setVendorConfig(gson.fromJson(server.handle("GET", "/api/vendor/config", token, null).body
                .getAsJsonObject().get("data"), VendorConfig.class));
    }
}
