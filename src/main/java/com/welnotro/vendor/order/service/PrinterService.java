/*
 * On its first start the service registers on the bus and either stops at once, when the config
 * forbids printing, or starts one worker thread that drains the print queue from DbHandler. When
 * the worker finishes it posts PrinterCloseEvent, whose handler interrupts the thread and stops
 * the service. onDestroy then unregisters and clears the static isRunning flag, so a later start
 * can print again.
 */
package com.welnotro.vendor.order.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.analogics.thermalprinter.AnalogicsThermalPrinter;
import com.welnotro.vendor.MainApplication;
import com.welnotro.vendor.event.PrinterCloseEvent;
import com.welnotro.vendor.model.PrintData;
import com.welnotro.vendor.model.db.DbHandler;
import com.welnotro.vendor.network.UrlConstant;
import com.welnotro.vendor.util.AppUtils;
import com.welnotro.vendor.util.PrinterUtils;
import com.squareup.otto.Subscribe;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Prints queued orders on a worker thread until the print queue is empty or the POS printer fails.
 * It then stops itself through PrinterCloseEvent.
 */
public class PrinterService extends Service {

    private static boolean isRunning = false;
    Thread runningThread;


    ThreadPoolExecutor threadPoolExecutor;

    AnalogicsThermalPrinter conn = new AnalogicsThermalPrinter();

    public PrinterService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int flagReturn = START_NOT_STICKY;
        if (!isRunning) {
            isRunning = true;
            // Registered before the config check so onDestroy, which always unregisters, has a
            // matching registration even when printing is disallowed.
            MainApplication.bus.register(this);
            if (!AppUtils.getConfig(this).is_print_allowed()) {
                stopSelf();
                flagReturn = START_STICKY;
            } else {
                startPrinting();
            }
        }
        return flagReturn;
    }

    private void startPrinting() {

        runningThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives the worker thread a Looper, which Android requires for any Handler created
                // on it during printing.
                Looper.prepare();
                PrintData printData;

                if (!DbHandler.isStarted()) {
                    DbHandler.start(getApplicationContext());
                }

                DbHandler dbHandler = DbHandler.getDbHandler(getApplicationContext());

                do {
                    // Reads the next row on each pass; a row whose order is null is removed and
                    // skipped.
                    printData = dbHandler.getDataToPrint();
                    if (printData != null) {
                        // The row is removed before printing. On a failed POS print the order is
                        // added back to the queue and the loop ends, so it waits for the next start.
                        dbHandler.removePrintData(printData);
                        if (UrlConstant.PRINTER == UrlConstant.Printer.POS) {
                            if (printData.getOrder() != null) {
                                boolean result = PrinterUtils.printOrderPOS(printData.getOrder(), getApplicationContext());
                                if (!result) {
                                    dbHandler.addToPrinterQueue(printData.getOrder());
                                    break;
                                }
                            }
                        } else {
                            // Non-POS output is not checked, so the row removed above is never
                            // re-added on this path.
                            if (printData.getOrder() != null) {
                                PrinterUtils.OrderFormat(printData.getOrder());
                            }
                        }
                    }
                } while (printData != null);
                // Posted from the worker thread once the queue is empty or a POS print failed.
                MainApplication.bus.post(new PrinterCloseEvent());
            }
        });

        runningThread.start();

    }

    @Subscribe
    public void handlePrinterCloseEvent(PrinterCloseEvent printerCloseEvent) {
        runningThread.interrupt();
        stopSelf();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainApplication.bus.unregister(this);

        isRunning = false;
    }
}
