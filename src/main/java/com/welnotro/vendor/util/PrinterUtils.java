/*
 * Formats and prints order receipts and sales reports on two kinds of thermal printer: a serial
 * POS printer driven through SerialPrinter with PWM power control, and a Bluetooth printer that
 * receives one pre-built text string. Each serial method that queues work first opens the port on
 * the calling thread, returning early if that fails. It then hands a job to a single-threaded
 * queue, where the job reopens the port, takes a wake lock, powers the printer, prints with fixed
 * sleeps between steps, and finally powers down, closes the port and releases the lock. Bluetooth
 * text is built by joining the thermal API's formatting helpers with fixed-width padding and is
 * written straight to the connection's stream. storeOrder instead saves an order to the database
 * printer queue and starts PrinterService.
 */
package com.welnotro.vendor.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.analogics.thermalAPI.Bluetooth_Printer_2inch_ThermalAPI;
import com.analogics.thermalprinter.AnalogicsThermalPrinter;
import com.hdx.lib.printer.SerialPrinter;
import com.hdx.lib.serial.SerialParam;
import com.hdx.lib.serial.SerialPortOperaion;
import com.welnotro.vendor.model.OptionSaleItem;
import com.welnotro.vendor.model.Order;
import com.welnotro.vendor.model.OrderProduct;
import com.welnotro.vendor.model.OrderSubProduct;
import com.welnotro.vendor.model.ReportOptionItem;
import com.welnotro.vendor.model.SaleItem;
import com.welnotro.vendor.model.SaleReportOption;
import com.welnotro.vendor.model.SalesCategoryData;
import com.welnotro.vendor.model.SalesReport;
import com.welnotro.vendor.model.db.DbHandler;
import com.welnotro.vendor.order.service.PrinterService;

import hdx.pwm.PWMControl;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PrinterUtils {

    /**
     * Holds the wake lock of whichever order or report job is running. Each of those jobs replaces
     * it with a new lock before acquiring it and releases it at the end, while PrinterTestPOS
     * keeps its lock in a local variable instead.
     */
    private static PowerManager.WakeLock lock;
    /**
     * Runs the POS jobs one after another on the one serial printer, each whole.
     */
    private static final ExecutorService posPrintQueue = Executors.newSingleThreadExecutor();
    /**
     * The single printer instance every POS method acts on; getOpenPOSPrinter returns this same
     * object or null, so the local variables named mSerialPrinter in the print methods refer to it
     * as well.
     */
    private static final SerialPrinter mSerialPrinter = SerialPrinter.GetSerialPrinter();

    /**
     * Receives status data from the serial library once it is passed to OpenPrinter. It is built
     * with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates it, and that thread must have one.
     */
    public static class SerialDataHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Only message code 1 carries a SerialReadData; any other code is ignored.
            switch (msg.what) {
                case 1:
                    SerialPortOperaion.SerialReadData serialReadData = (SerialPortOperaion.SerialReadData) msg.obj;

                    /* Read serial data (show data in hex) */
                    StringBuilder serialString = new StringBuilder();
                    for (int i = 0; i < serialReadData.size; i++) {
                        // Each byte becomes two lowercase hex digits, so the bytes 0x03 and 0x0A
                        // log as "030a".
                        serialString.append(String.format("%02x",serialReadData.data[i]));
                    }

                    Log.d("jdoe", "data =" + serialString);

                    // Status byte: bit 0 = no paper, bit 1 = buffer full
                    if ((serialReadData.data[0] & 1) == 1) {
                        Log.d("Printer", "No paper");
                    }
                    if ((serialReadData.data[0] & 2) == 2) {
                        Log.d("Printer", "Buffer Full");
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Writes the whole string in one call, using the bytes from getBytes() in the platform default
     * charset, then flushes. Returns true on success and false if the field lookup, the cast or
     * the write throws; the stack trace is printed and nothing is rethrown.
     */
    public static boolean printData(AnalogicsThermalPrinter conn, String printdata) {
        boolean result = true;
        OutputStream outputStream;
        try {
            // The library does not expose its output stream, so it is read via reflection
            Field field = AnalogicsThermalPrinter.class.getDeclaredField("mmOutputStream");
            field.setAccessible(true);
            outputStream = (OutputStream) field.get(conn);
            outputStream.write(printdata.getBytes());
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Opens the shared printer at 115200 baud on /dev/ttyS1 with a new status handler each time.
     * Being synchronized, opens from different threads run one after another. Errors are caught as
     * well as Exceptions, so any failure here yields null. Because the Handler constructor throws
     * when the current thread has no Looper, calling this from such a thread also returns null.
     */
    public static synchronized SerialPrinter getOpenPOSPrinter() {
        try {
            mSerialPrinter.OpenPrinter(new SerialParam(115200, "/dev/ttyS1", 0), new SerialDataHandler());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (Error e) {
            e.printStackTrace();
            return null;
        }
        return mSerialPrinter;
    }

    /**
     * Opens the port again on the POS print queue's thread, since the job before closed it. The
     * status handler needs a Looper there.
     */
    private static void reopenPOSPrinter() {
        // Looper.prepare throws if the thread already has a Looper. The queue's single worker
        // thread keeps its Looper between jobs, so only the first job on that thread prepares one.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        getOpenPOSPrinter();
    }

    public static boolean printOrdersPOS(ArrayList<Order> order, final Context context){
        return false;
    }

    /**
     * Prints one order receipt. The port is opened here on the caller's thread purely to fail fast
     * with false, and the queued job then does all the printing on the queue's thread.
     */
    public static boolean printOrderPOS(final Order order,final Context context) {
        boolean result = true;
        final SerialPrinter mSerialPrinter = getOpenPOSPrinter();
        if(mSerialPrinter == null) {
            return false;
        }
        // The method returns true as soon as the port opens. The printing itself runs later on the
        // POS print queue, so the return value says nothing about whether the receipt came out.
        posPrintQueue.execute(new Runnable() {
            @Override
            public void run() {
                // The caller's open happened on another thread, so the job opens the port again
                // here, where reopenPOSPrinter has made sure a Looper exists for the status
                // handler.
                reopenPOSPrinter();
                PowerManager mPowermanager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // The wake lock goes into the shared static field, which only the queue's one
                // running job uses, and is released when the job finishes. It keeps the device
                // awake while the printer is powered and paper is feeding.
                lock = mPowermanager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Printer");

                // Acquired without a timeout, so the lock stays held until the release at the end
                // of run.
                lock.acquire();

            /* Power on the printer */
                PWMControl.PrinterEnable(1);

                // Waits 800 ms after powering the printer on, so the first text is sent only after
                // that pause.
                try {
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    mSerialPrinter.printString("-----------------------------");

                    // The delivery header appears only for a status equal to "delivered" in any
                    // letter case. A null status would throw inside this try, which skips both the
                    // header and the paper feed while the rest of the receipt still prints.
                    if (order.getOrderStatus().equalsIgnoreCase("delivered")) {
                        mSerialPrinter.printString("***** DELIVERY RECEIPT ******");

                    }
                    mSerialPrinter.walkPaper(50);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The order id is indented by eleven spaces to sit roughly centred under the
                // dashed rule.
                mSerialPrinter.printString("           " + order.getOrderId());

                try {
                    mSerialPrinter.sendLineFeed();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The order's own name is printed when it is not empty; otherwise the customer
                // name is used, without the indent.
                if (!order.getName().isEmpty()) {
                    mSerialPrinter.printString("          Name: " + order.getName());
                } else {
                    mSerialPrinter.printString("Name: " + order.getCustomerName());

                }

                try {
                    mSerialPrinter.sendLineFeed();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The time line is printed only when the created-at value is positive, and it is
                // formatted from the millisecond value.
                if (order.getCreatedAt() > 0) {
                    mSerialPrinter.printString("       Order Time: " + DateTimeUtil.getTimeStringfromMillis(order.getCreatedAtMillis()));
                }

                try {
                    mSerialPrinter.walkPaper(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Each product has its own try, so an exception while printing one product skips
                // the rest of that product and the loop carries on with the next.
                for (OrderProduct orderProduct : order.getProducts()) {
                    try {

                        String item="";
                        // Names of 20 or more characters are cut to their first 20, and padRight
                        // fills shorter ones, so the quantity always starts at the same column.
                        // For example, "Veg Sandwich" (12 characters) gains 8 spaces, followed by
                        // "  2 X 40.0".
                        if(orderProduct.getName().length()<20){
                            item=orderProduct.getName();
                        }else item=orderProduct.getName().substring(0,20);
                        String str = padRight(item, 20) + "  " + orderProduct.quantity + " X " + orderProduct.getPrice();


                        mSerialPrinter.printString(str);
                        // A line feed goes before the sub-product lines only when the product has
                        // sub-products.
                        if (orderProduct.getSubProducts().size() > 0) {
                            mSerialPrinter.sendLineFeed();
                        }
                        for (OrderSubProduct orderSubProduct : orderProduct.getSubProducts()) {
                            StringBuffer orderOptionText = new StringBuffer("");
                            // Sub-products without option items print nothing. The others print as
                            // "name : a,b" with commas only between items, so a sub-product
                            // "Toppings" with Cheese and Onion gives "Toppings : Cheese,Onion".
                            if (orderSubProduct.getOrderOptionItems().size() > 0) {
                                orderOptionText.append(orderSubProduct.getName() + " : ");
                                for (int i = 0; i < orderSubProduct.getOrderOptionItems().size(); i++) {
                                    orderOptionText.append(orderSubProduct.getOrderOptionItems().get(i).getName());
                                    if (i < orderSubProduct.getOrderOptionItems().size() - 1) {
                                        orderOptionText.append(',');
                                    }
                                }
                                String str1 = orderOptionText.toString();
                                mSerialPrinter.printString(str1);
                            }
                        }
                        try {
                            // Each product ends with a 500 ms pause and two line feeds that
                            // separate it from the next one.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        try {

                            mSerialPrinter.sendLineFeed();
                            mSerialPrinter.sendLineFeed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    mSerialPrinter.walkPaper(20);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // padLeft right-aligns the label to 20 characters: "Total = " has 8, so it gets 12
                // leading spaces, and the total lines up just after the padded item names.
                mSerialPrinter.printString(padLeft("Total = ", 20) + order.getPrice());
                try {
                    mSerialPrinter.walkPaper(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The note line is printed only when the comment text is not empty.
                if (!order.getComments().isEmpty()) {
                    mSerialPrinter.printString("Order Note: " + order.getComments());
                }

                // Both catches cover the whole block, so a failure at any step skips the remaining
                // closing lines but still reaches the power-down below.
                try {
                    Thread.sleep(500);
                    mSerialPrinter.sendLineFeed();

                    mSerialPrinter.printString("-----------------------------");
                    mSerialPrinter.walkPaper(50);
                    mSerialPrinter.sendLineFeed();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // A final 800 ms wait comes before power is cut, so the last lines sent are
                    // not cut off mid-feed.
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Teardown runs in this order: power off, close the port, then release the wake
                // lock. The next queued job relies on reopening the port itself.
                PWMControl.PrinterEnable(0);
                mSerialPrinter.ClosePrinter();
                lock.release();
            }
        });
        return result;
    }

        /**
         * Prints a flat sales report using the same open-then-queue pattern as the receipt. It
         * returns nothing, so a caller cannot tell whether the port opened or the report printed.
         */
        public static void printSalesReportPOS(final String vendorName,final String formattedOrderTime,final int totalQuantity,
                                            final double totalAmount,final ArrayList<SaleItem> saleItemsList,final Context context){
        final SerialPrinter mSerialPrinter = getOpenPOSPrinter();
        if(mSerialPrinter == null) {
           return;
        }
        posPrintQueue.execute(new Runnable() {
            @Override
            public void run() {
                reopenPOSPrinter();
                PowerManager mPowermanager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                lock = mPowermanager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Printer");

                if(!lock.isHeld()) {
                    lock.acquire();
                }

            /* Power on the printer */
                PWMControl.PrinterEnable(1);

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                mSerialPrinter.printString("-----------------------------");
                try {
                    mSerialPrinter.walkPaper(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The report time is printed exactly as the caller formatted it.
                mSerialPrinter.printString("  Sales Report : "+formattedOrderTime);
                try {
                    mSerialPrinter.sendLineFeed();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mSerialPrinter.printString("   Vendor : " + vendorName);


                try {
                    mSerialPrinter.walkPaper(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each item has its own try, so an exception affects only that item's lines.
                for (int i = 0; i < saleItemsList.size(); i++) {
                    try {
                        String str;
                        if (saleItemsList.get(i).getProductName().length() < 20) {
                            // Names shorter than 20 characters are padded to 20, then the quantity
                            // and " Rs" are added in front of the integer amount. For example,
                            // "Tea" with 12 sold for 240 gives "Tea", 17 spaces, then "  12
                            // Rs240".
                            str = padRight((saleItemsList.get(i).getProductName()), 20) + "  " + saleItemsList.get(i).getTotalQuantity() +" Rs"
                                    + saleItemsList.get(i).getTotalSaleAmountInt();
                            mSerialPrinter.printString(str);
                        }else {
                            // Wrap long names at the last space within the first 20 characters
                            int index=saleItemsList.get(i).getProductName().substring(0,20).lastIndexOf(" ");
                            // With no space among the first 20 characters, lastIndexOf gives -1
                            // and the name is cut hard at 20. A 20-character name with no space
                            // then leaves an empty second line.
                            if (index < 0) {
                                index = 20;
                            }

                            str = padRight((saleItemsList.get(i).getProductName()).substring(0, index),20) + "  " + saleItemsList.get(i).getTotalQuantity() +" Rs"
                                    + saleItemsList.get(i).getTotalSaleAmountInt();
                            mSerialPrinter.printString(str);
                            mSerialPrinter.sendLineFeed();
                            // The second line starts at the split index, so it begins with the
                            // space. For example, "Paneer Butter Masala Special" splits at index
                            // 13 into "Paneer Butter" and " Masala Special".
                            String ss=saleItemsList.get(i).getProductName().substring(index,saleItemsList.get(i).getProductName().length());
                            mSerialPrinter.printString(ss);
                            mSerialPrinter.sendLineFeed();
                        }
                        Thread.sleep(200);
                        mSerialPrinter.sendLineFeed();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    mSerialPrinter.walkPaper(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mSerialPrinter.printString("Total Quantity = " + totalQuantity);

                try {
                    mSerialPrinter.walkPaper(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // String.format without a Locale uses the device's default locale, so the decimal
                // separator follows that setting.
                mSerialPrinter.printString("Total Sales = " + String.format("%.2f", totalAmount));

                try {
                    mSerialPrinter.walkPaper(50);
                    Thread.sleep(500);
                    mSerialPrinter.printString("-----------------------------");
                    Thread.sleep(200);
                    mSerialPrinter.walkPaper(50);
                    mSerialPrinter.sendLineFeed();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Power off, port close and lock release end the job in the same order as the
                // receipt job.
                PWMControl.PrinterEnable(0);

                mSerialPrinter.ClosePrinter();
                lock.release();
            }
        });

    }

    /**
     * Prints a per-category sales report from a SalesReport, laid out for 32 characters a line: a
     * header, then each category's totals and items with their options and sub-options, then the
     * grand totals and a disclaimer.
     */
    public static void printCategorySalesReportPOS(final SalesReport salesReport,final Context context) {

        final SerialPrinter mSerialPrinter = getOpenPOSPrinter();
        if(mSerialPrinter == null) {
            return;
        }

        posPrintQueue.execute(new Runnable() {
            @Override
            public void run() {
                reopenPOSPrinter();
                PowerManager mPowermanager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                lock = mPowermanager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Printer");
                if(!lock.isHeld()) {
                    lock.acquire();
                }


            /* Power on the printer */
                PWMControl.PrinterEnable(1);

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                mSerialPrinter.printString("-------------------------------");
                try {
                    mSerialPrinter.walkPaper(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The report time is taken from the SalesReport and formatted through
                // DateTimeUtil.
                mSerialPrinter.printString("  Sales Report : " + DateTimeUtil.getPrintableStringfromMillis(salesReport.getTime()));
                try {
                    mSerialPrinter.sendLineFeed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mSerialPrinter.printString("   Vendor : " + salesReport.getVendorName());

                try {
                    mSerialPrinter.sendLineFeed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mSerialPrinter.printString("  Location : " + salesReport.getLocation());
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                
                try {
                    mSerialPrinter.walkPaper(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Thread.sleep(500);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                ArrayList<SalesCategoryData> saleCategories = salesReport.getCategories();

                for (int x = 0; x < saleCategories.size(); x++) {
                    // The try wraps a whole category. An exception ends that category's remaining
                    // lines, items included, and the loop continues with the next category.
                    try {
                        mSerialPrinter.printString("-------------------------------");
                        mSerialPrinter.sendLineFeed();

                        mSerialPrinter.printString("Category: " + saleCategories.get(x).getCategory().getName());
                        mSerialPrinter.sendLineFeed();

                        mSerialPrinter.printString("Category  Quantity: " + saleCategories.get(x).getCategory().getQuantity());
                        mSerialPrinter.sendLineFeed();

                        mSerialPrinter.printString("Category Total: " + saleCategories.get(x).getCategory().getCategoryTotalPrice());
                        mSerialPrinter.sendLineFeed();
                        mSerialPrinter.printString("-------------------------------");

                        mSerialPrinter.sendLineFeed();

                        ArrayList<OptionSaleItem> saleItems = saleCategories.get(x).getCategory().getSaleItems();

                        for (int y = 0; y < saleItems.size(); y++) {
                            String str1;

                            // Items are numbered from 1, so the prefix adds three characters up to
                            // item 9 and four from item 10.
                            str1=(y+1) + ". " + saleItems.get(y).getProductName();

                            if(str1.length()<32){
                                str1 = padRight(str1,32);
                                mSerialPrinter.printString(str1);
                            } else {
                                // Long lines split at the last space within the first 32
                                // characters, and the second line starts with that space. For
                                // example, a 36-character "1. " line whose last space within 32
                                // sits at index 28 prints 28 characters padded to 32, then the
                                // remaining 8.
                                int index=str1.substring(0,32).lastIndexOf(" ");
                                String firstLine = padRight(str1.substring(0, index),32);
                                mSerialPrinter.printString(firstLine);
                                mSerialPrinter.sendLineFeed();

                                String newS=str1.substring(index,str1.length());
                                mSerialPrinter.printString(newS);
                            }

                            mSerialPrinter.sendLineFeed();

                            // padLeft right-aligns to column 32. "Quantity    :  5" has 16
                            // characters, so it gets 16 leading spaces.
                            str1="Quantity    :  " + saleItems.get(y).getTotalQuantity();
                            str1 = padLeft(str1,32);
                            mSerialPrinter.printString(str1);
                            mSerialPrinter.sendLineFeed();

                            // The item total uses getTotalSaleAmount as is, not the integer form
                            // the flat report prints.
                            str1="Item Total    :  " + saleItems.get(y).getTotalSaleAmount();
                            str1 = padLeft(str1,32);
                            mSerialPrinter.printString(str1);
                            mSerialPrinter.sendLineFeed();

                            Thread.sleep(400);

                            // The options come from a HashMap, whose iteration order is
                            // unspecified, so options and their sub-options may print in any
                            // order.
                            HashMap<String, SaleReportOption> optionList = saleItems.get(y).getOption();
                            for (String key : optionList.keySet()) {
                                // Option names are indented with "  # " and wrapped by the same
                                // 32-character rule as item names.
                                str1 ="  # " + optionList.get(key).getName();

                                if(str1.length()<32){
                                    str1 = padRight(str1,32);
                                    mSerialPrinter.printString(str1);
                                } else {
                                    int index=str1.substring(0,32).lastIndexOf(" ");
                                    String firstLine = padRight(str1.substring(0, index),32);
                                    mSerialPrinter.printString(firstLine);
                                    mSerialPrinter.sendLineFeed();

                                    String newS=str1.substring(index,str1.length());
                                    mSerialPrinter.printString(newS);
                                }

                                mSerialPrinter.sendLineFeed();

                                str1 ="Quantity : " + optionList.get(key).getQuantity();
                                str1 = padLeft(str1,32);
                                mSerialPrinter.printString(str1);

                                mSerialPrinter.sendLineFeed();
                                Thread.sleep(100);

                                HashMap<String, ReportOptionItem> reportOptionItems = optionList.get(key).getReportOptionItems();
                                // Sub-option names are printed with a "     * " prefix and are
                                // neither padded nor wrapped; only their quantity line is
                                // right-aligned.
                                for (String subkey : reportOptionItems.keySet()) {
                                    mSerialPrinter.printString("     * " + reportOptionItems.get(subkey).getName());
                                    mSerialPrinter.sendLineFeed();
                                    str1="Quantity : " + reportOptionItems.get(subkey).getQuantity();
                                    str1 = padLeft(str1,32);
                                    mSerialPrinter.printString(str1);
                                    mSerialPrinter.sendLineFeed();
                                    Thread.sleep(100);
                                }
                            }
                        }
                        Thread.sleep(100);
                        mSerialPrinter.sendLineFeed();

                        mSerialPrinter.sendLineFeed();
                    } catch (Exception e) {
                        Log.e("Printer Error", e.getStackTrace().toString());
                        e.printStackTrace();
                    }
                }
                // The totals sit in their own tries, separate from the category loop, so a failure
                // in one category never stops them. An exception on the quantity line still lets
                // the sales total and disclaimer print.
                try {

                    mSerialPrinter.printString("-------------------------------");
                    Thread.sleep(100);
                    mSerialPrinter.sendLineFeed();

                    mSerialPrinter.printString("Total Quantity = " + salesReport.getTotalQuantity());
                } catch (Exception e) {
                    Log.e("Printer Error", e.getStackTrace().toString());
                    e.printStackTrace();
                }

                try {
                    mSerialPrinter.sendLineFeed();
                    Thread.sleep(100);

                    mSerialPrinter.printString("Total Sales = " + salesReport.getTotalPrice());
                    Thread.sleep(100);
                    mSerialPrinter.sendLineFeed();
                    Thread.sleep(100);
                    // The disclaimer is longer than the 32-character layout and is handed to
                    // printString as a single string.
                    mSerialPrinter.printString("Disclaimer : This Report is indicative only. Final report might differ");
                    mSerialPrinter.sendLineFeed();
                    mSerialPrinter.walkPaper(50);
                    mSerialPrinter.printString("-------------------------------");
                    Thread.sleep(100);
                    mSerialPrinter.walkPaper(50);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.e("Printer Error", e.getStackTrace().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Printer Error", e.getStackTrace().toString());
                }

            /* Sleep
             * Wait for print job to be done before turning off the power to the printer. */
                try {
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            /* Power off the printer */
                PWMControl.PrinterEnable(0);
                mSerialPrinter.ClosePrinter();
                lock.release();
            }
        });
    }


    /**
     * Builds the Bluetooth receipt as one string and returns it without sending it; printData is
     * the method here that writes such a string to a connection. The layout uses 28-character name
     * columns instead of the serial printer's 20.
     */
    public static String OrderFormat(Order order) {
        String printdata = "";
        // A new API instance is made on each call and is used only for its string-building
        // helpers.
        Bluetooth_Printer_2inch_ThermalAPI printer = new Bluetooth_Printer_2inch_ThermalAPI();

        printdata = printdata + printer.font_Courier_38("");
        printdata = printdata + "--------------------------------------";
        printdata = printdata + printer.line_Feed();
        printdata = printdata + " ";
        printdata = printdata + printer.line_Feed();
        printdata = printdata + " ";
        printdata = printdata + printer.line_Feed();
        printdata = printdata + " ";
        printdata = printdata + printer.font_Courier_32("            " + order.getOrderId());
        printdata = printdata + printer.line_Feed();
        printdata = printdata + printer.font_Courier_38("");
        printdata = printdata + "--------------------------------------";
        printdata = printdata + printer.line_Feed();
        if (!order.getName().isEmpty()) {
            printdata = printdata + printer.font_Courier_19("Name: " + order.getName());
        } else {
            printdata = printdata + printer.font_Courier_19("Name: " + order.getCustomerName());

        }

        if (order.getCreatedAt() > 0) {
            printdata = printdata + printer.font_Courier_19("Order Time: " + DateTimeUtil.getTimeStringfromMillis(order.getCreatedAtMillis()));
        }
        printdata = printdata + printer.line_Feed();
        printdata = printdata + " ";
        for (OrderProduct orderProduct : order.getProducts()) {
            // Names shorter than 28 characters are padded to 28 and followed by one space. Longer
            // names, including ones of exactly 28, are cut to 28 and followed by two spaces, so
            // the quantity column shifts by one character between the two cases.
            if (orderProduct.getName().length() < 28) {
                String str = padRight(orderProduct.getName(), 28) + " " + orderProduct.quantity + " X " + orderProduct.getPrice();
                printdata = printdata + printer.font_Courier_38(str);
            } else {
                String str = padRight(orderProduct.getName().substring(0, 28), 28) + "  " + orderProduct.quantity + " X " + orderProduct.getPrice();

                printdata = printdata + printer.font_Courier_38(str);
            }
            for (OrderSubProduct orderSubProduct : orderProduct.getSubProducts()) {
                // Sub-product lines start with two spaces of indent, and only sub-products that
                // have option items are added.
                StringBuffer orderOptionText = new StringBuffer("  ");
                if (orderSubProduct.getOrderOptionItems().size() > 0) {
                    orderOptionText.append(orderSubProduct.getName() + " : ");
                    for (int i = 0; i < orderSubProduct.getOrderOptionItems().size(); i++) {
                        orderOptionText.append(orderSubProduct.getOrderOptionItems().get(i).getName());

                        if (i < orderSubProduct.getOrderOptionItems().size() - 1) {
                            orderOptionText.append(',');
                        }
                    }
                    String str = orderOptionText.toString();
                    printdata = printdata + printer.font_Courier_38(str);
                }
            }

            // One line feed ends each product, after its sub-product lines.
            printdata = printdata + printer.line_Feed();
        }
        printdata = printdata + printer.line_Feed();
        printdata = printdata + " ";

        // padLeft to 31 gives "Total = " 23 leading spaces, so the total starts just past the
        // 28-character name column.
        printdata = printdata + printer.font_Courier_38(padLeft("Total = ", 31) + order.getPrice());

        printdata = printdata + printer.carriage_Return();
        printdata = printdata + " ";
        if (!order.getComments().isEmpty()) {
            // The note is added only when the comments are not empty, with two carriage returns
            // between the label and the text.
            printdata = printdata + printer.font_Courier_34("Order Note: " + printer.carriage_Return() + printer.carriage_Return() + order.getComments());
        }
        printdata = printdata + printer.carriage_Return();
        printdata = printdata + printer.carriage_Return();

        printdata = printdata + printer.line_Feed();
        printdata = printdata + printer.font_Courier_38("");
        printdata = printdata + "--------------------------------------";
        printdata = printdata + printer.line_Feed();
        printdata = printdata + " ";
        printdata = printdata + printer.line_Feed();
        printdata = printdata + " ";
        return printdata;
    }

    /**
     * Builds a flat sales report for a Bluetooth connection and sends it at once. It returns
     * printData's result, so false means the stream lookup or the write failed. Names are cut
     * rather than wrapped.
     */
    public static boolean printSalesReport(AnalogicsThermalPrinter conn, String vendorName,String formattedOrderTime,
                                           int totalQuantity,double totalAmount,ArrayList<SaleItem> saleItemsList) {
        String printdata = "";
        Bluetooth_Printer_2inch_ThermalAPI printer = new Bluetooth_Printer_2inch_ThermalAPI();

        printdata = printdata + "--START--";
        printdata = printdata + printer.line_Feed();
        printdata = printdata + " ";
        printdata = printdata + printer.line_Feed();
        printdata = printdata + " ";
        printdata = printdata + printer.line_Feed();
        printdata = printdata + " ";


        printdata = printdata + printer.font_Courier_34("Sales Report : "+formattedOrderTime);


        printdata = printdata + printer.font_Courier_32("Vendor : " + vendorName);

        printdata = printdata + printer.line_Feed();
        printdata = printdata + " ";
        String str;

        for (int i = 0; i < saleItemsList.size(); i++) {
            // The name column is 26 characters wide: shorter names are padded and longer ones lose
            // everything past 26, so a 30-character name drops its last 4.
            if (saleItemsList.get(i).getProductName().length() < 26) {
                str = padRight((saleItemsList.get(i).getProductName()), 26) + "  " + saleItemsList.get(i).getTotalQuantity() + "  Rs."
                        + saleItemsList.get(i).getTotalSaleAmountInt();
                printdata = printdata + printer.font_Courier_38(str);
            } else {

                str = padRight((saleItemsList.get(i).getProductName()).substring(0, 26), 26) + "  " + saleItemsList.get(i).getTotalQuantity() + "  Rs."
                        + saleItemsList.get(i).getTotalSaleAmountInt();
                printdata = printdata + printer.font_Courier_38(str);
            }
        }

        printdata = printdata + printer.line_Feed();
        printdata = printdata + " ";
        printdata = printdata + printer.font_Courier_38("Total Quantity = " + totalQuantity);
        printdata = printdata + printer.line_Feed();

        // As in the serial report, "%.2f" follows the default locale's decimal separator.
        printdata = printdata + printer.font_Courier_38("Total Sales = " + String.format("%.2f", totalAmount));

        printdata = printdata + printer.line_Feed();
        printdata = printdata + " ";
        printdata = printdata + printer.line_Feed();
        printdata = printdata + " ";
        printdata = printdata + printer.line_Feed();
        printdata = printdata + "--END--";

        printdata = printdata + printer.line_Feed();
        printdata = printdata + " ";

        printdata = printdata + printer.line_Feed();

        return printData(conn, printdata);
    }

    /**
     * Left-justifies s in a field of n characters by padding on the right, for example
     * padRight("Tea", 6) gives "Tea   ". Longer strings come back whole and are never cut, which
     * is why callers truncate names first.
     */
    public static String padRight(String s, int n) {
        return String.format("%1$-" + n + "s", s);
    }

    /**
     * Right-justifies s in a field of n characters by padding on the left, for example
     * padLeft("Total = ", 20) gives 12 spaces and then the label. Longer strings are returned
     * unchanged.
     */
    public static String padLeft(String s, int n) {
        return String.format("%1$" + n + "s", s);
    }


    /**
     * Checks the serial printer by queuing a job that powers it on, feeds one line, waits 500 ms
     * and powers it off. It returns false only when the port cannot be opened here, and true once
     * the job is queued. The wake lock is a local variable, so the shared static lock is not
     * touched.
     */
    public static boolean PrinterTestPOS(final Context context) {
        boolean result = true;

        final SerialPrinter mSerialPrinter = getOpenPOSPrinter();
        if(mSerialPrinter == null) {
            return false;
        }
        posPrintQueue.execute(new Runnable() {
            @Override
            public void run() {
                reopenPOSPrinter();
                PowerManager mPowermanager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock lock = mPowermanager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Printer");

                if(!lock.isHeld()) {
                    lock.acquire();
                }
            /* Power on the printer */
                PWMControl.PrinterEnable(1);

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    mSerialPrinter.sendLineFeed();
                    Thread.sleep(500);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }

            /* Power off the printer */
                PWMControl.PrinterEnable(0);
                if(mSerialPrinter != null)
                    mSerialPrinter.ClosePrinter();
                lock.release();
            }
        });
        return result;
    }

    public static void storeOrder(Order order, Context mContext) {
        if (DbHandler.isStarted()) {
            DbHandler.start(mContext);
        }
        // The order is added to the database printer queue first, and PrinterService is started
        // only after that.
        DbHandler mdbHandler = DbHandler.getDbHandler(mContext);
        mdbHandler.addToPrinterQueue(order);
        Intent intent = new Intent(mContext, PrinterService.class);
        mContext.startService(intent);
    }
}
