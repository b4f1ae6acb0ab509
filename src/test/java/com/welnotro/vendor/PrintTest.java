/*
 * Runs the sales report screen and the printer service against the local server, then checks the
 * text each printer wrote to its file in this test's temp folder. Orders go to the server through
 * addOrder, a screen or service is driven, and waitUntil turns the main looper until the expected
 * text appears. waitForPosPrinterClosed then makes sure the POS print thread is done before the
 * whole file is read. UrlConstant.PRINTER is a static switch between Bluetooth and POS output, so
 * the tests flip it mid-run and the @After puts Bluetooth back.
 */
package com.welnotro.vendor;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hdx.lib.printer.SerialPrinter;
import com.welnotro.vendor.model.Order;
import com.welnotro.vendor.model.SalesData;
import com.welnotro.vendor.model.db.DbHandler;
import com.welnotro.vendor.network.UrlConstant;
import com.welnotro.vendor.order.activity.SalesReportActivity;
import com.welnotro.vendor.order.fragment.SalesReportFragment;
import com.welnotro.vendor.order.service.PrinterService;
import com.welnotro.vendor.util.ApplicationConstants;
import com.welnotro.vendor.util.PrinterUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Calendar;

import static com.welnotro.vendor.util.PrinterUtils.padLeft;
import static com.welnotro.vendor.util.PrinterUtils.padRight;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sales report and the POS print queue with its receipts, read back from the printer
 * stand-ins' files.
 */
public class PrintTest extends ServerTestBase {

    @Before
    public void printerDir() throws Exception {
        // The printer folder and the PRINTER_MAC preference are set before logIn, so they are in
        // place before any screen or service starts.
        usePrinterDir();
        prefs().edit().putString(ApplicationConstants.PRINTER_MAC, "00:11:22:33:44:55").commit();
        logIn();
    }

    @After
    public void resetPrinter() {
        // The tests switch this static to POS, and statics outlive a test under Robolectric, so it
        // is set back to Bluetooth for the next test.
        UrlConstant.PRINTER = UrlConstant.Printer.BLUETOOTH;
    }

    void waitForPrint(final String file, final String text) throws Exception {
        // Printing can finish only after later looper turns, so the file is read again on every
        // turn until the text shows up or the ten-second limit fails the test.
        waitUntil(text + " in " + file, () -> printed(file).contains(text));
    }

    /** Adds an order of the seed vendor; each line is {product_id, name, quantity, price}. */
    void addOrder(long id, String status, long createdAt, Object[]... lines) {
        // Each line becomes one product object. Only product 101 gets a Chutney sub-product with a
        // Coconut option, and the category receipt later prints these. The check is equals with an
        // Integer, so a Long 101 would not match.
        JsonArray data = new JsonArray();
        for (Object[] line : lines) {
            data.add(JsonParser.parseString("{\"product_id\":" + line[0] + ",\"name\":\"" + line[1] + "\",\"quantity\":" + line[2]
                    + ",\"price\":" + line[3] + ",\"sub_products\":[" + (line[0].equals(101) ? "{\"name\":\"Chutney\",\"option_items\":[{\"name\":\"Coconut\"}]}" : "") + "]}"));
        }
        // Every order gets the same vendor, location and employee. Its reference is "SR-" plus the
        // id, so 2001 gives SR-2001. created_at is in seconds.
        JsonObject order = JsonParser.parseString("{\"order_id\":" + id + ",\"vendor_order_ref\":\"SR-" + id + "\",\"status\":\"" + status
                + "\",\"vendor_id\":12,\"location_id\":1,\"employee_id\":501,\"created_at\":" + createdAt + "}").getAsJsonObject();
        JsonObject products = new JsonObject();
        products.add("data", data);
        order.add("products", products);
        server.addOrder(order);
    }

    /** Waits until the POS print thread has closed the shared serial printer. */
    void waitForPosPrinterClosed() throws Exception {
        // Reads the private outputStream of the shared SerialPrinter. A null field is taken to
        // mean the print thread has closed it and pos.txt is complete.
        waitUntil("the POS printer closed", () -> ReflectionHelpers.getField(SerialPrinter.GetSerialPrinter(), "outputStream") == null);
    }

    @Test
    public void salesReportOfTodayAndAPickedDatePrintedPlainAndByCategory() throws Exception {
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MARCH, 5, 12, 0, 0);
        // Seconds, the same unit as created_at and as the report time compared below. noon - 12 *
        // 3600 is that day's midnight.
        long noon = day.getTimeInMillis() / 1000;
        // The expected totals count only the delivered and confirmed orders. Masala Dosa is 2 + 1
        // = 3 for 2 × 60 + 65 = 185, and Veg Thali is 1 for 120, giving 4 and 305. The rejected
        // order's five thalis are left out.
        addOrder(2001, "delivered", noon, new Object[]{101, "Masala Dosa", 2, 60}, new Object[]{111, "Veg Thali", 1, 120});
        addOrder(2002, "confirmed", noon + 600, new Object[]{101, "Masala Dosa", 1, 65});
        addOrder(2003, "rejected", noon, new Object[]{111, "Veg Thali", 5, 120});

        ActivityController<SalesReportActivity> controller = Robolectric.buildActivity(SalesReportActivity.class).setup();
        final SalesReportActivity activity = controller.get();
        final View screen = activity.getWindow().getDecorView();
        final RecyclerView rows = (RecyclerView) activity.findViewById(R.id.rv_sales_items);
        Calendar now = Calendar.getInstance();
        // Today's figures come from the server rather than from a constant, because the run date
        // is not fixed. The month is 0-based in Calendar, hence + 1, and no zero padding is added.
        JsonArray today = server.handle("GET", "/api/vendor/sales/" + now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1)
                + "-" + now.get(Calendar.DAY_OF_MONTH), token(), null).body.getAsJsonArray();
        int todayQuantity = 0;
        for (JsonElement item : today) {
            todayQuantity += item.getAsJsonObject().get("count").getAsInt();
        }
        final String expected = String.valueOf(todayQuantity);
        waitUntil("today's report", () -> rows.getAdapter() != null && text(screen, R.id.tv_qty).equals(expected));
        assertEquals(today.size(), rows.getAdapter().getItemCount());

        activity.findViewById(R.id.tv_sales_time).performClick();
        // The click opens a DatePickerDialog. updateDate then the positive-button onClick acts
        // like choosing a day and pressing OK.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, Calendar.MARCH, 5);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        final SalesReportFragment fragment = (SalesReportFragment) activity.getSupportFragmentManager().findFragmentByTag("vendor");
        // The report time must also equal the picked day's midnight, so category data left over
        // from today's load is not mistaken for the new day's.
        waitUntil("the picked day's report", () -> text(screen, R.id.tv_qty).equals("4")
                && ReflectionHelpers.getField(fragment, "categorySalesData") != null
                && ((SalesData) ReflectionHelpers.getField(fragment, "categorySalesData")).getSalesReport().getTime() == noon - 12 * 3600);
        assertEquals("5 Mar 2024", text(screen, R.id.tv_sales_time));
        assertEquals("\u20B9 305.00", text(screen, R.id.tv_sales_total));
        assertEquals(2, rows.getAdapter().getItemCount());

        // plain, on the Bluetooth printer the screen connected to
        waitForPrint("bluetooth.txt", " \n");
        activity.findViewById(R.id.tv_print).performClick();
        String plain = printed("bluetooth.txt");
        assertTrue(plain, plain.contains("Sales Report : 5 Mar 2024"));
        assertTrue(plain, plain.contains("Vendor : Spice Route"));
        // Names are padded to 26 columns, followed by the quantity and the summed price.
        assertTrue(plain, plain.contains(padRight("Masala Dosa", 26) + "  3  Rs.185"));
        assertTrue(plain, plain.contains(padRight("Veg Thali", 26) + "  1  Rs.120"));
        assertTrue(plain, plain.contains("Total Quantity = 4") && plain.contains("Total Sales = 305.00"));

        // category-wise, on the POS printer
        UrlConstant.PRINTER = UrlConstant.Printer.POS;
        activity.findViewById(R.id.tv_category_print).performClick();
        waitForPrint("pos.txt", "Disclaimer");
        // The POS print runs on its own thread, so the file is read only once the printer is
        // closed.
        waitForPosPrinterClosed();
        String category = printed("pos.txt");
        // The POS header writes the date as day-month-year with no padding, unlike the screen's
        // format.
        assertTrue(category, category.contains("Sales Report : 5-3-2024"));
        assertTrue(category, category.contains("Location : "));
        assertTrue(category, category.contains("Category: Breakfast\nCategory  Quantity: 3\nCategory Total: 185.00"));
        assertTrue(category, category.contains(padRight("1. Masala Dosa", 32) + "\n" + padLeft("Quantity    :  3", 32)
                + "\n" + padLeft("Item Total    :  185.00", 32)));
        // Sub-products print as "#" lines and their options as "*" lines, followed by the item
        // quantity.
        assertTrue(category, category.contains("  # Chutney") && category.contains("     * Coconut\n" + padLeft("Quantity : 3", 32)));
        assertTrue(category, category.contains("Category: Main Course\nCategory  Quantity: 1\nCategory Total: 120.00\n"
                + "-------------------------------\n" + padRight("1. Veg Thali", 32) + "\n" + padLeft("Quantity    :  1", 32)));
        assertTrue(category, category.contains("Total Quantity = 4") && category.contains("Total Sales = 305.00"));

        // a day that fails to load leaves nothing of the last one to print
        UrlConstant.PRINTER = UrlConstant.Printer.BLUETOOTH;
        // Port 1 has nothing listening, so the next load fails.
        cutOff();
        activity.findViewById(R.id.tv_sales_time).performClick();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, Calendar.MARCH, 6);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        waitUntil("the failed load", () -> text(screen, R.id.tv_qty).equals("0"));
        // Only the output written after this length is checked, so text from the earlier prints
        // cannot satisfy the assertion.
        int before = printed("bluetooth.txt").length();
        activity.findViewById(R.id.tv_print).performClick();
        String failed = printed("bluetooth.txt").substring(before);
        // The failed day's print still has its own header but none of the previous day's items.
        assertTrue(failed, failed.contains("Sales Report : 6 Mar 2024") && !failed.contains("Masala Dosa"));

        // re-created by the system, the screen prints on its own connection
        reconnect();
        // The server URL is restored first so the re-created screen can load. recreate destroys
        // the activity and builds a new one.
        controller.recreate();
        SalesReportActivity again = controller.get();
        // Waits for the new activity's own connection to have an output stream before printing
        // through it.
        waitUntil("the new connection", () -> ReflectionHelpers.getField(again.conn, "mmOutputStream") != null);
        int reprinted = printed("bluetooth.txt").length();
        again.findViewById(R.id.tv_print).performClick();
        assertTrue(printed("bluetooth.txt").substring(reprinted).contains("Sales Report : "));
    }

    @Test
    public void posQueuePrintedByPrinterService() throws Exception {
        UrlConstant.PRINTER = UrlConstant.Printer.POS;
        app.getConfig().setIs_print_allowed(false);
        // One start and destroy while printing is disallowed, before any order is queued. Printing
        // is allowed again before the orders are stored.
        Robolectric.buildService(PrinterService.class).create().startCommand(0, 1).destroy();
        app.getConfig().setIs_print_allowed(true);
        Order order = order(1003);
        // Storing an order queues it in the database and starts PrinterService. Robolectric only
        // records that start, so the test builds the service from the recorded intent.
        PrinterUtils.storeOrder(order, app);
        PrinterUtils.storeOrder(order(1004), app);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PrinterService.class.getName(), started.getComponent().getClassName());
        ServiceController<PrinterService> service = Robolectric.buildService(PrinterService.class, started).create().startCommand(0, 1);
        // Waits for a receipt total of 126.0 and then for the printer to close, so both queued
        // receipts are in the file.
        waitForPrint("pos.txt", padLeft("Total = ", 20) + "126.0");
        waitForPosPrinterClosed();
        waitUntil("the service to stop", () -> shadowOf(service.get()).isStoppedBySelf());
        // The service takes each order off the queue once it is printed, so nothing is left to
        // print.
        assertNull("the queue is empty", DbHandler.getDbHandler(app).getDataToPrint());
        String receipt = printed("pos.txt");
        // The order reference is right-aligned with leading spaces on its own line.
        assertTrue(receipt, receipt.contains("           SR-1003\n"));
        assertTrue(receipt, receipt.contains("Order Time: " + time(order)));
        assertTrue(receipt, receipt.contains(padRight("Veg Thali", 20) + "  1 X 120.0\nRice : Jeera Rice"));
        assertTrue(receipt, receipt.contains(padRight("Cold Coffee", 20) + "  1 X 50.0\nSugar : Less"));
        assertTrue(receipt, receipt.contains(padLeft("Total = ", 20) + "183.5"));
        int first = Math.min(receipt.indexOf("SR-1003"), receipt.indexOf("SR-1004"));
        // The text between the first reference and the last one holds a total, so the first
        // receipt ends before the second starts.
        assertTrue("one receipt after the other", receipt.substring(first, receipt.lastIndexOf("SR-100")).contains("Total = "));
        service.destroy();

        // the printer off: the order waits in the queue and the service stops
        File off = new File(printer, "off");
        // A plain file named "off" with the print path under it means the printer's folder cannot
        // be created, so printing fails.
        assertTrue(off.createNewFile());
        System.setProperty("welnotro.printer.dir", new File(off, "pos").getPath());
        PrinterUtils.storeOrder(order, app);
        // lastStarted empties the recorded starts and picks the intent that storeOrder just
        // produced.
        ServiceController<PrinterService> failing = Robolectric.buildService(PrinterService.class, lastStarted(PrinterService.class))
                .create().startCommand(0, 1);
        waitUntil("the service to stop with the printer off", () -> shadowOf(failing.get()).isStoppedBySelf());
        // The failed print leaves order 1003 at the head of the queue.
        assertEquals(1003, DbHandler.getDbHandler(app).getDataToPrint().getOrder().getId());
        failing.destroy();
    }

    /**
     * Hour and minute are not zero-padded, so 9:05 becomes "9:5", matching the receipt line.
     */
    static String time(Order order) {
        Calendar created = Calendar.getInstance();
        created.setTimeInMillis(order.getCreatedAtMillis());
        return created.get(Calendar.HOUR_OF_DAY) + ":" + created.get(Calendar.MINUTE);
    }
}
