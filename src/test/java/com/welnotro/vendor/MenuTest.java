/*
 * Opens the menu screen from the dashboard and checks that product switches, option switches and
 * the vendor-wide switch each reach the server. The seed is extended first, so that one occasion
 * has no products and the Beverages page is long enough to scroll. Server state is read directly
 * through server.handle rather than through the app, so each assertion sees what the server holds.
 * UI changes are awaited with waitUntil, and the main looper is idled after clicks that open
 * dialogs.
 */
package com.welnotro.vendor;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnotro.vendor.order.activity.MenuActivity;
import com.welnotro.vendor.order.activity.OrderActivty;
import com.welnotro.vendor.order.fragment.MenuCategoryFragment;
import com.welnotro.vendor.order.fragment.MenuFragment;
import com.welnotro.vendor.util.ApplicationConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dashboard's menu button opens the menu; products, options and the vendor are switched
 * on the server stand-in.
 */
public class MenuTest extends ServerTestBase {

    /**
     * Set by the test and reassigned after recreation. tabs and productRow always read the current
     * screen from it.
     */
    MenuActivity menu;

    /**
     * The seed with one more occasion, "Closed", that serves nothing and is never current, and ten
     * more drinks, all off.
     */
    @Override
    protected String seed() throws IOException {
        // super.seed() yields a file path. Its JSON is extended here, written to a new temporary
        // file, and that new path is returned instead.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(super.seed())))).getAsJsonObject();
        seed.getAsJsonArray("occasions").add(JsonParser.parseString(
                "{\"occasion_id\":5,\"name\":\"Closed\",\"active\":1,\"start_time\":\"00:00\",\"end_time\":\"00:00\"}"));
        JsonArray menu = seed.getAsJsonArray("vendors").get(0).getAsJsonObject().getAsJsonArray("menu");
        // Ids 131 to 140, all inactive and in Beverages, lengthen that page so the 300-pixel list
        // below can scroll rows out of view.
        for (int i = 1; i <= 10; i++) {
            menu.add(JsonParser.parseString("{\"id\":" + (130 + i) + ",\"name\":\"Drink " + i
                    + "\",\"price\":20,\"category\":\"Beverages\",\"description\":\"\",\"is_veg\":true,\"active\":0}"));
        }
        // Every product without its own occasion list gets occasions 1 to 4. None therefore
        // belongs to occasion 5, and Closed ends up with an empty menu.
        for (JsonElement product : menu) {
            if (!product.getAsJsonObject().has("occasions")) {
                product.getAsJsonObject().add("occasions", JsonParser.parseString("[1,2,3,4]"));
            }
        }
        File file = File.createTempFile("seed", ".json");
        Files.write(file.toPath(), seed.toString().getBytes());
        return file.getPath();
    }

    @Test
    public void menuSwitchesProductsOptionsAndVendor() throws Exception {
        logIn();
        OrderActivty dashboard = Robolectric.buildActivity(OrderActivty.class).setup().get();
        dashboard.findViewById(R.id.btn_menu).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class, intent).setup();
        menu = controller.get();

        // occasions in the spinner, the tabs of the chosen one (Lunch)
        final Spinner occasions = (Spinner) menu.findViewById(R.id.sp_ocassion);
        final TabLayout tabs = (TabLayout) menu.findViewById(R.id.tl_menu);
        // Five entries are the seed's four occasions plus Closed.
        waitUntil("occasions and tabs", () -> occasions.getCount() == 5 && tabs.getTabCount() > 0);
        occasions.setSelection(1);
        // Tab titles are compared as a set, so their order does not matter.
        waitUntil("Lunch's tabs", () -> tabs().equals(new HashSet<>(Arrays.asList("Main Course", "Beverages"))));

        // a product off and another on, each after its confirm dialog
        assertEquals(1, product(112).get("active").getAsInt());
        productRow("Chicken Biryani").findViewById(R.id.sw_enable_diable).performClick();
        // Each product switch asks for confirmation in a dialog tagged enable_disable. The server
        // is polled after the positive button is pressed.
        answer("enable_disable", R.id.btn_positive);
        waitUntil("Biryani off on the server", () -> product(112).get("active").getAsInt() == 0);
        productRow("Paneer Butter Masala").findViewById(R.id.sw_enable_diable).performClick();
        answer("enable_disable", R.id.btn_positive);
        waitUntil("Paneer on on the server", () -> product(113).get("active").getAsInt() == 1);
        // "No" sends nothing and puts the switch back
        Switch chai = (Switch) productRow("Masala Chai").findViewById(R.id.sw_enable_diable);
        chai.performClick();
        answer("enable_disable", R.id.btn_negative);
        assertTrue(chai.isChecked());
        assertEquals(1, product(121).get("active").getAsInt());

        // the server fails to answer after the row scrolled away: no other product's row takes it
        cutOff();
        RecyclerView drinks = (RecyclerView) productRow("Masala Chai").getParent();
        drinks.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        drinks.layout(0, 0, 1080, 300);
        drinks.getRecycledViewPool().clear(); // as for a list only ever shown this small
        // Chai was on, so this click and its confirmation ask the cut-off server to turn it off.
        // The scrolls then move its row away before the failure comes back.
        chai.performClick();
        idle();
        menu.getSupportFragmentManager().findFragmentByTag("enable_disable").getView().findViewById(R.id.btn_positive).performClick();
        for (int i = 0; i < 5; i++) {
            drinks.scrollBy(0, 150);
        }
        // The progress bar being hidden again marks that the failed answer has been handled.
        View busy = ((View) drinks.getParent()).findViewById(R.id.pb_menu_enable);
        waitUntil("the failed answer", () -> busy.getVisibility() == View.GONE);
        // Every row now on screen must keep its own product's state: the seeded drinks show
        // Disabled and the rest show Enabled. The product's name serves as the failure message.
        for (int i = 0; i < drinks.getChildCount(); i++) {
            View row = drinks.getChildAt(i);
            assertEquals(text(row, R.id.tv_name), text(row, R.id.tv_name).startsWith("Drink") ? "Disabled" : "Enabled",
                    text(row, R.id.sw_enable_diable));
        }
        reconnect();

        // options: Size (minimum 1) has Regular and Large; Regular goes off, Large must stay on
        productRow("Chicken Biryani").findViewById(R.id.tv_change_options).performClick();
        // Idling lets the options dialog, tagged option, be added before its list is read. Row 0
        // is the Size group, and rows 1 and 2 are its Regular and Large items.
        shadowOf(menu.getMainLooper()).idle();
        RecyclerView options = (RecyclerView) menu.getSupportFragmentManager().findFragmentByTag("option")
                .getView().findViewById(R.id.rv_option_list);
        assertEquals("Size", text(row(options, 0), R.id.tv_name));
        assertEquals("Large", text(row(options, 2), R.id.tv_name));
        // Option switches have no confirm dialog: the click alone turns Regular, option 306, off
        // on the server.
        row(options, 1).findViewById(R.id.sw_enable_diable).performClick();
        waitUntil("Regular off on the server", () -> option(112, 306).get("active").getAsInt() == 0);
        Switch large = (Switch) row(options, 2).findViewById(R.id.sw_enable_diable);
        // With Regular off, Large is the last enabled item of a group that needs at least one. The
        // click is refused with a toast, the switch stays on, and option 307 stays active on the
        // server.
        large.performClick();
        assertEquals("Minimum number of option Items to be enabled is 1", ShadowToast.getTextOfLatestToast());
        assertTrue(large.isChecked());
        shadowOf(menu.getMainLooper()).idle();
        assertEquals(1, option(112, 307).get("active").getAsInt());

        // the vendor-wide switch, read from the server and sent back
        final Switch vendor = (Switch) menu.getSupportFragmentManager().findFragmentByTag("vendor").getView()
                .findViewById(R.id.sw_enable_diable);
        // The switch starts checked once the vendor's enabled state has been read. Each click then
        // flips that state on the server.
        waitUntil("the vendor's state", vendor::isChecked);
        vendor.performClick();
        waitUntil("vendor off on the server", () -> !enabled());
        vendor.performClick();
        waitUntil("vendor on on the server", this::enabled);

        // re-created by the system, the screen keeps one menu, the vendor's, with its products
        controller.recreate();
        menu = controller.get();
        waitUntil("the restored menu's tabs", () -> tabs().contains("Beverages"));
        int menus = 0;
        for (Fragment fragment : menu.getSupportFragmentManager().getFragments()) {
            menus += fragment instanceof MenuFragment ? 1 : 0;
        }
        assertEquals(1, menus);
        // Throws if Masala Chai is absent, so the restored menu must still list its products.
        productRow("Masala Chai");

        // an occasion with no menu shows no tabs, not the last occasion's
        ((Spinner) menu.findViewById(R.id.sp_ocassion)).setSelection(4);
        // Closed, the fifth spinner entry, has no products, so every tab must be removed rather
        // than left over from Lunch.
        waitUntil("no tabs for Closed", () -> tabs().isEmpty());
    }

    /**
     * Collects the current tab titles; a set ignores their order and any duplicates.
     */
    Set<String> tabs() {
        TabLayout tabs = (TabLayout) menu.findViewById(R.id.tl_menu);
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    /** The row of the named product on whichever menu page shows it. */
    View productRow(String name) {
        // Searches only the MenuCategoryFragment pages nested in the vendor fragment, checking
        // every adapter position of each page's list through row. Fails the test if no page
        // matches.
        for (Fragment page : menu.getSupportFragmentManager().findFragmentByTag("vendor").getChildFragmentManager().getFragments()) {
            if (page instanceof MenuCategoryFragment) {
                RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.rv_menu_list);
                for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                    if (name.equals(text(row(list, i), R.id.tv_name))) {
                        return row(list, i);
                    }
                }
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Presses a button of the confirm dialog shown under tag. */
    void answer(String tag, int button) {
        // Idling first commits the dialog fragment so it can be found by tag. Idling afterwards
        // runs the work the click posts.
        shadowOf(menu.getMainLooper()).idle();
        menu.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(button).performClick();
        shadowOf(menu.getMainLooper()).idle();
    }

    JsonObject product(long id) {
        // The vendor id comes from PREF_USER_ID, which login fills. withDisabled=true keeps
        // inactive products in the answer, so switched-off products can still be found.
        long vendorId = prefs().getLong(ApplicationConstants.PREF_USER_ID, 0);
        for (JsonElement product : server.handle("GET", "/api/vendor/menu?vendorId=" + vendorId + "&withDisabled=true", token(), null)
                .body.getAsJsonObject().getAsJsonObject("data").getAsJsonObject("menu").getAsJsonArray("data")) {
            if (product.getAsJsonObject().get("id").getAsLong() == id) {
                return product.getAsJsonObject();
            }
        }
        throw new AssertionError("no product " + id);
    }

    JsonObject option(long productId, long id) {
        // Walks every option group of the product and each group's items, matching on the item id.
        for (JsonElement group : product(productId).getAsJsonObject("options").getAsJsonArray("data")) {
            for (JsonElement item : group.getAsJsonObject().getAsJsonObject("option_items").getAsJsonArray("data")) {
                if (item.getAsJsonObject().get("id").getAsLong() == id) {
                    return item.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no option " + id);
    }

    boolean enabled() {
        // Reads the vendor-wide flag straight from the server, using the stored token.
        return server.handle("GET", "/api/vendor/enabled", token(), null).body.getAsJsonObject().get("enabled").getAsBoolean();
    }
}
